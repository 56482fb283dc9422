/*
 * Runs as a started Android service that connects the app to a pinpad through one PinpadSession
 * and relays messages both ways. onStartCommand handles each incoming action: it creates and
 * enables the session, forwards payment requests and host replies to the pinpad, or sends an empty
 * message to cancel. The session reports back through the PinpadCallback methods, and the service
 * turns each report into a broadcast limited to this app's package. A watchdog Runnable on a
 * Handler is armed when an operation is requested and reset on each host exchange; if it fires, a
 * timeout end is broadcast and the service stops. An operation request that arrives before a
 * session exists is stored and replayed from onReady.
 */
package es.ralbevio.pagomovil.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import es.ralbevio.pagomovil.App;
import es.ralbevio.pagomovil.bluetooth.PinpadSession;
import es.ralbevio.pagomovil.pinpad.Message2;

public class PinpadService extends Service implements PinpadSession.PinpadCallback {

  /**
   * Keys into SharedPreferences; setEnabled reads and writes PREFERENCES_ENABLED.
   */
  public static final String PREFERENCES_ENABLED =
    "es.ralbevio.pinpad.preference.ENABLED";
  public static final String PREFERENCES_LOG_ENABLED =
    "es.ralbevio.pinpad.preference.LOG";
  public static final String PREFERENCES_DEMO_ENABLED =
    "es.ralbevio.pinpad.preference.DEMO_MODE";

  /**
   * Actions onStartCommand accepts; start2 and stop build the START and STOP intents.
   */
  public static final String ACTION_START =
    "es.ralbevio.pinpad.intent.action.START";
  public static final String ACTION_STOP =
    "es.ralbevio.pinpad.intent.action.STOP";

  /**
   * REQUEST and RESPONSE.FROM.HOST arrive through onStartCommand, while OPERATION.END,
   * OPERATION.STATUS and REQUEST.FOR.HOST are broadcasts sent by this service.
   */
  public static final String ACTION_OPERATION_REQUEST =
    "es.ralbevio.pinpad.intent.action.OPERATION.REQUEST";
  public static final String ACTION_OPERATION_END =
    "es.ralbevio.pinpad.intent.action.OPERATION.END";
  public static final String ACTION_OPERATION_STATUS =
    "es.ralbevio.pinpad.intent.action.OPERATION.STATUS";
  public static final String ACTION_HOST_MESSAGE =
    "es.ralbevio.pinpad.intent.action.RESPONSE.FROM.HOST";
  public static final String ACTION_MESSAGE_FOR_HOST =
    "es.ralbevio.pinpad.intent.action.REQUEST.FOR.HOST";

  public static final String ACTION_OPERATION_REQUEST_CANCEL =
    "es.ralbevio.pinpad.intent.action.ACTION.CANCEL.OPERATION.REQUEST";

  public static final String ACTION_OPERATION_REQUEST_UPDATE_PINPAD =
      "es.ralbevio.pinpad.intent.action.ACTION.PINPAD.APP.UPDATE";

  /**
   * In incoming intents EXTRA_DATA carries the address passed to enable(); in outgoing broadcasts
   * it carries text results. EXTRA_MESSAGE carries raw message bytes in both directions.
   */
  public static final String EXTRA_ADDRESS = "es.ralbevio.pinpad.intent.extra.ADDRESS";
  public static final String EXTRA_DATA = "es.ralbevio.pinpad.intent.extra.DATA";
  public static final String EXTRA_MESSAGE = "es.ralbevio.pinpad.intent.extra.MSG";
  public static final String EXTRA_OPERATION_STATUS =
    "es.ralbevio.pinpad.intent.extra.STATUS";

