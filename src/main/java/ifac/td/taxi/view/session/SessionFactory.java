/*
 * Builds a BravoSession by taking a UI executor, a second executor and a DataCallback from
 * Injector. It combines them into a DispatchUseCase and wraps that use case in the session. Each
 * call returns a new session and a new use case.
 */
package ifac.td.taxi.view.session;

import android.content.Context;

import ifac.td.taxi.invoice.contract.DataCallback;
import ifac.td.taxi.billing.executor.BackgroundExecutor;
import ifac.td.taxi.billing.executor.UiExecutor;
import ifac.td.taxi.usecase.dispatch.DispatchUseCase;
import ifac.td.taxi.di.Injector;

public class SessionFactory {
    public static BravoSession create(Context context) {
        UiExecutor uiExecutor = Injector.provideUiExecutor();
        BackgroundExecutor backgroundExecutor = Injector.provideMainThreadExecutor();
        DataCallback dataSource = Injector.provideDataSource(context);
        DispatchUseCase dispatchUseCase = new DispatchUseCase(uiExecutor, backgroundExecutor, dataSource);
        return new BravoSession(dispatchUseCase);
    }
}
