/*
 * Each start method clears its done flag, sets a status text, and launches a task with the
 * main-thread handler. The task's result arrives as a Message whose what code selects a branch of
 * onResult. That branch stores the result and sets the done flag after the other fields. A sale
 * needs the terminal that an earlier login stored. When no connected manager exists, a sale
 * connects the pinpad through InitPinPadTask before PaymentTask. Refunds index into the list the
 * last query stored, and signatures use the last approved sale.
 */
package ifac.td.taxi.payment.lorlavan;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cybevel.task.ChangePasswordTask;
import com.cybevel.task.InitPinPadTask;
import com.cybevel.task.LoginTask;
import com.cybevel.task.PaymentTask;
import com.cybevel.task.QueryTask;
import com.cybevel.task.RefundTask;
import com.cybevel.task.SignatureTask;
import com.td.taxi.DebugLog;

import es.lorlavan.paysys.Operative.DTO.RedCLSChangePassData;
import es.lorlavan.paysys.Operative.Managers.RedCLSDateQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSInitPinPadResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSManagerResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSPinPadManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSSignatureResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.clientServicesSSM.RedCLSChangePassSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The app's side of the Lorlavan Bluetooth pinpad. BravoService starts each operation (merchant
 * login, sale, signature, query, refund, password change) on the instance it keeps, then polls the
 * static done flags and texts; the com.cybevel.task tasks run the library on worker threads and
 * post their results here. The settings (pinpad serial number, merchant user, environment) and the
 * last results are static, shared with TDActivity.
 */
public class PinPadLorlavan {

   /**
    * Tag of the debug line written when the pinpad connects.
    */
   private static String logTag = "PinPadLorlavan";

   /** Host code of a login refused because the password expired. */
   public static final int CODE_PASSWORD_EXPIRED = 5;

   /**
    * Settings filled from outside through the static setters, and shared by all instances.
    */
   private static String serialNumber = "";
   private static String user = "";
   private static String password = "";
   private static String newPassword = "";
   /**
    * 2 until setEnvironment. Only setEnvironment passes a value on to RedCLSConfigurationLibrary.
    */
   private static int environment = 2;

   /**
    * Set from the first terminal of a successful login. startSale, requestQuery, startRefund and
    * sendSignature2 all pass it on.
    */
   private static RedCLSTerminalData terminal = null;   // terminal of the merchant login
   /**
    * update copies the library's latest status into it, and onResult replaces it with outcomes.
    */
   private static String statusText = "";

   /**
    * Login results: requestLogin clears obtainDone, and both login branches of onResult set it
    * after writing the others.
    */
   private static boolean obtainDone = false;
   private static boolean loginError = false;
   private static boolean passwordExpired = false;
   private static String obtainText = "";

   /**
    * passwordChangeText stays null when the response is null or has no description.
    */
   private static boolean passwordChangeDone = false;
   private static int passwordChangeCode = 0;
   private static String passwordChangeText = null;

   private static boolean queryDone = false;
   /**
    * Operations of the last query, replaced by an empty list when a query fails. startRefund and
    * the index getters read it.
    */
   private static List<RedCLSTransactionData> operations = new ArrayList<>();
   private static String queryText = "";

   private static boolean saleDone = false;
   private static int saleState = 0;   // 1 running, 2 finished, 0 stopped with no result
   private static int saleAmount = 0;   // cents
   /**
    * startSale clears it, so isSaleApproved reads false until this sale's result arrives.
    */
   private static RedCLSOperativeWithCardResponse saleResult = null;
   /**
    * Changes only on an approved sale; a denied sale leaves the previous one in place.
    */
   private static RedCLSTransactionData lastSale = null;
   /**
    * Cleared by each startSale, and otherwise only changed through setLastOperationDcc.
    */
   private static boolean lastOperationDcc = false;

   private static boolean refundDone = false;
   /**
    * As with the sale, lastRefund changes only on approval.
    */
   private static RedCLSRefundResponse refundResult = null;
   private static RedCLSTransactionData lastRefund = null;

   /**
    * signatureAccepted and signatureBitmap are set from outside and read by sendSignature2;
    * signatureDone and signatureSent report how the send ended.
    */
   private static boolean signatureDone = false;
   private static boolean signatureSent = false;
   private static boolean signatureAccepted = false;
   private static boolean signaturePending = false;   // an approved sale waits for the holder's signature
   private static Bitmap signatureBitmap = null;