  /**
   * Values placed in EXTRA_OPERATION_STATUS; onDisabled and onUpdateProgress put their own int
   * argument there unchanged, so receivers can also see values outside this list.
   */
  public static final int STATUS_READY = 0;
  public static final int STATUS_DISPLAY = 1;
  public static final int STATUS_TRANSACTION_CONFIRMATION = 2;
  public static final int STATUS_MESSAGE_FOR_HOST = 3;
  public static final int STATUS_BUSY = 4;
  public static final int STATUS_TRANSACTION_END = 10;
  public static final int STATUS_ERROR_INVALID_OPERATION_DATA = 11;
  public static final int STATUS_ERROR_IO = 12;
  public static final int STATUS_ERROR_TIME_OUT = 13;
  public static final int STATUS_ERROR_DEVICE_BUSY = 14;
  public static final int STATUS_ERROR_OPERATION_INTERRUPTED = 15;
  public static final int STATUS_ERROR_OPERATION_NOT_SUPPORTED = 16;
  public static final int STATUS_ERROR_OPERATION_PERMISIONS_DENIED = 17;
  public static final int STATUS_ERROR_OTHER = 18;
  public static final int STATUS_END_OPERATION = 20;
  public static final int STATUS_OPERATION_REQUEST_REDELIVERY = 21;
  public static final int STATUS_OPERATION_REQUEST_CANCEL = 22;
  public static final int STATUS_UPDATE_PINPAD_STARTED = 23;
  public static final int STATUS_UPDATE_PINPAD_FINISHED = 24;

  public static final String START_FLAG_NORMAL = "0";
  public static final String START_FLAG_REDELIVERY = "1";
  public static final String START_FLAG_FRIENDLY_REDELIVERY = "2";
  public static final String START_FLAG_CRASH_RESTART = "3";

  public static int    errorCode = -23;

  /**
   * Set true by ACTION_STOP and false by START and OPERATION_REQUEST; onStatus reads it to disable
   * the session and stop the service once the current operation ends.
   */
  private static boolean mStopAfterOperation = false;

  /**
   * A Handler built without a Looper binds to the looper of the constructing thread, so
   * timeoutTask runs there.
   */
  final Handler timeoutHandler = new Handler();

  // Watchdog timeout in msec
  final int watchdogTimeout = 160000;

  // Message exchange timeout
  final int messageTimeout = 130000;

  /**
   * Null until a START or an operation request creates it; onDestroy clears it.
   */
  private PinpadSession mPinpadManager;
  private SharedPreferences mSharedPreferences;
  private Notification mOpNotification;
  /**
   * Cleared at the top of every onStartCommand, so the replay from onReady runs the stored request
   * once and does not store it again.
   */
  private Intent mCommandToRetry;

  /**
   * Watchdog: if no callback removes it in time, it reports STATUS_ERROR_TIME_OUT (13) and
   * stopSelf leads to onDestroy disabling the session.
   */
  private Runnable timeoutTask = new Runnable() {
    @Override
    public void run() {
      Log.d("PAGO_MOVIL", "PagoMovil Timeout");
      broadcastOperationEnd(STATUS_ERROR_TIME_OUT, "");
      Log.d("PAGO_MOVIL", "broadcastResponse STATUS_ERROR_TIME_OUT");
      stopSelf();
      Log.d("PAGO_MOVIL", "stopSelf end");
    }
  };

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    App.logDebug("super.onCreate START");
    super.onCreate();
    App.logDebug("super.onCreate END");
    App.logDebug("Create Pinpad service");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    App.logInfo("Destroy Pinpad service");

