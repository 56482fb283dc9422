/*
 * Declares the provider-backed model contract: a where/sort query, a reload and four target Uris.
 */
package com.raizlabs.android.dbflow.f.d;

import android.net.Uri;

import com.raizlabs.android.dbflow.e.b.g;

public interface d_2 {

    public void a(g where, String sort, String... args);

    Uri i();

    Uri h();

    Uri j();

    Uri d_();

    public void f();

}
