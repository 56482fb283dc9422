/*
 * Base activity that records the application context when created and keeps EZRestClient told
 * which activity is in the foreground. Each activity extending it passes itself to
 * EZRestClient.setCurrentActivity in onResume and calls clearCurrentActivity in onPause, so the
 * client is given this activity only between those two calls.
 */
package com.lordevia.ezcorelib.patterns;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.app.AppCompatActivity;

import com.lordevia.ezcorelib.logging.EZLog;
import com.lordevia.ezcorelib.networking.EZRestClient;

public class BaseActivity extends AppCompatActivity {
    /**
     * Holds the application context, not the activity itself. It is set in both onCreate overloads
     * and stays null until one of them has run.
     */
    protected Context mAppContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAppContext = getApplicationContext();
        EZLog.d("Context:" + mAppContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        mAppContext = getApplicationContext();
        EZLog.d("Context:" + mAppContext);
    }

    @Override
    protected void onPause() {
        // Cleared before calling super, so the reset happens at the very start of pausing.
        EZRestClient.clearCurrentActivity();

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        EZRestClient.setCurrentActivity(this);
    }
}
