/*
 * Runs each write on the base model first and then repeats it through c_2; because of &&, the c_2
 * call is skipped when the base operation returns false. Reads come only from the provider,
 * filling this object from the first cursor row.
 */
package com.raizlabs.android.dbflow.f.d;

import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.e.b.g;

/**
 * Writes through to the content provider as well as running the base model's own operations.
 */
public abstract class b_2 extends com.raizlabs.android.dbflow.f.b_2 implements d_2 {

    @Override
    public void a(g where, String sort, String... args) {
        Cursor queryCursor = c_2.a(FlowManager.c().getContentResolver(), j(), where, sort, args);
        if (queryCursor != null) {
            if (queryCursor.moveToFirst()) {
                c_().a(queryCursor, this);
            }
            queryCursor.close();
        }
    }

    @Override
    public boolean b() {
        boolean exists = true;
        // g() picks the path: true goes to the i() call, false to the h() call, where a null Uri
        // makes the result false.
        if (g()) {
            exists = super.b() && c_2.b(i(), this) > 0;
        } else {
            exists = super.b() && c_2.a(h(), this) != null;
        }
        return exists;
    }

    @Override
    public boolean c() {
        return super.c() && c_2.c(d_(), this) > 0;
    }

    @Override
    public boolean d() {
        return super.d() && c_2.b(i(), this) > 0;
    }

    @Override
    public long e() {
        // The id comes from the base insert; the c_2 result is not checked.
        long id = super.e();
        c_2.a(h(), this);
        return id;
    }

    @Override
    public void f() {
        a(c_().a(this), "");
    }
}
