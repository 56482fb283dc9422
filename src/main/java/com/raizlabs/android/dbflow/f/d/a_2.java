/*
 * Runs each model operation against a content provider through c_2, picking the target Uri from
 * the d_2 getters. Reads fill this object from the first cursor row via c_(); writes report true
 * only for a result above zero or a non-null Uri.
 */
package com.raizlabs.android.dbflow.f.d;

import android.database.Cursor;
import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.e.b.g;

/**
 * Model whose operations go through the content provider only.
 */
public abstract class a_2 extends com.raizlabs.android.dbflow.f.b_2 implements d_2 {

    @Override
    public void a(g where, String sort, String... args) {
        // A null cursor or one with no rows leaves the fields unchanged; any non-null cursor is
        // closed.
        Cursor queryCursor = c_2.a(FlowManager.c().getContentResolver(), j(), where, sort, args);
        if(queryCursor != null) {
            if(queryCursor.moveToFirst()) {
                c_().a(queryCursor, this);
            }
            queryCursor.close();
        }
    }

    @Override
    public boolean b() {
        boolean exists = true;
        int updated = c_2.b(i(), this);
        // A zero result from the i() call falls back to the h() call, and only a null Uri from
        // that makes the save false.
        if(updated == 0) {
            Uri outLoc = c_2.a(h(), this);
            if(outLoc == null) {
                exists = false;
            }
        } else {
            exists = updated > 0;
        }
        return exists;
    }

    @Override
    public boolean c() {
        int updated = c_2.c(d_(), this);
        return updated > 0;
    }

    @Override
    public boolean d() {
        int updated = c_2.b(i(), this);
        return updated > 0;
    }

    @Override
    public long e() {
        c_2.a(h(), this);
        // The Uri from c_2 is dropped, so the returned id is always 0.
        return 0;
    }

    @Override
    public void f() {
        a(c_().a(this), "");
    }

    @Override
    public boolean g() {
        boolean exists = false;
        Cursor queryCursor = c_2.a(FlowManager.c().getContentResolver(), j(), c_().a(this), "");
        if(queryCursor != null && queryCursor.getCount() > 0) {
            exists = true;
        }
        if(queryCursor != null) {
            queryCursor.close();
        }
        return exists;
    }
}