    // Disable pinpad session
    PinpadSession ps = mPinpadManager;
    mPinpadManager = null;
    if (ps != null) {
      ps.disable();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // The system will not recreate the service after killing it; only a request queued while the
    // session is missing returns START_REDELIVER_INTENT.
    int result = START_NOT_STICKY;

    String action = intent.getAction();
    String address = intent.getStringExtra(EXTRA_DATA);
    mCommandToRetry = null;

    App.logDebug("[App->Service] Action: " + action + ",data=" + address);

    if (ACTION_START.equals(action)) {
      // Start service
      if (mPinpadManager == null) {
        // No session yet: create it and enable the pinpad
        App.logDebug("PinpadManager create START");
        mPinpadManager = new PinpadSession(this, this, null,
            false);
        App.logDebug("PinpadManager create END");

        App.logDebug("enable start");
        mPinpadManager.enable(address);
        App.logDebug("enable finish");
      } else {
        App.logDebug("check start");

        // An existing session is not enabled again; it is only asked to report.
        mPinpadManager.notifyEmptyResult();
        App.logDebug("check finish");
      }

      this.mStopAfterOperation = false;

    } else if (ACTION_STOP.equals(action)) {
      // Request operation cancellation
      Log.d("PAGO_MOVIL", "Cancel operation request");

      // An empty message acts as a cancel. The flag makes onStatus stop the service after the
      // pinpad confirms.
      Message2 message = new Message2(new byte[] {});
      this.mStopAfterOperation = true;
      if (mPinpadManager != null) {
        mPinpadManager.sendMessageToPinpad2(message);
      } else {
        Log.d("PAGO_MOVIL", "mPinpadManager = NULL");
      }

    } else if (ACTION_OPERATION_REQUEST.equals(action)) {
      Log.d("PAGO_MOVIL", "Enable watchdog at ACTION_OPERATION_REQUEST");
      // Armed at 160 s for the whole request; host exchanges replace it with a 130 s timer and the
      // end callbacks remove it.
      timeoutHandler.postDelayed(timeoutTask, watchdogTimeout);
      Log.d("PAGO_MOVIL", "watchdog enabled");
      // Start operation
      this.mStopAfterOperation = false;

      byte[] bytes = intent.getByteArrayExtra(EXTRA_MESSAGE);
      Message2 message = new Message2(bytes);

      if (bytes == null) {
        App.logError("Invalid operation data");
        broadcastOperationEnd(STATUS_ERROR_INVALID_OPERATION_DATA, "");
        App.logError("broadcastResponse STATUS_ERROR_INVALID_OPERATION_DATA");
      } else if (mPinpadManager == null) {
        App.logError("Pinpad not ready");
        App.logError("mCommandToRetry = true, retry operation");
        // The intent is kept for onReady to replay once the new session is enabled. Redelivery
        // makes the system resend it if the process dies first.
        mCommandToRetry = intent;
        App.logError("action operation request pipadmanager null enable start");
        mPinpadManager = new PinpadSession(this, this, null,
            false);
        App.logError("action operation request pipadmanager null enable start 2");
        mPinpadManager.enable(address);

        App.logError("action operation request pipadmanager null enable end");
        result = START_REDELIVER_INTENT;
      } else if (mPinpadManager.isBusy()) {
        App.logError("Pinpad is busy");
        App.logError("broadcastResponse STATUS_BUSY start");
        // A busy pinpad is reported with STATUS_BUSY (4), not STATUS_ERROR_DEVICE_BUSY (14).
        broadcastOperationEnd(STATUS_BUSY, "");
        App.logError("broadcastResponse STATUS_BUSY end");
      } else {
        App.logError("action operation request beginpayment transaction start");
        // send message: beginPaymentTransaction
        mPinpadManager.sendPaymentMessage(message);
        App.logError("action operation request beginpayment transaction finish");
      }

    } else if (ACTION_HOST_MESSAGE.equals(action)) {
      Log.d("PAGO_MOVIL", "Disable watchdog at message from host");
      // Removing before posting restarts the countdown at 130 s from now instead of leaving two
      // pending timeouts.
      timeoutHandler.removeCallbacks(timeoutTask);
      Log.d("PAGO_MOVIL", "Enable watchdog at message from host");
      timeoutHandler.postDelayed(timeoutTask, messageTimeout);

      byte[] bytes = intent.getByteArrayExtra(EXTRA_MESSAGE);
      Message2 message = new Message2(bytes);

      Log.d("PAGO_MOVIL", "RECEIVED HOST_RESPONSE: " + bytes.length + " bytes");

      if (mPinpadManager == null) {
        Log.d("PAGO_MOVIL", "mPinpadManager = NULL");
        return result;
      }
      mPinpadManager.sendMessageToPinpad2(message);

      // For message ids 20 and 111 the operation is closed locally right after forwarding:
      // onDisplay("") broadcasts STATUS_DISPLAY, removes the watchdog and clears busy.
      switch (message.getId()) {
        case 20:
        case 111:
          onDisplay("");
          break;
      }

    } else if (ACTION_OPERATION_REQUEST_CANCEL.equals(action)) {
      Log.d("PAGO_MOVIL", "Cancel operation request");

      if (mPinpadManager != null){

        // Same empty cancel message as ACTION_STOP, but mStopAfterOperation is left unchanged, so
        // the service keeps running after onStatus.
        Message2 message = new Message2(new byte[] {});

        mPinpadManager.sendMessageToPinpad2(message);
      } else {
        Log.d("PAGO_MOVIL", "mPinpadManager = NULL");
      }

    } else if (ACTION_OPERATION_REQUEST_UPDATE_PINPAD.equals(action)) {
      //Lanzamos el actualizador de la app del pinpad
      if (mPinpadManager != null){
        // Progress of the update comes back through onUpdateProgress.
        mPinpadManager.startFirmwareUpdate();
      } else {
        Log.d("PAGO_MOVIL", "mPinpadManager = NULL");
      }

    }
    return result;
  }

