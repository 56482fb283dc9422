/*
 * Opens version 1 of the SyncDB database and creates the product–category table when the database
 * is first made.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync.SyncDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the synchronised catalogue's database, creating its tables. */
public class SyncDBHelper extends SQLiteOpenHelper {

	public SyncDBHelper(Context context) {
		super(context, "SyncDB", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ProductosCategoriasDAO.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade runs the same creation statement as onCreate, and no other step.
		onCreate(db);
	}
}
