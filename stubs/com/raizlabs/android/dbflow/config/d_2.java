// Stand-in for DBFlow 3.x's DatabaseHolder (obfuscated d_2), which no registry serves. It plays
// the holder DBFlow generates for the app: it defines the app's database and registers its tables.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import ifac.td.taxi.trip.ShiftTable;
import ifac.td.taxi.trip.TripTable;

public class d_2 {
    final c_2 database;

    d_2(Context context) {
        database = new c_2(context, "taxi.db", 1);
        database.put(new ShiftTable(this, database));
        database.put(new TripTable(this, database));
    }
}