  /**
   * Start service
   * @param context Context
   */
  public static void start2(Context context) {
    Log.d("PAGO_MOVIL", "start command");

    Intent i = new Intent(ACTION_START);
    i.setPackage(context.getPackageName());
    context.startService(i);
  }
  /**
   * Stop service
   * @param context Context
   */
  public static void stop(Context context) {
    Intent i = new Intent(ACTION_STOP);
    i.setPackage(context.getPackageName());
    context.startService(i);
  }

  private void setEnabled(boolean enable) {
    // Writes only when the stored value differs; commit() saves synchronously.
    if (this.mSharedPreferences.getBoolean(PREFERENCES_ENABLED, false) != enable) {
      this.mSharedPreferences.edit().putBoolean(PREFERENCES_ENABLED, enable)
      .commit();
    }
  }

  private void broadcastStatus(int status, String data) {
    App.logDebug("broadcastStatus start");
    Intent statusIntent = new Intent(ACTION_OPERATION_STATUS);
    statusIntent.setPackage(getPackageName());
    statusIntent.putExtra(EXTRA_OPERATION_STATUS, status);
    statusIntent.putExtra(EXTRA_DATA, data);
    App.logDebug("sendBroadcast start");
    sendBroadcast(statusIntent);
    App.logDebug("sendBroadcast end");
  }

  /**
   * Carries final results, and also STATUS_READY from onReady and status text from
   * onStatusMessage.
   */
  private void broadcastOperationEnd(int status, String data) {
    App.logDebug("broadcastResponse string start");

    Intent endIntent = new Intent(ACTION_OPERATION_END);
    endIntent.setPackage(getPackageName());
    endIntent.putExtra(EXTRA_OPERATION_STATUS, status);
    endIntent.putExtra(EXTRA_DATA, data);
    App.logDebug("sendBroadcast start");
    sendBroadcast(endIntent);
    App.logDebug("sendBroadcast end");
  }

  /**
   * The array named address holds the raw message bytes sent under EXTRA_MESSAGE.
   */
  private void broadcastMessage(int status, byte [] address) {
    App.logDebug("broadcastResponse byte start");
    Intent intent = new Intent(ACTION_MESSAGE_FOR_HOST);
    intent.setPackage(getPackageName());
    intent.putExtra(EXTRA_OPERATION_STATUS, status);
    intent.putExtra(EXTRA_MESSAGE, address);
    App.logDebug("sendBroadcast start");
    sendBroadcast(intent);
    App.logDebug("sendBroadcast end");
  }

  @Override
  public void onReady(String deviceName) {
    App.logInfo("[Service->App] Pinpad is ready");

    if (mCommandToRetry != null) {

      App.logInfo("onStartCommand mCommandToRetry START_FLAG_REDELIVERY start");
      // Retry operation start
      onStartCommand(mCommandToRetry, Service.START_FLAG_REDELIVERY, 0);
      App.logInfo("onStartCommand mCommandToRetry START_FLAG_REDELIVERY end");

    } else {
      App.logInfo("broadcast STATUS_READY start");
      broadcastOperationEnd(STATUS_READY, deviceName);
      App.logInfo("broadcast STATUS_READY end");
    }
  }
  @Override
  public void onTransactionEnd(String status) {
  }

