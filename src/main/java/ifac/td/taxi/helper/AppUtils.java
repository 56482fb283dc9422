/*
 * Static Android helpers with no shared state beyond the log tag. They build a button background
 * that switches image on press and focus from a small colour code, post a string to a Handler
 * inside a Message bundle, check whether the SIM is ready, start an outgoing call, and end the
 * current call by calling methods found through reflection. The two call methods both check
 * isSimReady first, so on a device without a ready SIM they only log and do nothing else.
 */
package ifac.td.taxi.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.td.taxi.DebugLog;

import ifac.td.taxi.R;

import java.lang.reflect.Method;

/**
 * Classe de Utilidades generales
 */

public class AppUtils {
    /**
     * Opaque ARGB colours: the top byte FF is full alpha and the remaining three bytes are red,
     * green and blue.
     */
    public static final int COLOR_GREEN = 0xFF4CAF50;
    public static final int COLOR_RED = 0xFFF44336;
    public static final int COLOR_YELLOW = 0xFFFFEB3B;
    public static final int COLOR_CYAN = 0xFF00FFFF;
    public static final int COLOR_ORANGE = 0xFFFF9800;
    public static final int COLOR_WHITE = 0xFFFFFFFF;
    public static final int COLOR_GRAY = 0xFF888888;
    public static final String MSG_ID_KEY = "MSG_ID";
    public static final int FLAG_ONE = 0x01;
    public static final int FLAG_TWO = 0x02;

    //Tag
    private static String TAG = "tools";

