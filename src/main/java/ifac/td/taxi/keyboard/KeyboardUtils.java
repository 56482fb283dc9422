package ifac.td.taxi.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    private KeyboardUtils() {
        // Common utilities from here should be called statically.
    }

    /**
     * Hides only when the input method manager reports an active input.
     */
    public static void hideKeyboardIfVisible(Activity activity) {
        if (isInputMethodActive(activity)) {
            hideKeyboard(activity);
        }
    }

    /**
     * Flags 0 puts no conditions on the hide; the token selects which window's soft input is
     * closed.
     */
    public static void hideSoftInput(Context context, IBinder token) {
        InputMethodManager manager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(token, 0);
    }

    public static boolean isInputMethodActive(Context context) {
        return getInputMethodManager(context).isActive();
    }

    /**
     * Is the keyboard currently open?
     *
     * @param mainView - can be any view
     * @return is the keyboard currently visible?
     */
    public static boolean isKeyboardOpen(View mainView) {
        // A gap between the root view bottom and the visible frame bottom larger than the
        // navigation bar counts as the keyboard being open.
        Rect r = new Rect();
        mainView.getWindowVisibleDisplayFrame(r);
        return (mainView.getRootView().getHeight() - r.bottom) > getNavigationBarHeight(mainView);
    }

    private static int getNavigationBarHeight(View view) {
        int id = view.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Get height of input method keyboard.
     */
    public static int getKeyboardHeight(View mainView) {
        // Example: root height 1920 and visible frame bottom 1200 give 720 pixels; 0 when nothing
        // but the navigation bar covers the window.
        Rect r = new Rect();
        mainView.getWindowVisibleDisplayFrame(r);
        int height = mainView.getRootView().getHeight() - r.bottom;
        return height > getNavigationBarHeight(mainView) ? height : 0;
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
    }

    /**
     * Returns true when a focused view exists and the show request was made, not when the keyboard
     * actually appeared.
     */
    public static boolean showKeyboard(Activity activity) {
        boolean flag = false;
        if (activity != null && activity.getCurrentFocus() != null) {
            getInputMethodManager(activity).showSoftInput(activity.getCurrentFocus(),
                    InputMethodManager.SHOW_IMPLICIT);
            flag = true;
        }
        return flag;
    }

    private static void hideKeyboard(Activity activity) {
        // No-op without a focused view, since the window token is taken from that view.
        if (activity.getCurrentFocus() != null) {
            getInputMethodManager(activity)
                    .hideSoftInputFromWindow(activity.getCurrentFocus()
                            .getWindowToken(), 0);
        }
    }
}
