package ifac.td.taxi.payment.lorlavan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.td.taxi.DebugLog;

import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSDeferPaymentData;
import es.lorlavan.paysys.Operative.RedCLSPinPadInterface;
import es.lorlavan.paysys.Utils.Log;

import ifac.td.taxi.view.activity.TDActivity;

import java.util.Locale;

/**
 * Callback target for the Lorlavan PinPad library. The connection flags and the status are static,
 * so every instance shares them; only the context belongs to each instance.
 */
public class PinPadInterface implements RedCLSPinPadInterface {

   private static String logTag = "PinPad";

   private static boolean connected = false;  // indica si ha recibido el mensaje de conexión realizada
   private static boolean paired = false;    // indica si se ha emparejado o no
   private static String status = "";    // ultimo mensaje informativo
   private static boolean linked = false;
   private static boolean initialized = false;
   private Context context = null;

   public static void setStatus(String status) {
      PinPadInterface.status = status;
   }

   public static void setConnected(boolean connected) {
      PinPadInterface.connected = connected;
   }

   public static boolean isConnected() {
      return PinPadInterface.connected;
   }

   /**
    * Posts to the main looper so the library may call this from any thread. The context is read
    * when the toast runs; if it is null then, the message is dropped.
    */
   private void showToast(final String msg) {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
         @Override
         public void run() {
            if (context != null) {
               Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
         }
      });
   }

   public static void setPaired(boolean paired) {
      PinPadInterface.paired = paired;
   }

   public static boolean isPaired() {
      return PinPadInterface.paired;
   }

   public static String getStatus() {
      return PinPadInterface.status;
   }

   public static void setLinked(boolean linked) {
      PinPadInterface.linked = linked;
   }
   public static void setInitialized(boolean initialized) {
      PinPadInterface.initialized = initialized;
   }

   public static boolean isLinked() {
      return PinPadInterface.linked;
   }
   public static boolean isInitialized(){return PinPadInterface.initialized;}

   public void setContext(Context context) {
      this.context = context;
   }

   // indica el estado de la operación en curso, esto es un mensaje informativo
   @Override
   public void actualizacionEstadoOperacion(String str) {
      setStatus(str);
      if (true) DebugLog.debug(logTag,"actualizacionEstadoOperacion() "+str);
   }

   // indica que la librería se ha conectado correctamente al datafono
   @Override
   public void conexionPinPadRealizada() {
      // Marks the pinpad initialized, connected and linked; paired is left as it was. Also turns
      // on the library's debug logging.
      setInitialized(true);
      if (true) DebugLog.debug(logTag,"conexionPinPadRealizada()");
      setConnected(true);
      setLinked(true);
      Log.setLogDebug(true);
      showToast("Conexión PinPad Realizada");
   }

   @Override
   public Context getContext() {
      return this.context;
   }

   // indica que no se ha encontrado el pinpad inalámbrico
   @Override
   public void pinPadNoEncontrado() {
      // Clears all four flags, paired included, so callers see no usable pinpad.
      setInitialized(false);
      if (true) DebugLog.debug(logTag,"pinPadBluetoothNoEncontrado()");
      showToast("PinPad Bluetooth No Encontrado");
      setConnected(false);
      setLinked(false);
      setPaired(false);
   }

   // muestra la propuesta de DCC (Dynamic Currency Conversion) y espera a que se seleccione
   // la moneda de pago; devuelve el código de la moneda seleccionada
   @Override
   public String seleccionMonedaPagoDCC(RedCLSDccSelectionData arg0) {
      if (true) DebugLog.debug(logTag,"seleccionMonedaPagoDCC()");

      String args0 = arg0.getOriginalAmount();
      String args1 = arg0.getOriginalCurrency();
		double amountF = arg0.getCurrencyChangeAmount();
      // Locale.US keeps a dot as the decimal separator on any device locale, so 12.5 becomes
      // "12.50". The minimum width of 4 never pads, since any two-decimal value already has at
      // least four characters.
      String args2 = String.format(Locale.US, "%4.2f", amountF);
      String args3 = arg0.getCurrencyChangeCode();
      String args4 = arg0.getCurrencyChangeName();
      String args5 = arg0.getCurrencyChangeSymbol();
      String args6 = arg0.getPercentageCommission();
      String args7 = arg0.getCurrencyRateWithCommission();
      String args8 = arg0.getCurrencyRateWithOutCommission();
      String args9 = arg0.getNameEntTermAct();

      if (true) DebugLog.debug(logTag,"arg0="+args0);
      if (true) DebugLog.debug(logTag,"arg1="+args1);
      if (true) DebugLog.debug(logTag,"arg2="+args2);
      if (true) DebugLog.debug(logTag,"arg3="+args3);
      if (true) DebugLog.debug(logTag,"arg4="+args4);
      if (true) DebugLog.debug(logTag,"arg5="+args5);
      if (true) DebugLog.debug(logTag,"arg6="+args6);
      if (true) DebugLog.debug(logTag,"arg7="+args7);
      if (true) DebugLog.debug(logTag,"arg8="+args8);
      if (true) DebugLog.debug(logTag,"arg9="+args9);

      // Hands all ten values of the offer to TDActivity before waiting for the choice.
      TDActivity.setConfig(args0,args1,args2,args3,args4,
                   args5,args6,args7,args8,args9);
      String retVal = "";
      // esperamos a que el usuario seleccione la moneda
      while( retVal.length() <= 0 ){
         retVal = TDActivity.getCurrencyCode();
      }

      // Only choosing the converted currency (args3) sets the DCC flag; any other code leaves the
      // flag as it was.
      if (retVal.equals(args3)){
         PinPadLorlavan.setLastOperationDcc(true);
      }
      return  retVal;

   }

	@Override
	public String selectionDeferPayment(RedCLSDeferPaymentData redCLSDeferPaymentData) {
		if (true) DebugLog.debug(logTag,"selectionDeferPayment()");
		return null;
	}
}
