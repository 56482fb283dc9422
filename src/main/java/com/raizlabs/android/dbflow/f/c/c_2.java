package com.raizlabs.android.dbflow.f.c;

import com.raizlabs.android.dbflow.f.b.f;

/**
 * Callback pair that receives a model.
 */
public interface c_2 {

    /**
     * Implementations get the model reference itself, so changes to it reach the caller.
     */
    public void a(f model);

    public void b(f model);

}