   /**
    * Code of the last sale, refund or refused login. It is 0 when approved and -1 for a null
    * response or an out-of-range refund index; otherwise it is the response's status or code.
    */
   private static int resultCode = 0;
   /**
    * Kept as the library's string constant, and parsed by getOperationType. It is set before each
    * sale or refund, so describeResult names the right operation.
    */
   private static String operationType = RedCLSTransactionData.TIPO_VENTA;

   private final Context context;
   /**
    * Transport handed to the pinpad manager. startSale reads its static connection flag.
    */
   private final PinPadInterface pinPadInterface = new PinPadInterface();
   /**
    * null until a sale needs a connection, and null again after a failed connection or
    * requestDisconnect.
    */
   private RedCLSPinPadManager pinPadManager = null;
   /**
    * Bound to the main looper, so results posted to it are handled on the main thread one at a
    * time, and the static fields are written there.
    */
   private final Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         // what selects the branch of onResult, and obj carries the response.
         onResult(msg.what, msg.obj);
      }
   };

   public PinPadLorlavan(Context context) {
      this.context = context;
      pinPadInterface.setContext(context);
   }

   /**
    * Only acts when the device has an adapter and it is off. enable returns before the adapter is
    * on.
    */
   public void enableBluetooth(Context context) {
      BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
      if (adapter != null && !adapter.isEnabled()) {
         adapter.enable();
      }
   }

   /** Merchant login with the user and password: gives the merchant's terminal (FUC). */
   public void requestLogin() {
      // Cleared before the task starts, so a poller does not read the previous login's result.
      obtainDone = false;
      statusText = "OBTENIENDO DATOS DE COMERCIO...";
      new LoginTask(context, user, password, handler).execute();
   }

   public void requestChangePassword() {
      passwordChangeDone = false;
      // On code 0, onResult makes newPassword the stored password, so the next login uses it.
      new ChangePasswordTask(new RedCLSChangePassData(context, user, password, newPassword), handler).execute();
   }

   /** Sale of amount cents: connects to the pinpad first when needed. Needs the merchant login. */
   public void startSale(int amount) {
      // The previous sale's outcome is cleared first, so polling sees this sale as running until
      // its result arrives.
      saleDone = false;
      saleResult = null;
      lastOperationDcc = false;
      operationType = RedCLSTransactionData.TIPO_VENTA;
      saleAmount = amount;
      saleState = 1;
      // Without a login terminal, saleState goes straight back to 0 and saleDone stays false.
      if (isFucEmpty()) {
         saleState = 0;
         statusText = "FALTAN LOS DATOS DE COMERCIO";
      } else if (pinPadManager != null && PinPadInterface.isConnected()) {
         // An existing, connected manager is reused, and the payment starts at once.
         pay();
      } else {
         statusText = "CONECTANDO CON EL PINPAD...";
         // A new manager for the current serial number and terminal. The payment starts from
         // onResult's 1003 branch when the connection succeeds.
         pinPadManager = new RedCLSPinPadManager(pinPadInterface, serialNumber, terminal);
         new InitPinPadTask(context, pinPadManager, handler).execute();
      }
   }

   private void pay() {
      statusText = "PRESENTE LA TARJETA EN EL PINPAD";
      // The amount in cents goes to the task in whole units; for example, 1250 becomes 12.5.
      new PaymentTask(context, pinPadManager, saleAmount / 100.0, null, handler).execute();
   }

   /** Sends the holder's signature of the last sale; with no accepted signature nothing is sent. */
   public void sendSignature2() {
      // Both flags are cleared, so pollers wait for this send.
      signatureDone = false;
      signatureSent = false;
      // Without an accepted signature, a bitmap and an approved sale, no task runs. The send
      // reports done with signatureSent false.
      if (!signatureAccepted || signatureBitmap == null || lastSale == null) {
         signatureDone = true;
         return;
      }
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      // Sent as PNG, for which the quality argument has no effect.
      signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
      new SignatureTask(context, terminal, lastSale, handler, png.toByteArray()).execute();
   }

   /** Today's operations of the terminal, for the list of getQueryText(). */
   public void requestQuery() {
      queryDone = false;
      statusText = "CONSULTANDO OPERACIONES...";
      // The range starts today at 00:00:00 local time and ends one calendar day later, so a day
      // with a clock change still ends at the next midnight.
      Calendar start = Calendar.getInstance();
      start.set(Calendar.HOUR_OF_DAY, 0);
      start.set(Calendar.MINUTE, 0);
      start.set(Calendar.SECOND, 0);
      // A clone, so moving end does not move start.
      Calendar end = (Calendar) start.clone();
      end.add(Calendar.DAY_OF_MONTH, 1);
      new QueryTask(context, terminal, start, end, handler).execute();
   }

   /** Refund of the operation at index in the last query's list. */
   public void startRefund(int index) {
      refundDone = false;
      refundResult = null;
      // The type is set before the index check, so describeResult and getOperationType report a
      // refund even when no task starts.
      operationType = RedCLSTransactionData.TIPO_DEVOLUCION;
      // An index outside the last query's list ends the refund at once with resultCode -1, and
      // statusText is left as it was.
      if (index < 0 || index >= operations.size()) {
         resultCode = -1;
         refundDone = true;
         return;
      }
      statusText = "SOLICITANDO DEVOLUCION...";
      // The operation is taken from the list the last query stored, so a query run in between
      // changes what an index refers to.
      new RefundTask(context, terminal, operations.get(index), handler).execute();
   }

   public void requestDisconnect() {
      // Dropping the manager makes the next sale connect again. The PinPadInterface flags are
      // reset even when no manager existed.
      if (pinPadManager != null) {
         pinPadManager.desconectarPinPad();
         pinPadManager = null;
      }
      PinPadInterface.setConnected(false);
      PinPadInterface.setLinked(false);
      PinPadInterface.setInitialized(false);
   }

   /** Takes the library's latest status text. */
   public void update() {
      // Polled by the caller. A non-empty status replaces statusText and is then cleared, so each
      // library message is copied once.
      String status = PinPadInterface.getStatus();
      if (status != null && status.length() > 0) {
         statusText = status;
         PinPadInterface.setStatus("");
      }
   }

   private void onResult(int what, Object result) {
      // Clearing the library status here keeps an old message from overwriting the outcome text at
      // the next update.
      PinPadInterface.setStatus("");
      switch (what) {
         case 1000: {   // login: the terminals of the merchants
            @SuppressWarnings("unchecked")
            List<RedCLSTerminalData> terminals = (List<RedCLSTerminalData>) result;
            // An empty list counts as a login error and keeps the previous terminal.
            loginError = terminals.isEmpty();
            passwordExpired = false;
            if (!loginError) {
               terminal = terminals.get(0);
               obtainText = "COMERCIO: " + terminal.getNombreComercio() + "\rFUC: " + terminal.getFuc() + "\rTERMINAL: " + terminal.getTerminal();
            } else {
               obtainText = "SIN TERMINALES";
            }
            obtainDone = true;
            break;
         }
         case 1001: {   // login refused
            RedCLSLoginSsmResponse response = (RedCLSLoginSsmResponse) result;
            loginError = true;
            // A null response gives -1. Code 5 sets passwordExpired.
            resultCode = response == null ? -1 : response.getCode();
            passwordExpired = resultCode == CODE_PASSWORD_EXPIRED;
            obtainText = response == null || response.getDesc() == null ? "ERROR EN EL LOGIN" : response.getDesc();
            obtainDone = true;
            break;
         }
         case 999: {
            // Password-change result.
            RedCLSChangePassSsmResponse response = (RedCLSChangePassSsmResponse) result;
            passwordChangeCode = response == null ? -1 : response.getCode();
            passwordChangeText = response == null ? null : response.getDesc();
            // Only code 0 replaces the stored password; a null response counts as -1.
            if (passwordChangeCode == 0) {
               password = newPassword;
            }
            passwordChangeDone = true;
            break;
         }
         case 1003: {
            // Pinpad connection result. Status 0 goes on to the payment. Anything else, null
            // included, drops the manager and stops the sale in state 0, without setting saleDone.
            RedCLSInitPinPadResponse response = (RedCLSInitPinPadResponse) result;
            if (response != null && response.getStatus() == 0) {
               DebugLog.debug(logTag, "PinPad " + response.getResponse());
               pay();
            } else {
               pinPadManager = null;
               statusText = "PINPAD NO ENCONTRADO";
               saleState = 0;
            }
            break;
         }
         case 1004: {
            // Sale result; a null response gives resultCode -1.
            saleResult = (RedCLSOperativeWithCardResponse) result;
            resultCode = status(saleResult);
            if (resultCode == 0) {
               lastSale = saleResult.getTransaction();
            }
            // Set only for an approved sale that requires a signature; setSignatureAccepted clears
            // it.
            signaturePending = resultCode == 0 && saleResult.isSignatureRequired();
            statusText = describeResult(resultCode, getOperationType());
            // State 2 and saleDone are set whether or not the sale was approved; isSaleApproved
            // tells which.
            saleState = 2;
            saleDone = true;
            break;
         }
         case 1006: {
            RedCLSDateQueryResponse response = (RedCLSDateQueryResponse) result;
            // A failed query empties the list, so earlier indexes no longer refer to anything.
            operations = status(response) == 0 ? response.getOperations() : new ArrayList<RedCLSTransactionData>();
            StringBuilder text = new StringBuilder();
            // Each line is a two-digit number followed directly by the type name, then amount and
            // date, ended by '#'. For example, the third operation starts with "03". At most 99
            // lines are written, even when more operations are kept.
            for (int i = 0; i < operations.size() && i < 99; i++) {
               RedCLSTransactionData op = operations.get(i);
               text.append(String.format("%02d", i + 1)).append(op.getNombreTipo()).append(' ').append(op.getImporteTexto())
                     .append(' ').append(op.getFecha()).append('#');
            }
            queryText = text.toString();
            // A successful query with no operations says so, one with operations clears the text,
            // and a failure shows the response's KO message.
            statusText = status(response) == 0 ? (operations.isEmpty() ? "SIN OPERACIONES" : "") : errorText(response);
            queryDone = true;
            break;
         }
         case 1010: {
            // Refund result, stored like a sale's but with no signature step.
            refundResult = (RedCLSRefundResponse) result;
            resultCode = status(refundResult);
            if (resultCode == 0) {
               lastRefund = refundResult.getTransaction();
            }
            statusText = describeResult(resultCode, getOperationType());
            refundDone = true;
            break;
         }
         case 1011: {
            // A null response counts as not sent.
            signatureSent = status((RedCLSSignatureResponse) result) == 0;
            signatureDone = true;
            break;
         }
         default:
            break;
      }
   }

   private static int status(RedCLSManagerResponse response) {
      // Gives -1 for a missing response, so callers only compare with 0.
      return response == null ? -1 : response.getStatus();
   }

   private static String errorText(RedCLSManagerResponse response) {
      // For example, a response with status 7 and no KO message gives "ERROR [7]", and a null
      // response gives "ERROR [-1]".
      return response == null || response.getMsgKO() == null ? "ERROR [" + status(response) + "]" : response.getMsgKO();
   }

   public static String describeResult(int code, int type) {
      // Any type other than the parsed refund constant reads as a sale. For example, code 0 for a
      // sale gives "VENTA AUTORIZADA", and code 12 gives "VENTA DENEGADA [12]".
      String operation = type == Integer.parseInt(RedCLSTransactionData.TIPO_DEVOLUCION) ? "DEVOLUCION" : "VENTA";
      return code == 0 ? operation + " AUTORIZADA" : operation + " DENEGADA [" + code + "]";
   }

   public String getStatusText() {
      return statusText;
   }

   /**
    * Gives the same text as getStatusText.
    */
   public String getStatusMessage() {
      return statusText;
   }

   public String getQueryText() {
      return queryText;
   }

   public RedCLSOperativeWithCardResponse getSaleResult() {
      return saleResult;
   }

   public boolean isSaleApproved() {
      // False while no sale result exists, since a missing response has status -1.
      return status(saleResult) == 0;
   }

   public boolean isRefundApproved() {
      return status(refundResult) == 0;
   }

   public static boolean isFucEmpty() {
      // True before any successful login, or when the terminal has no fuc.
      return terminal == null || terminal.getFuc() == null || terminal.getFuc().length() == 0;
   }

   public static boolean hasError() {
      return loginError;
   }

   public static boolean isPasswordExpired() {
      return passwordExpired;
   }

   public static boolean isObtainDone() {
      return obtainDone;
   }

   public static String getObtainText() {
      return obtainText;
   }

   public static boolean isPasswordChangeDone() {
      return passwordChangeDone;
   }

   public static int getPasswordChangeCode() {
      return passwordChangeCode;
   }

   public static String getPasswordChangeText() {
      return passwordChangeText;
   }

   public static boolean isQueryDone() {
      return queryDone;
   }

   public static boolean isSaleDone() {
      return saleDone;
   }

   public static int getSaleState() {
      return saleState;
   }

   public static boolean isRefundDone() {
      return refundDone;
   }

   public static boolean isSignatureDone() {
      return signatureDone;
   }

   public static boolean isSignatureSent() {
      return signatureSent;
   }

   public static boolean isSignaturePending() {
      return signaturePending;
   }

   public static int getResultCode() {
      return resultCode;
   }

   /** Type of the last sale or refund: 0 sale, 3 refund. */
   public static int getOperationType() {
      return Integer.parseInt(operationType);
   }

   /** Name of the operation at index in the last query ("Venta", "Devolucion"), "" past its end. */
   public static String getOperationName(int index) {
      return index >= 0 && index < operations.size() ? operations.get(index).getNombreTipo() : "";
   }

   /** Host id of the operation at index in the last query, -1 past its end. */
   public static int getOperationType(int index) {
      return index >= 0 && index < operations.size() ? (int) operations.get(index).getId() : -1;
   }

   /** Host id of the last sale made here (its receipt is at hand), -2 when none. */
   public static int getSaleOperationType() {
      return lastSale == null ? -2 : (int) lastSale.getId();
   }

   /** Host id of the last refund made here, -2 when none. */
   public static int getOtherOperationType() {
      return lastRefund == null ? -2 : (int) lastRefund.getId();
   }

   /** Merchant's copy of the last sale's receipt. */
   public static String getLastOperationId() {
      return lastSale == null ? "" : lastSale.getTicket(true);
   }

   /** Customer's copy of the last sale's receipt. */
   public static String getSignatureId() {
      return lastSale == null ? "" : lastSale.getTicket(false);
   }

   /** Details of the last sale (its merchant's receipt). */
   public static String getPinPadModel() {
      return getLastOperationId();
   }

   /** Merchant's copy of the last refund's receipt. */
   public static String getLastCurrency() {
      return lastRefund == null ? "" : lastRefund.getTicket(true);
   }

   /** Customer's copy of the last refund's receipt. */
   public static String getRefundTicketText() {
      return lastRefund == null ? "" : lastRefund.getTicket(false);
   }

   public static boolean isLastOperationDcc() {
      return lastOperationDcc;
   }

   public static void setLastOperationDcc(boolean dcc) {
      lastOperationDcc = dcc;
   }

   public static void setSignatureAccepted(boolean accepted) {
      signatureAccepted = accepted;
      // Either answer ends the wait for a signature.
      signaturePending = false;
   }

   public static void setSignatureBitmap(Bitmap bitmap) {
      signatureBitmap = bitmap;
   }

   public static String getSerialNumber() {
      return serialNumber;
   }

   /** Returns whether the serial number changed. */
   public static boolean setSerialNumber(String serial) {
      // serial must not be null, as equals is called on it. The new value is stored whether or not
      // it changed.
      boolean changed = !serial.equals(serialNumber);
      serialNumber = serial;
      return changed;
   }

   public static int getEnvironment() {
      return environment;
   }

   public static void setEnvironment(int environment) {
      PinPadLorlavan.environment = environment;
      // Stored here and passed on to the library at once.
      RedCLSConfigurationLibrary.setEnvironment(environment);
   }

   /** The merchant user (the "USUARIO" of the pinpad settings). */
   public static String getRefundId() {
      return user;
   }

   public static void setRefundId(String user) {
      // Has the same effect as setUser.
      PinPadLorlavan.user = user;
   }

   public static void setUser(String user) {
      PinPadLorlavan.user = user;
   }

   public static String getPassword() {
      return password;
   }

   public static void setPassword(String password) {
      PinPadLorlavan.password = password;
   }

   public static void setNewPassword(String newPassword) {
      // Read by the next requestChangePassword, and becomes the password when that change
      // succeeds.
      PinPadLorlavan.newPassword = newPassword;
   }
}
