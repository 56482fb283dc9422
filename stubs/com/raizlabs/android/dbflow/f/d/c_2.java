// Stand-in for DBFlow 3.x's ContentUtils (obfuscated f.d.c_2), which no registry serves: a model's
// row through a content provider, with the where values as selection arguments.
package com.raizlabs.android.dbflow.f.d;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.e.b.g;
import com.raizlabs.android.dbflow.f.b_2;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    /** query */
    public static Cursor a(ContentResolver resolver, Uri uri, g where, String orderBy, String... columns) {
        List<String> args = new ArrayList<>();
        // Unlike DBFlow's ContentUtils, which puts the condition values into the selection text
        // and passes null selection arguments, this stub sends the values as selection arguments.
        String selection = where.getQuery(args);
        return resolver.query(uri, columns.length == 0 ? null : columns, selection, args.toArray(new String[0]), orderBy);
    }

    /** insert */
    public static Uri a(Uri uri, b_2 model) {
        ContentValues values = new ContentValues();
        model.c_().b(values, model);
        return FlowManager.c().getContentResolver().insert(uri, values);
    }

    /** update */
    public static int b(Uri uri, b_2 model) {
        ContentValues values = new ContentValues();
        model.c_().a(values, model);
        List<String> args = new ArrayList<>();
        String where = model.c_().a(model).getQuery(args);
        return FlowManager.c().getContentResolver().update(uri, values, where, args.toArray(new String[0]));
    }

    /** delete */
    public static int c(Uri uri, b_2 model) {
        List<String> args = new ArrayList<>();
        String where = model.c_().a(model).getQuery(args);
        return FlowManager.c().getContentResolver().delete(uri, where, args.toArray(new String[0]));
    }
}
