/*
 * Pairs an integer error code with an Android Intent, both fixed at construction and exposed only
 * through getters.
 */
package com.lordevia.ezcorelib.api;

import android.content.Intent;

public class EZIntent {

    private Intent mIntent;
    private int mError;

    public EZIntent(int error, Intent intent){
        mIntent = intent;
        mError = error;
    }
    public int getError(){
        return mError;
    }

    public Intent getIntent(){
        return mIntent;
    }
}
