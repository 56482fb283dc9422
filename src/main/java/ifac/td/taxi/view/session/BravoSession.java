/*
 * Starts a login by wrapping the email and password in an EnvironmentScopedName and running it
 * through the DispatchUseCase. The result is delivered to a single listener field created along
 * with the session.
 */
package ifac.td.taxi.view.session;

import com.td.taxi.DebugLog;

import ifac.td.taxi.billing.model.environment.EnvironmentScopedName;
import ifac.td.taxi.usecase.dispatch.DispatchUseCase;

public class BravoSession {
    private final DispatchUseCase manager;
    private DispatchUseCase.DispatchListener callback = new DispatchUseCase.DispatchListener() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailure() {
        }
    };

    public BravoSession(DispatchUseCase useCase) {
        this.manager = useCase;
    }

    public void login(String email, String password) {
        DebugLog.debug("BravoSession", email);
        manager.execute(new EnvironmentScopedName(email, password), callback);
    }
}
