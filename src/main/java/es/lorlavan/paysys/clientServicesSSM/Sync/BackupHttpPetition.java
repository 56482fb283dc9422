/*
 * Sends one request to the backup service on a background thread and gives the raw response body
 * back to a callback on the UI thread. A caller runs ejecutar with an operation flag, a request
 * object and a callback. doInBackground then casts the request to the DTO type that matches the
 * flag, turns its inner payload into JSON with Gson, wraps that text with generateJSON and posts
 * it over HTTPS as the "datoEntrada" parameter. A 200 reply is read into a ByteBuffer, and its
 * first Set-Cookie header is stored through BackupCommonUtils. On every failure path the result
 * stays null and a BackupException with a numeric code is kept in a field that onPostExecute reads
 * to choose what to deliver.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.os.AsyncTask;

import com.google.gson.Gson;

import es.lorlavan.paysys.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.paysys.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSHttpPetition;
import es.lorlavan.paysys.clientServicesSSM.RedCLSClientServicesSSMUtils;
import es.lorlavan.paysys.clientServicesSSM.RedCLSGenericLibraryData;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * The AsyncTask takes one RedCLSGenericLibraryData as input, reports no progress and produces the
 * response body as a ByteBuffer.
 */
public class BackupHttpPetition extends AsyncTask<RedCLSGenericLibraryData,Void, ByteBuffer> {
	public final static String TAG = "BackupHttpPetition";
	
	
    /**
     * Set by ejecutar and called once from onPostExecute.
     */
    private ReturnBackupHttpPetition returnInterface;
    /**
     * Chosen by ejecutar and read in doInBackground to pick the DTO cast and URL. A value that
     * matches none of the constants below reaches the default branch, sends nothing and ends with
     * the "Response from server = null" error.
     */
    private int gFlag;
    /**
     * Written on the background thread and read on the UI thread after it finishes. ejecutar
     * resets it to null so that only an error from this run makes onPostExecute report failure.
     */
    private BackupException gException;


    /**
     * Operation codes accepted as gFlag, from 5 to 12. Each one selects a DTO class and a URL
     * getter in the switch of doInBackground.
     */
    public final static int CONSULTA_PRODUCTOS=5;
    public final static int GESTION_PRODUCTOS=6;
    public final static int CONSULTA_CATEGORIAS=7;
    public final static int GESTION_CATEGORIAS=8;
    public final static int ALTA_VENTA=9;
    public final static int CONSULTA_VENTA=10;
    public final static int CONSULTA_IVA=11;
    public final static int CONSULTA_UNIDADES_MEDIDA = 12;

    /**
     * From the shown paths, exactly one argument is non-null: the body on success, the exception
     * on any failure.
     */
    public interface ReturnBackupHttpPetition{
        void withBlock(ByteBuffer byteBuffer, BackupException e);
    }
    