  @Override
  public void onTransactionConfirmation(String data) {
    App.logInfo("[Service->App] Operation finished: data=" + data);

    // Reset watchdog
    timeoutHandler.removeCallbacks(timeoutTask);

    mPinpadManager.setBusy(false);

    // Characters 8 to 11 select the result, so data needs at least 12 chars or substring throws.
    // For example "ABCDEFGH0000" gives STATUS_DISPLAY (1); any other code gives
    // STATUS_TRANSACTION_END (10).
    if (data.substring(8, 12).equalsIgnoreCase("0000")) {
      App.logVerbose("Status msg: 0000");
      broadcastOperationEnd(STATUS_DISPLAY, data);
    } else {
      App.logVerbose("Status msg: NOK");
      broadcastOperationEnd(STATUS_TRANSACTION_END, data);
    }
    Log.d("PAGO_MOVIL", "Disable watchdog at ACTION_OPERATION_END");
  }

  @Override
  public void onMagstripeData(byte[] magstripeData) {
    App.logInfo("[Service->App] Message for host: length="
        + magstripeData.length);

    Log.d("PAGO_MOVIL", "Disable watchdog at message for host");
    timeoutHandler.removeCallbacks(timeoutTask);
    Log.d("PAGO_MOVIL", "Enable watchdog at message for host");
    timeoutHandler.postDelayed(timeoutTask, messageTimeout);

    // Decoded with the platform default charset.
    final String str = new String(magstripeData);
    // 0x30 is ASCII '0', so this is the same "0000" test on raw bytes 8 to 11 and needs at least
    // 12 bytes. On success the watchdog stays re-armed at 130 s; otherwise it is removed and the
    // operation ends.
    if (magstripeData[8] == 0x30 && magstripeData[9] == 0x30 && magstripeData[10] == 0x30
            && magstripeData[11] == 0x30) {
      App.logVerbose("Status msg: 0000");
      broadcastMessage(STATUS_MESSAGE_FOR_HOST, magstripeData);
    } else {
      App.logVerbose("Status msg: NOK");
      timeoutHandler.removeCallbacks(timeoutTask);
      broadcastOperationEnd(STATUS_TRANSACTION_END, str);
    }

  }

  @Override
  public void onDisplay(String data) {
    App.logInfo("[Service->App] Operation finished: data=" + data);

    broadcastOperationEnd(STATUS_DISPLAY, data);
    Log.d("PAGO_MOVIL", "Disable watchdog at ACTION_OPERATION_END");
    timeoutHandler.removeCallbacks(timeoutTask);

    mPinpadManager.setBusy(false);
  }

  @Override
  public void onDataReceived(byte[] data) {
    App.logInfo("[Service->App] Message for host: length="
        + data.length);

    Log.d("PAGO_MOVIL", "Disable watchdog at message for host");
    timeoutHandler.removeCallbacks(timeoutTask);
    Log.d("PAGO_MOVIL", "Enable watchdog at message for host");
    timeoutHandler.postDelayed(timeoutTask, messageTimeout);

    broadcastMessage(STATUS_MESSAGE_FOR_HOST, data);
  }

  @Override
  public void onUpdateProgress(int progress, String desc) {
    App
        .logInfo("[Service->App] Status: " + progress + " data= " + desc);
    mPinpadManager.setBusy(false);
    broadcastStatus(progress, desc);
  }

  @Override
  public void onDisabled(int reason) {
    App.logError("[Service->App] Error: data=" + reason);

    // Stop service
    timeoutHandler.removeCallbacks(timeoutTask);
    broadcastOperationEnd(reason, "");
    stopSelf();
  }

  @Override
  public void onStatus(int status) {
    App.logInfo("[Service->App] Operation finished: staus=" + status);
    broadcastOperationEnd(STATUS_END_OPERATION, "");
    Log.d("PAGO_MOVIL", "Disable watchdog at ACTION_OPERATION_END");
    timeoutHandler.removeCallbacks(timeoutTask);

    mPinpadManager.setBusy(false);

    if (this.mStopAfterOperation) {
      if(timeoutHandler!=null){
        timeoutHandler.removeCallbacks(timeoutTask);
      }
      if(mPinpadManager!=null){
        mPinpadManager.disable();
      }

      App.logDebug("stopSelf Start");
      stopSelf();
      App.logDebug("stopSelf End");
    }
  }

  @Override
  public void onStatusMessage(String data) {
    App.logInfo("[Service->App] Status: data=" + data);
    broadcastOperationEnd(STATUS_MESSAGE_FOR_HOST, data);
  }

}
