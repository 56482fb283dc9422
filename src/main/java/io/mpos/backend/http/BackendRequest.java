/*
 * Builds asynchronous HTTP calls on one OkHttpClient shared by all requests and turns each reply
 * into exactly one callback outcome. Subclasses pick the base address through a settings prefix
 * and provider mode, set a path, and call sendGet, sendPost or sendForm. All three go through
 * send, which applies getHeaders, so a subclass that overrides getHeaders adds its headers to
 * every call. A reply is read as text and then either mapped to the requested type with the
 * backend object mapper or handed on raw when no type is given. A network failure, a non-2xx
 * status and a body that cannot be parsed each end in onError, each with its own error type.
 */
package io.mpos.backend.http;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import io.mpos.errors.ErrorType;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.processors.payworks.services.response.BackendObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One asynchronous call to a server of the SDK. The base address for the provider mode is the setting (system property)
 * {@code <settingPrefix>.<MODE>}, e.g. {@code io.mpos.backend.TEST=http://127.0.0.1:8080/}; the request adds its path.
 * JSON bodies are written and read with Jackson; a reply that is not 2xx ends in {@link ResponseCallback#onError}.
 */
public abstract class BackendRequest {

    /**
     * Shared by every request, so OkHttp pools connections and threads across all of them.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One mapper per request, used both to write POST bodies and to read replies.
     */
    private final ObjectMapper objectMapper = new BackendObjectMapper();
    private final String settingPrefix;
    protected final DeviceInformation deviceInformation;
    protected final ProviderMode providerMode;
    /**
     * Raw type: onResponse receives whatever send produced, either a mapped object or the body
     * string.
     */
    protected ResponseCallback callback;
    protected String path;

    protected BackendRequest(String settingPrefix, DeviceInformation deviceInformation, ResponseCallback callback, ProviderMode providerMode) {
        this.settingPrefix = settingPrefix;
        this.deviceInformation = deviceInformation;
        this.callback = callback;
        this.providerMode = providerMode;
    }

    public abstract void execute();

    public abstract String getUrl();

    protected String getBaseUrl() {
        // E.g. prefix io.mpos.backend with mode TEST reads the system property
        // io.mpos.backend.TEST; if that property is not set, the result is null.
        return System.getProperty(settingPrefix + "." + providerMode.name());
    }

    protected void setPath(String path) {
        this.path = path;
    }

    protected ObjectMapper getObjectMapper() {
        return objectMapper;
    }

    protected String getUserAgent() {
        // Has the form mpos-sdk/<sdk version> (<operating system> <os version>).
        return "mpos-sdk/" + deviceInformation.getSdkInformation().getVersion() + " (" + deviceInformation.getOperatingSystem() + " " + deviceInformation.getVersion() + ")";
    }

    protected Map<String, String> getHeaders() {
        // A new map is built on each call, so a subclass can add entries to the result of
        // super.getHeaders() without affecting other requests.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("User-Agent", getUserAgent());
        return headers;
    }

    protected void sendGet(String url, Class<?> responseType) {
        send(new Request.Builder().url(url).get(), responseType);
    }

    protected void sendPost(String url, Object payload, Class<?> responseType) {
        String body;
        try {
            // A null payload is sent as an empty body, still with the JSON media type.
            body = payload == null ? "" : objectMapper.writeValueAsString(payload);
        } catch (IOException e) {
            // If serialization fails, the error is reported through the callback and nothing is
            // sent.
            callback.onError(this, new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "cannot write request: " + e.getMessage()));
            return;
        }
        send(new Request.Builder().url(url).post(RequestBody.create(JSON, body)), responseType);
    }

    /**
     * Posts the parameters as a form; the callback gets the reply body as it is.
     */
    protected void sendForm(String url, Map<String, String> parameters) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            form.add(parameter.getKey(), parameter.getValue());
        }
        // No response type is given, so the callback receives the reply body string unchanged.
        send(new Request.Builder().url(url).post(form.build()), null);
    }

    private void send(Request.Builder builder, final Class<?> responseType) {
        // header() replaces any earlier value of the same name, so each header name appears once.
        for (Map.Entry<String, String> header : getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        final Request request = builder.build();
        Log.t("BackendRequest", request.method() + " " + request.urlString());
        // enqueue returns at once; the callback below runs later on one of the client's threads,
        // not on the caller's.
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                // Reached for I/O failures such as no connection or a timeout, which are reported
                // as SERVER_UNAVAILABLE with the exception message.
                callback.onError(BackendRequest.this, new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, e.getMessage()));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read in full before the status check so that error reports can
                // include it; the body stream can be read only once.
                String body = response.body().string();
                if (!response.isSuccessful()) {
                    // E.g. 401 or 403 give SERVER_AUTHENTICATION_FAILED, while 404 or 500 give
                    // SERVER_ERROR with developer info such as "500 <body>".
                    ErrorType type = response.code() == 401 || response.code() == 403 ? ErrorType.SERVER_AUTHENTICATION_FAILED : ErrorType.SERVER_ERROR;
                    callback.onError(BackendRequest.this, new DefaultMposError(type, response.code() + " " + body));
                    return;
                }
                Object result = body;
                if (responseType != null) {
                    try {
                        // When a type is given, the JSON body must map onto it; if it does not,
                        // the raw body is reported as SERVER_INVALID_RESPONSE.
                        result = objectMapper.readValue(body, responseType);
                    } catch (IOException e) {
                        callback.onError(BackendRequest.this, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Could not parse server response: " + body));
                        return;
                    }
                }
                // Reached only for a 2xx reply that was read and, when a type was requested,
                // mapped.
                callback.onResponse(BackendRequest.this, result);
            }
        });
    }
}