    @Override
    protected ByteBuffer doInBackground(RedCLSGenericLibraryData ... params)  {
    	// Stays null on every error path, so the callback never gets partial data.
    	ByteBuffer resultado = null;
    	
    	
        HttpResponse response = null; 
        RedCLSGestionProductosDTO aRedCLSGestionProductosDTO;
        RedCLSConsultaProductosDTO aRedCLSConsultaProductosDTO;
        RedCLSGestionCategoriasDTO aRedCLSGestionCategoriasDTO;
        RedCLSConsultaCategoriasDTO aRedCLSConsultaCategoriasDTO;
        RedCLSAltaVentaDTO aRedCLSAltaVentaDTO;
        RedCLSConsultaVentasDTO aRedCLSConsultaVentasDTO;
        RedCLSConsultaIvaDTO aRedCLSConsultaIvaDTO;
        RedCLSConsultaUnidadesMedidasDTO aRedCLSConsultaUnidadesMedidasDTO;

        String datoEntrada;

        Log.i(TAG, "doInBackground::" + gFlag);

        // parseamos objetos a JSON
        Gson updater = new Gson();

        // Every case follows the same steps: cast params[0], which must be the DTO type for the
        // flag or the ClassCastException ends up in the generic catch as code 1008. It then sets
        // the static context of RedCLSMerchantConfigurationManager before sending and calls
        // generateJSON twice, once for the log and once for the request.
        try {
            switch (gFlag) {
                case GESTION_PRODUCTOS:
                    aRedCLSGestionProductosDTO = (RedCLSGestionProductosDTO)params[0];
                    RedCLSMerchantConfigurationManager.context = aRedCLSGestionProductosDTO.getContext();
                    datoEntrada = updater.toJson(aRedCLSGestionProductosDTO.getGestionProductosDTO());
                    Log.i(TAG, "GESTION_PRODUCTOS::" + datoEntrada);
                    Log.i(TAG, "GESTION_PRODUCTOS::" + aRedCLSGestionProductosDTO.generateJSON(datoEntrada));
                    response = RedCLSHttpPetition.sendHttps(aRedCLSGestionProductosDTO.getContext(), RedCLSClientServicesSSMUtils.dameURLGestionProductos(), null, "datoEntrada", aRedCLSGestionProductosDTO.generateJSON(datoEntrada), null );
                    break;

                case CONSULTA_PRODUCTOS:
                    aRedCLSConsultaProductosDTO = (RedCLSConsultaProductosDTO)params[0];
                    RedCLSMerchantConfigurationManager.context = aRedCLSConsultaProductosDTO.getContext();
                    datoEntrada = updater.toJson(aRedCLSConsultaProductosDTO.getConsultaProductosDTO());
                    Log.i(TAG, "CONSULTA_PRODUCTOS::" + datoEntrada);
                    Log.i(TAG, "CONSULTA_PRODUCTOS::" + aRedCLSConsultaProductosDTO.generateJSON(datoEntrada));
                    response = RedCLSHttpPetition.sendHttps(aRedCLSConsultaProductosDTO.getContext(), RedCLSClientServicesSSMUtils.dameURLConsultaProductos(), null, "datoEntrada", aRedCLSConsultaProductosDTO.generateJSON(datoEntrada), null );
                    break;

                case GESTION_CATEGORIAS:
                    aRedCLSGestionCategoriasDTO = (RedCLSGestionCategoriasDTO)params[0];
                    RedCLSMerchantConfigurationManager.context = aRedCLSGestionCategoriasDTO.getContext();
                    datoEntrada = updater.toJson(aRedCLSGestionCategoriasDTO.getGestionCategoriasDTO());
                    Log.i(TAG, "GESTION_CATEGORIAS::" + datoEntrada);
                    Log.i(TAG, "GESTION_CATEGORIAS::" + aRedCLSGestionCategoriasDTO.generateJSON(datoEntrada));
                    response = RedCLSHttpPetition.sendHttps(aRedCLSGestionCategoriasDTO.getContext(), RedCLSClientServicesSSMUtils.dameURLGestionCategorias(), null,  "datoEntrada", aRedCLSGestionCategoriasDTO.generateJSON(datoEntrada), null);
                    break;

                case CONSULTA_CATEGORIAS:
                    aRedCLSConsultaCategoriasDTO = (RedCLSConsultaCategoriasDTO)params[0];
                    RedCLSMerchantConfigurationManager.context = aRedCLSConsultaCategoriasDTO.getContext();
                    datoEntrada = updater.toJson(aRedCLSConsultaCategoriasDTO.getConsultaCategoriaDTO());
                    Log.i(TAG, "CONSULTA_CATEGORIAS::" + datoEntrada);
                    Log.i(TAG, "CONSULTA_CATEGORIAS::" + aRedCLSConsultaCategoriasDTO.generateJSON(datoEntrada));
                    response = RedCLSHttpPetition.sendHttps(aRedCLSConsultaCategoriasDTO.getContext(), RedCLSClientServicesSSMUtils.dameURLConsultaCategorias(), null,  "datoEntrada", aRedCLSConsultaCategoriasDTO.generateJSON(datoEntrada), null);
                    break;

                case ALTA_VENTA:
                    aRedCLSAltaVentaDTO = (RedCLSAltaVentaDTO)params[0];
                    RedCLSMerchantConfigurationManager.context = aRedCLSAltaVentaDTO.getContext();
                    datoEntrada = updater.toJson(aRedCLSAltaVentaDTO.getAltaVentaDTO());
                    Log.i(TAG, "ALTA_VENTA::" + datoEntrada);
                    Log.i(TAG, "ALTA_VENTA::" + aRedCLSAltaVentaDTO.generateJSON(datoEntrada));
                    response = RedCLSHttpPetition.sendHttps(aRedCLSAltaVentaDTO.getContext(), RedCLSClientServicesSSMUtils.dameURLAltaVenta(), null,  "datoEntrada", aRedCLSAltaVentaDTO.generateJSON(datoEntrada), null);
                    break;

                case CONSULTA_VENTA:
                    aRedCLSConsultaVentasDTO = (RedCLSConsultaVentasDTO)params[0];
                    RedCLSMerchantConfigurationManager.context = aRedCLSConsultaVentasDTO.getContext();
                    datoEntrada = updater.toJson(aRedCLSConsultaVentasDTO.getConsultaVentasDTO());
                    Log.i(TAG, "CONSULTA_VENTA::" + datoEntrada);
                    Log.i(TAG, "CONSULTA_VENTA::" + aRedCLSConsultaVentasDTO.generateJSON(datoEntrada));
                    response = RedCLSHttpPetition.sendHttps(aRedCLSConsultaVentasDTO.getContext(), RedCLSClientServicesSSMUtils.dameURLConsultaVenta(), null, "datoEntrada", aRedCLSConsultaVentasDTO.generateJSON(datoEntrada), null);
                    break;
                    
                case CONSULTA_IVA:
                    aRedCLSConsultaIvaDTO = (RedCLSConsultaIvaDTO)params[0];
                    RedCLSMerchantConfigurationManager.context = aRedCLSConsultaIvaDTO.getContext();
                    datoEntrada = updater.toJson(aRedCLSConsultaIvaDTO.getConsultaIvaDTO());
                    Log.i(TAG, "CONSULTA_IVA::" + datoEntrada);
                    Log.i(TAG, "CONSULTA_IVA::" + aRedCLSConsultaIvaDTO.generateJSON(datoEntrada));
                    response = RedCLSHttpPetition.sendHttps(aRedCLSConsultaIvaDTO.getContext(), RedCLSClientServicesSSMUtils.dameURLConsultaIva(), null, "datoEntrada", aRedCLSConsultaIvaDTO.generateJSON(datoEntrada), null);
                    break;
                    // Same pattern as the cases above, only indented differently.
                    case CONSULTA_UNIDADES_MEDIDA:
                        aRedCLSConsultaUnidadesMedidasDTO = (RedCLSConsultaUnidadesMedidasDTO)params[0];
                        RedCLSMerchantConfigurationManager.context = aRedCLSConsultaUnidadesMedidasDTO.getContext();
                        datoEntrada = updater.toJson(aRedCLSConsultaUnidadesMedidasDTO.getConsultaUnidadesMedida());
                        Log.i(TAG, "CONSULTA_UNIDADES_MEDIDA::" + datoEntrada);
                        Log.i(TAG, "CONSULTA_UNIDADES_MEDIDA::" + aRedCLSConsultaUnidadesMedidasDTO.generateJSON(datoEntrada));
                        response = RedCLSHttpPetition.sendHttps(aRedCLSConsultaUnidadesMedidasDTO.getContext(), RedCLSClientServicesSSMUtils.dameURLConsultaUdsMedida(), null, "datoEntrada", aRedCLSConsultaUnidadesMedidasDTO.generateJSON(datoEntrada), null);
                    break;

                // No request is sent, so response stays null and the null-response error below is
                // recorded.
                default:
                    break;
            }
        }
        catch(RedCLSServerInaccesibleException e){
            // Each caught exception maps to a code: 1010 with the inaccessible-server message,
            // 1004 with the no-connection message, and 1008 for anything else with that
            // exception's message appended.
            Log.i(TAG, "doInBackground::RedCLSServerInaccesibleException");
        	gException = new BackupException("ERROR: Inaccesible server", 1010);
        	return resultado;
        }
        catch (RedCLSNoConnectionException e) {
            Log.i(TAG, "doInBackground::RedCLSNoConnectionException");
        	gException = new BackupException("ERROR: No Connection", 1004);
        	return resultado;
		}
    	catch (Exception e) {
            Log.i(TAG, "doInBackground::Exception");
            gException = new BackupException("ERROR: " +e.getMessage(), 1008);
            return resultado;
        }

        // Cookie storage and the status check run only when a response object exists, even if its
        // status is not 200.
        if (response != null){

            //Guardar cookie de sesión, si la hubiere
            Header[] headers = response.getAllHeaders();
			// Only the first Set-Cookie header is stored, because the break stops the loop. The
			// name is compared with equals, so a header spelled with other letter case is not
			// matched.
			for (Header h : headers) {
                if( h.getName().equals("Set-Cookie") ) {
                    BackupCommonUtils.setSession(h.getValue());
					break;
				}
			}

            // Only 200 counts as success. Other 2xx codes such as 204 go to the error branch.
            int statusCode = response.getStatusLine().getStatusCode();

            if( statusCode == HttpStatus.SC_OK) {
                Log.i(TAG, "doInBackground::response.getStatusLine().getStatusCode() == 200");
                try {
                    // Copies the entity stream in chunks of up to 1024 bytes until read returns
                    // -1. A 2500-byte body, for example, is read as 1024, 1024 and 452 bytes. wrap
                    // then exposes the whole array with position 0 and limit equal to its length.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    InputStream is = response.getEntity().getContent();
                    int nLeidos;
                    while ((nLeidos = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, nLeidos);
                    }
                    resultado = ByteBuffer.wrap(baos.toByteArray());
                } catch (IOException e) {
                	// A read failure here gets the same message and code 1008 as a missing
                	// response, so the two cannot be told apart by the callback.
                	gException = new BackupException("Response from server = null", 1008);
                }
            } else{
                Log.i(TAG, "doInBackground::response.getStatusLine().getStatusCode() <> 200");
                // Puts the status in the message; a 404 gives "HTTP:statusLine:statusCode=404"
                // with code 1008.
                gException = new BackupException("HTTP:statusLine:statusCode="+statusCode, 1008);
            }
        }else{
            Log.i(TAG, "doInBackground::response == null");
        	gException = new BackupException("Response from server = null", 1008);
        }

        return resultado;
    }
    
    /**
     * Entry point for callers. The fields must be set before execute, because doInBackground reads
     * gFlag and onPostExecute uses returnInterface. An AsyncTask instance can execute only once,
     * so each request needs a new BackupHttpPetition.
     */
    public void ejecutar(int flag, RedCLSGenericLibraryData params, ReturnBackupHttpPetition withInterface){
    	
    	gFlag = flag;
    	returnInterface = withInterface;
    	gException = null;
    	this.execute(params);
    }
    

    @Override
    protected void onPostExecute(ByteBuffer result) {
		if( null != gException ){
			returnInterface.withBlock(null, gException );
		}
		else{
			returnInterface.withBlock(result, null );
		}
    }

}
