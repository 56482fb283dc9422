/*
 * Runs one card operation on a pinpad through a service in this app's package and returns the
 * outcome to the caller. onCreate registers statusReceiver, sends the start request, arms a
 * one-shot watchdog and starts a thread that waits on lock. Broadcasts from the service then drive
 * the screen: a ready status sends the price message, a finished status checks the card and
 * returns its data, error statuses show a message, and a pending update can be offered and
 * requested. Every result goes through finishWithResult, which fills the result intent, releases
 * the watchdog and receiver, and stops the pinpad service unless operationStatus is still -1.
 */
package ifac.td.taxi.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.td.taxi.ConversionUtils;

import es.ralbevio.pagomovil.service.PinpadService;

import ifac.td.taxi.R;
import ifac.td.taxi.helper.AppUtils;
import ifac.td.taxi.validation.ValidationUtils2;
import ifac.td.taxi.payment.lorlavan.PinPadLorlavan;
import ifac.td.taxi.view.adapter.SwitchableButtonAdapter;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PinpadOperationActivity extends Activity implements View.OnClickListener {

    public static final String EXTRA_USER = "user";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_SUBSCRIBER = "subscriber";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_WATCHDOG_TIME = "watchdog_time";
    public static final String EXTRA_PRICE = "price";


    /**
     * How long the thread started in onCreate waits for a broadcast before asking the user to
     * check that the pinpad is on.
     */
    public static final int TIMEOUT_SECONDS = 10;

    /**
     * Used when the caller passes no EXTRA_WATCHDOG_TIME; once it elapses, timeoutTask closes the
     * screen.
     */
    private static final int DEFAULT_WATCHDOG_MS = 3 * 60 * 1000; // 3 minutos
    /**
     * Equal to RESULT_CANCELED, so a user close or a timeout reaches the caller with the same code
     * as a plain cancel and differs only in EXTRA_DATA.
     */
    private static final int RESULT_NONE = RESULT_CANCELED;

    @BindView(R.id.messageHeaderTV)
    TextView messageHeaderTV;
    @BindView(R.id.messageContentTV)
    TextView messageContentTV;
    @BindView(R.id.gridviewokcancel)
    GridView buttonGridView;

    public static final String EXTRA_MSG = "msg";

    Context context;
    /**
     * Monitor shared by waitMillis on the background thread and statusReceiver, which notifies it
     * so the thread can wake before TIMEOUT_SECONDS.
     */
    private final Object lock = new Object();

    /**
     * Guards unregisterReceiver because releaseResources runs from both finishWithResult and
     * onDestroy, and unregistering the same receiver twice throws IllegalArgumentException.
     */
    private boolean receiverRegistered;

    /**
     * Holds -1 from onCreate until status 0 or 22 arrives, and is set back to -1 by status 14; it
     * decides both the power-check message and whether finishWithResult stops the service.
     */
    private int operationStatus;
    private int watchdogMillis;
    /**
     * True only while the two-button update prompt is shown, which changes what onClick does with
     * each button.
     */
    private boolean awaitingConfirmation;
    private SwitchableButtonAdapter buttonAdapter;

    /**
     * Amount read from EXTRA_PRICE, sent to the pinpad as ten ASCII digits by buildPriceMessage.
     */
    private int price = 0;

    private final Runnable cancelTask = new Runnable() {
        @Override
        public void run() {
            cancelOperation();
        }
    };

    /**
     * Posted once by startWatchdog; unless releaseResources removes it first, it ends the screen
     * with the timeout text as EXTRA_DATA.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            String msg = getString(R.string.pinpad_operation_timeout);
            finishWithResult(msg, RESULT_NONE);
        }
    };

    private final Handler handler = new Handler();
    /**
     * Handles the OPERATION.END and OPERATION.STATUS broadcasts registered in onCreate; a missing
     * status extra reads as -1, falls to the default branch and shows data as the message.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Every branch except 22 sets this, so the waiting thread wakes on any status except
            // an update start.
            boolean releaseLock = false;
            int status = intent.getIntExtra("es.ralbevio.pinpad.intent.extra.STATUS", -1);
            String data = intent.getStringExtra("es.ralbevio.pinpad.intent.extra.DATA");
            Log.d("TPV_RECEIVER", "Received at TPV: STATUS: " + status);
            Log.d("TPV_RECEIVER", "data length: " + (data != null ? data.length() : 0));

            switch (status) {
                case 0: // Pinpad listo -> manda el precio e inicia la operacion
                    releaseLock = true;
                    Log.d("TPV_RECEIVER", "Received at TPV -> STATUS READY");
                    // Data starting with "1" goes on to payment and "0" offers the update; any
                    // other value or null leaves the screen as is but still marks the pinpad as
                    // connected below.
                    if (data != null) {
                        if (data.startsWith("1")) {
                            byte[] msg = buildPriceMessage();
                            sendOperationRequest(msg);
                            messageContentTV.setText(R.string.pinpad_procesando_operacion);
                        } else if (data.startsWith("0")) { //Pendiente de update
                            showUpdatePrompt();
                        }
                    }
                    operationStatus = 0;
                    break;
                case 1: //  PINPAD HA FINALIZADO LA OPERACION - RECIBIMOS LA RESPUESTA DE LA OPERACION
                    releaseLock = true;
                    if (data == null || data.length() == 0) {
                        break;
                    }
                    // Characters 8 to 11 of data hold the four-digit result code, so shorter data
                    // throws StringIndexOutOfBoundsException and non-digits throw
                    // NumberFormatException; a non-zero result only wakes the thread.
                    int result = new Integer(data.substring(8, 12));
                    Log.d("TPV_RECEIVER", "Received at TPV -> OPERATION STATUS: " + result);
                    if (result == 0) { // La operación ha terminado de forma correcta
                        // The first ';' field is the card track and the second is the operation
                        // status string for handleOperationResult, left empty when absent.
                        String track = data.split(";")[0];
                        String status0 = "";
                        if (data.split(";").length >= 2)
                            status0 = data.split(";")[1];
                        handleOperationResult(track, status0);
                    }
                    break;
                case 10: // La operacion ha terminado con error
                    releaseLock = true;
                    if (data == null || data.length() == 0) {
                        break;
                    }
                    // Same layout as the finished status; codes outside 1 to 4 keep the text
                    // "ERROR".
                    int errorCode = new Integer(data.substring(8, 12));
                    String errorMsg = "ERROR";
                    Log.d("TPV_RECEIVER", "Received at TPV -> OPERATION STATUS: " + errorCode);
                    switch (errorCode) {
                        case 1: // La operación se ha cancelado por Timeout
                            errorMsg = getString(R.string.pinpad_timeout);
                            break;
                        case 2: // La tarjeta no tiene pistas
                            errorMsg = getString(R.string.pinpad_sin_pistas);
                            break;
                        case 3: // ERROR 2001
                            errorMsg = getString(R.string.pinpad_error_2001);
                            break;
                        case 4: //  AL PULSAR BOTON (CANCEL, RECHAZO)
                            errorMsg = getString(R.string.pinpad_boton_cancel);
                            break;
                        default:
                            break;
                    }
                    showMessage(errorMsg);
                    break;
                case 14:  //ERROR de COMUNICACION - Revise encendido
                    releaseLock = true;
                    String message = getString(R.string.pinpad_revise_encendido);
                    // Setting -1 here keeps finishWithResult from stopping the service.
                    operationStatus = -1;
                    showMessage(message);
                    break;
                case 22:
                    // Marks the pinpad as connected without waking the thread, so it waits out
                    // TIMEOUT_SECONDS, finds 0 and shows nothing.
                    operationStatus = 0;
                    Log.d("TPV_RECEIVER", "PINPAD APP UPDATE STARTED");
                    break;
                case 23:
                    releaseLock = true;
                    Log.d("TPV_RECEIVER", "PINPAD APP UPDATE FINISHED");
                    String message_app_actualizada = getString(R.string.pinpad_actualizacion_finalizada);
                    showMessage(message_app_actualizada);
                    break;
                case 24:
                    Log.d("TPV_RECEIVER", "PINPAD APP UPDATE FAILED");
                    messageContentTV.setText(R.string.pinpad_error_actualizando);
                    // Returns data, which may be null, as EXTRA_DATA with RESULT_CANCELED; the
                    // text set just above is only visible until the screen closes.
                    finishWithResult(data, RESULT_CANCELED);
                    releaseLock = true;
                    break;
                default:
                    showMessage(data);
                    releaseLock = true;
                    break;
            }

            // notify wakes at most one thread, and the thread started in onCreate is the only
            // caller of waitMillis.
            synchronized (lock) {
                if (releaseLock) {
                    lock.notify();
                }
            }
        }


    };

    /**
     * Returns after millis or as soon as the receiver notifies lock, whichever comes first; an
     * interruption is logged and treated like a wake-up.
     */
    private void waitMillis(long millis) {
        synchronized (lock) {
            try {
                lock.wait(millis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopPinpad(Context context) {
        PinpadService.stop(context);
    }

    /**
     * Posted to the UI thread because the waiting thread calls it too; it leaves one accept button
     * and clears awaitingConfirmation, so that button closes the screen through onClick.
     * buttonAdapter must already exist from showConnecting.
     */
    private void showMessage(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageContentTV.setText(msg);
                buttonAdapter.setItemCount(1);
                buttonAdapter.setItem(0, AppUtils.getButtonDrawable(0,PinpadOperationActivity.this),R.drawable.aceptar, getString(R.string.strAceptar));
                buttonGridView.setAdapter(buttonAdapter);
                awaitingConfirmation = false;
            }
        });

    }

    /**
     * With RESULT_OK the ';' fields become the extras, e.g. "1234;5678;DOE" gives subscriber 1234,
     * user 5678 and name DOE; with any code the whole string goes in EXTRA_DATA. The launching
     * intent is reused, so the caller's own extras come back with it.
     */
    private void finishWithResult(String data, int resultCode) {

        Intent intent = getIntent();

        if (resultCode == Activity.RESULT_OK) {
            String[] dataElements = data.split(";");
            intent.putExtra(EXTRA_SUBSCRIBER, dataElements[0]);
            if (dataElements.length >= 2)
                intent.putExtra(EXTRA_USER, dataElements[1]);
            if (dataElements.length >= 3)
                intent.putExtra(EXTRA_NAME, dataElements[2]);
        }

        intent.putExtra(EXTRA_DATA, data);

        setResult(resultCode, intent);
        // Releasing before finish keeps timeoutTask from firing and the receiver from reacting
        // after the result is set.
        releaseResources();

        // -1 means no ready status was seen or a communication error came last, so there is no
        // running operation to stop.
        if(operationStatus != -1)
            stopPinpad(this);

        finish();
    }

    /**
     * Creates the buttonAdapter that every later screen reuses, so it must run before any other
     * show method.
     */
    private void showConnecting() {
        messageHeaderTV.setText(getString(R.string.pinpad));
        messageContentTV.setText("CONECTANDO...");
        buttonAdapter = new SwitchableButtonAdapter(getApplicationContext(), this);
        buttonAdapter.useButtons = true;
        buttonAdapter.setItemCount(1);
        buttonAdapter.setItem(0, AppUtils.getButtonDrawable(1, this), R.drawable.cerrar, getString(R.string.strCancelar));
        buttonGridView.setAdapter(buttonAdapter);
    }

    /**
     * Button positions 0 (accept) and 1 (cancel) are the ids onClick compares while
     * awaitingConfirmation is true.
     */
    private void showUpdatePrompt() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageContentTV.setText(R.string.pinpad_desea_actualizar);
                buttonAdapter.setItemCount(2);
                buttonAdapter.setItem(0,AppUtils.getButtonDrawable(0,PinpadOperationActivity.this), R.drawable.aceptar, getString(R.string.strAceptar));
                buttonAdapter.setItem(1,AppUtils.getButtonDrawable(1,PinpadOperationActivity.this), R.drawable.cerrar, getString(R.string.strCancelar));
                buttonGridView.setAdapter(buttonAdapter);
                awaitingConfirmation = true;
            }
        });

    }

    /**
     * Runs on the UI thread from onClick, so it is not wrapped in runOnUiThread like the prompt
     * and message screens.
     */
    private void showUpdating() {
        messageContentTV.setText(R.string.pinpad_actualizando);
        buttonAdapter.setItemCount(1);
        buttonAdapter.setItem(0, AppUtils.getButtonDrawable(1,this), R.drawable.cerrar, getString(R.string.strCancelar));
        buttonGridView.setAdapter(buttonAdapter);
        awaitingConfirmation = false;
    }

    // MENSAJE CON EL PRECIO PARA EL PINPAD
    private byte[] buildPriceMessage() {
        // Eighteen bytes: the fixed header, then price as ten decimal digits, most significant
        // first, each turned into its ASCII character by adding 48. Example: price 1250 gives the
        // digits 0000001250. Ten digits are enough for any non-negative int, whose largest value
        // is 2147483647.
        byte[] priceBytes = new byte[18];
        priceBytes[0] = 54;
        priceBytes[1] = 48;
        priceBytes[2] = 48;
        priceBytes[3] = 48;
        priceBytes[4] = 48;
        priceBytes[5] = 48;
        priceBytes[6] = 49;
        priceBytes[7] = 56; // Cabecera "60000018"
        // Precio en 10 digitos ASCII
        priceBytes[8] = (byte) ((price / 1000000000 % 10) + 48);
        priceBytes[9] = (byte) ((price / 100000000 % 10) + 48);
        priceBytes[10] = (byte) ((price / 10000000 % 10) + 48);
        priceBytes[11] = (byte) ((price / 1000000 % 10) + 48);
        priceBytes[12] = (byte) ((price / 100000 % 10) + 48);
        priceBytes[13] = (byte) ((price / 10000 % 10) + 48);
        priceBytes[14] = (byte) ((price / 1000 % 10) + 48);
        priceBytes[15] = (byte) ((price / 100 % 10) + 48);
        priceBytes[16] = (byte) ((price / 10 % 10) + 48);
        priceBytes[17] = (byte) ((price % 10) + 48);

        return priceBytes;
    }

    /**
     * One-shot: nothing re-arms it, so watchdogMillis bounds the whole screen counted from
     * onCreate.
     */
    private void startWatchdog() {
        handler.postDelayed(timeoutTask, watchdogMillis);
    }

    /**
     * Can run more than once: removing an already removed callback does nothing and the flag skips
     * the second unregister.
     */
    private void releaseResources() {
        // Cancel watchdogs
        handler.removeCallbacks(timeoutTask);

        if (receiverRegistered) {
            unregisterReceiver(statusReceiver);
            receiverRegistered = false;
        }
    }

    // ------------------------------ PINPAD REQUESTS ----------------------------------
    public void requestPinpadUpdate() {
        Log.d("TPV", "OPERATION PINPAD UPDATE");
        Intent intent = new Intent("es.ralbevio.pinpad.intent.action.ACTION.PINPAD.APP.UPDATE");
        intent.setPackage(getPackageName());
        startService(intent);
        showUpdating();
    }

    /**
     * checkCardStatus -1 accepts the card, 1 and 2 show invalid and expired, and any other value
     * leaves the screen unchanged. Example: operationStatus "00001111222233" with track "A^B^C"
     * returns "1111;2222;B". Pattern.quote is needed because a bare ^ is a regex anchor and would
     * not split the track.
     */
    public void handleOperationResult(String track, String operationStatus) {
        // operationStatus - CODIGO DE OPERACION PINPAD
        int status = ValidationUtils2.checkCardStatus(operationStatus);
        switch (status) {
            case -1:
                String dataString = operationStatus.substring(4, 8) + ";" + operationStatus.substring(8, 12) + ";" + ((track.split(Pattern.quote("^")).length < 2) ? "" : track.split(Pattern.quote("^"))[1]);
                finishWithResult(dataString, RESULT_OK);
                break;
            case 1:
                String msgInvalid = getString(R.string.pinpad_tarjeta_invalida);
                showMessage(msgInvalid);
                break;
            case 2:
                String msgExpired = getString(R.string.pinpad_tarjeta_caducada);
                showMessage(msgExpired);
                break;
            default:
                break;
        }
    }

    /**
     * The intent is limited to this app's package; the answer comes back through statusReceiver.
     */
    public void sendOperationRequest(byte[] msg) {
        Intent intent = new Intent("es.ralbevio.pinpad.intent.action.OPERATION.REQUEST");
        intent.setPackage(getPackageName());
        intent.putExtra("es.ralbevio.pinpad.intent.extra.MSG", msg);
        startService(intent);
    }

    /**
     * Sends the pinpad serial number from PinPadLorlavan as DATA; the service answers with status
     * broadcasts, starting with status 0 or 14.
     */
    public void startPinpad() {
        Intent intent = new Intent("es.ralbevio.pinpad.intent.action.START");
        intent.putExtra("es.ralbevio.pinpad.intent.extra.DATA", PinPadLorlavan.getSerialNumber());
        intent.setPackage(getPackageName());
        startService(intent);
    }

    public void cancelOperation() {
        Log.d("TPV", "OPERATION CANCEL");
        Intent intent = new Intent("es.ralbevio.pinpad.intent.action.ACTION.CANCEL.OPERATION.REQUEST");
        intent.setPackage(getPackageName());
        startService(intent);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (awaitingConfirmation) {
            if (id == 0) {
                requestPinpadUpdate();
                awaitingConfirmation = false;
            } else if (id == 1) {
                finishWithResult("", RESULT_NONE);
            }
        } else {
            finishWithResult("", RESULT_NONE);
        }

    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_pinpad_operation);
        ButterKnife.bind(this);

        // Must come first because it creates buttonAdapter, which the receiver and the waiting
        // thread use.
        showConnecting();

        // Cancel by default
        setResult(RESULT_CANCELED);

        context = this;
        // Both values default when the caller leaves them out: 180000 ms for the watchdog and 0
        // for the price.
        watchdogMillis = getIntent().getIntExtra(EXTRA_WATCHDOG_TIME, DEFAULT_WATCHDOG_MS);
        price = getIntent().getIntExtra(EXTRA_PRICE, 0);

        // Registered before startPinpad so no status broadcast from the service is missed.
        IntentFilter filter = new IntentFilter("es.ralbevio.pinpad.intent.action.OPERATION.END");
        filter.addAction("es.ralbevio.pinpad.intent.action.OPERATION.STATUS");
        registerReceiver(statusReceiver, filter);
        receiverRegistered = true;

        // Stays -1 until the receiver sees status 0 or 22; the thread below and finishWithResult
        // both test it.
        operationStatus = -1;

        // Start pinpad on creation
        startPinpad();
        startWatchdog();

        // Si el pinpad no responde en 10 segundos, pedir que se revise el encendido
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns early when the receiver notifies lock; status 0 sets operationStatus to
                // 0 before notifying, so the check below then passes without a message.
                waitMillis(TimeUnit.SECONDS.toMillis(TIMEOUT_SECONDS));
                if (operationStatus == -1) {
                    String msg = getString(R.string.pinpad_revise_encendido);
                    showMessage(msg);
                }
            }
        }).start();
        ConversionUtils.applyScreenOrientation(this);
    }

    @SuppressLint("Wakelock")
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers exits that skip finishWithResult, such as the back key; receiverRegistered keeps
        // this from unregistering a second time.
        releaseResources();
    }
}
