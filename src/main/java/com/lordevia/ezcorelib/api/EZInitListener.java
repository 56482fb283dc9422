/*
 * Callback for initialization outcome: success, or failure with an integer code.
 */
package com.lordevia.ezcorelib.api;

public interface EZInitListener {
    void OnSuccessfulInit();
    void OnFailedInit(int errorcode);
}
