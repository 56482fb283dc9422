/*
 * Runs one HTTPS request on an AsyncTask background thread and hands an HttpResult to the
 * subclass's onResult on the main thread. sendRequest catches network and SSL failures and records
 * them as flags on the result. A response with an error status still yields its code, with null
 * data. An AsyncTask runs only once, so each request needs a new instance.
 */
package com.lordevia.ezcorelib.networking;

import android.os.AsyncTask;

import com.lordevia.ezcorelib.logging.EZLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public abstract class RestClient extends AsyncTask<Void, Void, RestClient.HttpResult> {

    /**
     * A result with neither flag set holds a real status code; when a flag is set, code stays at
     * the default 0 and data is null.
     */
    protected class HttpResult{
        int code;
        String data;
        boolean timeout = false;
        boolean sslException = false;
    }

    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String GET = "GET";
    public static final String DELETE = "DELETE";

    /**
     * Milliseconds: 10 s to wait for data once connected, 15 s to open the connection.
     */
    private static final int READ_TIMEOUT = 10000;
    private static final int CONNECTION_TIMEOUT = 15000;

    private String mUrlLink;
    private Map<String, String> mProperties;
    private String mParams;
    private String mRequestType;

    protected RestClient(String requestType, String urlLink, String params, Map<String, String> properties){
        this.mRequestType = requestType;
        this.mUrlLink = urlLink;
        this.mParams = params;
        this.mProperties = properties;
    }

    abstract void onResult(HttpResult result);

    @Override
    protected HttpResult doInBackground(Void... arg0) {
        return sendRequest(mRequestType, mUrlLink, mParams, mProperties);
    }

    @Override
    protected void onPostExecute(HttpResult data) {
        // AsyncTask calls this on the main thread, so onResult implementations may touch UI state.
        onResult(data);
    }

    protected HttpResult sendRequest(String requestType, String urlLink, String params, Map<String, String> properties){
        EZLog.d("Send:" + requestType + "\n " + urlLink);
        InputStream is = null;
        OutputStream os = null;
        HttpsURLConnection connection = null;
        HttpResult httpResult = new HttpResult();

        try{
            URL url = new URL(urlLink);
            connection = (HttpsURLConnection) url.openConnection();

            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/json");

            // A request type not matched here keeps HttpURLConnection's default method, GET.
            if (POST.equals(requestType)) {
                connection.setRequestMethod(POST);
                // setDoOutput must be set before getOutputStream can be used to send the body.
                connection.setDoOutput(true);

            }else if (PUT.equals(requestType)){
                connection.setRequestMethod(PUT);
                connection.setDoOutput(true);

            }else if (GET.equals(requestType)){
                connection.setRequestMethod(GET);

            }else if (DELETE.equals(requestType)){
                connection.setRequestMethod(DELETE);
            }

            //Sets the general request properties for a URLConnection
            for (String key : properties.keySet()){
                // Entries with a null key or value are skipped, such as the null Authorization
                // header produced for an unknown authentication type.
                if ((key != null)&&(properties.get(key) != null))
                connection.setRequestProperty(key, properties.get(key));
            }

            connection.connect();

            if (params != null) {
                os = connection.getOutputStream();

                if (os != null) {
                    os.write(params.getBytes());
                }
            }

            httpResult.code = connection.getResponseCode();
            EZLog.d("Response code:" + httpResult.code);
            // The error body is only logged, never stored in the result.
            InputStream errorStream = connection.getErrorStream();
            if (errorStream != null) EZLog.d("Response error:" + NetworkUtils.convertStreamToString(errorStream));

            // For error statuses getInputStream throws, which leaves data null while code still
            // holds the status.
            try {
                is = connection.getInputStream();
                httpResult.data = NetworkUtils.convertStreamToString(is);
                EZLog.d("Response data received");
            } catch (IOException e) {
                //Responses without readable body return only the response code
            }

        }catch(SSLException e){
            // SSLException is an IOException, so this clause must come before the general one to
            // be reached.
            EZLog.d("SSL exception:" + e.toString());
            httpResult.sslException = true;
        }catch (IOException e) {
            //Any other connection failure is reported as timeout
            EZLog.d("Respponse timeout:" + e.toString());
            httpResult.timeout = true;
        }finally {

            // Each stream is closed in its own try before disconnect, so one failing close does
            // not stop the others.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    EZLog.d(e.toString());
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    EZLog.d(e.toString());
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        return httpResult;
    }

}
