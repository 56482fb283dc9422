package com.lordevia.ezcorelib.networking;

/**
 * Receives a status code and body, or that no response came.
 */
public interface EZClientResult {

    void onResponse(int response, String responseText);
    void onNoResponse();
}