    /**
     * Metodo para obtenet el driwable para un boton.
     */
    public static StateListDrawable getButtonDrawable(int color, Context context) {
        // Codes 0 to 4, 6 and 7 each map to one pair of images, a "_push" image for the pressed
        // state and a plain image otherwise. Code 5, and any other value, falls to default and
        // returns null, so callers must handle null. Any exception while loading a resource is
        // logged and also gives null.
        StateListDrawable drawable;
        try {
            switch (color) {
                case 0:
                    // States are added as pressed, focused, then the empty set. StateListDrawable
                    // uses the first entry whose state matches, so the empty set must come last;
                    // placed earlier, it would match every state and the pressed image would never
                    // show.
                    drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_verde_push));
                    drawable.addState(new int[]{android.R.attr.state_focused}, context.getResources().getDrawable(R.drawable.btn_verde));
                    drawable.addState(new int[]{}, context.getResources().getDrawable(R.drawable.btn_verde));
                    return drawable;

                case 1:
                    drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_rojo_push));
                    drawable.addState(new int[]{android.R.attr.state_focused}, context.getResources().getDrawable(R.drawable.btn_rojo));
                    drawable.addState(new int[]{}, context.getResources().getDrawable(R.drawable.btn_rojo));
                    return drawable;

                case 2:
                    drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_azul_push));
                    drawable.addState(new int[]{android.R.attr.state_focused}, context.getResources().getDrawable(R.drawable.btn_azul));
                    drawable.addState(new int[]{}, context.getResources().getDrawable(R.drawable.btn_azul));
                    return drawable;

                case 3:
                    drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_naranja_push));
                    drawable.addState(new int[]{android.R.attr.state_focused}, context.getResources().getDrawable(R.drawable.btn_naranja));
                    drawable.addState(new int[]{}, context.getResources().getDrawable(R.drawable.btn_naranja));
                    return drawable;

                case 4:
                    drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_gris_push));
                    drawable.addState(new int[]{android.R.attr.state_focused}, context.getResources().getDrawable(R.drawable.btn_gris));
                    drawable.addState(new int[]{}, context.getResources().getDrawable(R.drawable.btn_gris));
                    return drawable;

                case 6:
                    drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_groc_push));
                    drawable.addState(new int[]{android.R.attr.state_focused}, context.getResources().getDrawable(R.drawable.btn_groc));
                    drawable.addState(new int[]{}, context.getResources().getDrawable(R.drawable.btn_groc));
                    return drawable;

                case 7:
                    drawable = new StateListDrawable();
                    drawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(R.drawable.btn_lila_push));
                    drawable.addState(new int[]{android.R.attr.state_focused}, context.getResources().getDrawable(R.drawable.btn_lila));
                    drawable.addState(new int[]{}, context.getResources().getDrawable(R.drawable.btn_lila));
                    return drawable;

                // No case 5 exists, so code 5 ends up here together with every other unlisted
                // value.
                default:
                    break;

            }
            return null;
        } catch (Exception e) {
            DebugLog.error(TAG, "Exception in getState()" + e.getMessage());
            return null;
        }
    }

    /**
     * Sends nothing when the handler is null or the text is null or empty. Otherwise the Message
     * carries flag in what and the text in its data Bundle under key, so the receiver reads it
     * with getData().getString(key).
     */
    public static void sendStringMessage(Handler handler, String text, String key, int flag) {
        if ((handler != null) && (text != null) && (text.length() > 0)) {
            Message msg = new Message();
            if (msg != null) {
                msg.what = flag;
                Bundle bundle = new Bundle();
                if (bundle != null) {
                    bundle.putString(key, text);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Comprueba si la SIM esta lista.
     */
    public static boolean isSimReady(Context context) {
        // getSystemService can return null when the device has no telephony service; that case
        // counts as not ready.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return ((manager != null) && (manager.getSimState() == TelephonyManager.SIM_STATE_READY));
    }

    /**
     * Metodo para transferir la llamada.
     */
    public static boolean transferPhoneCall2(Context context, String phoneNumber) {
        // Returns true only when startActivity returned without a SecurityException. phoneNumber
        // must not be null, because trim() is called on it before any check. A blank number, a SIM
        // that is not ready, or a call already off-hook each return false after logging.
        boolean result = false;
        if (phoneNumber.trim().isEmpty()) {
            DebugLog.debug(TAG, "transferPhoneCall() -> (NO NUMBER)");
        } else {
            if (isSimReady(context)) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // CALL_STATE_OFFHOOK means a call is already active or dialing, so no second call
                // is started.
                if ((manager != null) && manager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                    DebugLog.debug(TAG, "transferPhoneCall() -> (" + phoneNumber + ") CALL_STATE_OFFHOOK");
                } else {
                    DebugLog.debug(TAG, "transferPhoneCall() -> (" + phoneNumber + ")");
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // Without FLAG_ACTIVITY_NEW_TASK, startActivity from a Context that is not an
                    // Activity, such as a service, throws.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:" + phoneNumber));
                    try {
                        context.startActivity(intent);
                        result = true;
                    } catch (SecurityException e) {
                    }
                }
            } else {
                DebugLog.debug(TAG, "transferPhoneCall() -> (" + phoneNumber + ") No has telephony");
            }
        }
        return result;
    }

    /**
     * Metodo para finalizar una llamada.
     */
    public static void endCall2(Context context) {
        // solo si hay sim
        if (AppUtils.isSimReady(context)) {
            DebugLog.debug(TAG, "endCall()");
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The method is looked up on the runtime class of the manager. getDeclaredMethod
                // finds only methods declared on that exact class, not inherited ones.
                // setAccessible is needed to call it when it is not public.
                Class c = Class.forName(tm.getClass().getName());
                Method m = c.getDeclaredMethod("getITelephony");
                m.setAccessible(true);
                Object telephonyService = m.invoke(tm); // Get the internal ITelephony object
                // The returned object's own runtime class is searched for endCall. A missing
                // method, a null return, or a denied access all throw, and the catch below only
                // logs, so the call stays up and the caller gets no signal.
                c = telephonyService.getClass(); // Get its class
                m = c.getDeclaredMethod("endCall"); // Get the "endCall()" method
                m.invoke(telephonyService); // Invoke endCall()
                DebugLog.debug(TAG, "ITelepony was used (endCall)");
            } catch (Exception e) {
                DebugLog.error(TAG, "Error ending call: " + e.getMessage());
                DebugLog.debug(TAG, "Error ending call");
            }
        }
    }

}
