/*
 * Shows an accept button and a cancel button side by side in a two-column grid and reports which
 * one was pressed. Every constructor runs init, which fills a SwitchableButtonAdapter with two
 * items and gives it a ClickForwarder. Adapter clicks therefore come back here through
 * dispatchClick and reach the OkCancelListener set by setOnButtonClickListener.
 */
package ifac.td.taxi.view.custom_views;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import ifac.td.taxi.R;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;

public class OkCancelButtonView extends GridView {

    private SwitchableButtonAdapter adapter;

    private OkCancelListener listener;

    /**
     * These are the item positions passed to the adapter and also the view ids that dispatchClick
     * compares against, so changing one value changes both uses.
     */
    private int okButtonId = 0;
    private int cancelButtonId = 1;

    public OkCancelButtonView(Context context) {
        super(context);
        init(context);
    }

    public OkCancelButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OkCancelButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private StateListDrawable buttonDrawable(int press_state, Context context) {
        return AppUtils.getButtonDrawable(press_state, context);
    }

    private void init(Context context) {
        this.setNumColumns(2);
        adapter = new SwitchableButtonAdapter(context, ClickForwarder.forward(this));
        adapter.useButtons = true;
        adapter.setItemCount(2);
        adapter.setItem(okButtonId, buttonDrawable(0, context), R.drawable.aceptar, context.getString(R.string.strAceptar));
        adapter.setItem(cancelButtonId, buttonDrawable(1, context), R.drawable.cerrar, context.getString(R.string.strCancelar));
        this.setAdapter(adapter);
    }

    /**
     * Any id other than the two button ids is ignored, and while no listener is set both clicks
     * are dropped.
     */
    void dispatchClick(View view2) {
        int viewID = view2.getId();

        if (viewID == okButtonId) {
            if (listener != null)
                listener.onOk();

        } else {
            if (viewID == cancelButtonId) {
                if (listener != null)
                    listener.onCancel();

            }
        }
    }

    public void setOnButtonClickListener(OkCancelListener listener) {
        this.listener = listener;
    }

    public interface OkCancelListener {
        void onOk();

        void onCancel();
    }
}
