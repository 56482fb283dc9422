package com.raizlabs.android.dbflow.f.c;

import android.content.ContentValues;

/**
 * Callback pair that receives a {@link android.content.ContentValues} object.
 */
public interface a_2 {

    /**
     * Implementations get the caller's own values object, so changes made here are visible to the
     * caller.
     */
    void a(ContentValues values);

    void b(ContentValues values);

}
