// Stand-in for DBFlow 3.x's IProperty (obfuscated e.b.a.f), which no registry serves.
package com.raizlabs.android.dbflow.e.b.a;

public interface f {
}
