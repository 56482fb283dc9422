/*
 * Stores one text value per pair of integers (reg, cam) in a single SQLite table, through one
 * process-wide helper instance. getInstance creates that instance once, and its constructor opens
 * the database, which runs onCreate the first time to build the table. getCampo2 reads a value and
 * setCampo2 updates or inserts one, both through the shared database field. Every SQLite error is
 * logged through DebugLog and swallowed, so callers see "" or no write rather than an exception.
 */
package com.td.taxi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CamposDatabase extends SQLiteOpenHelper 
{
	/**
	 * Values repeat across these constants (CODE_7 and CODE_20 are both 10, CODE_14 and CODE_57
	 * are both 0), so a number cannot be mapped back to a single name.
	 */
	public static final int CODE_0 = 14;
	public static final int CODE_1 = 15;
	public static final int CODE_2 = 16;
	public static final int CODE_3 = 17;
	public static final int CODE_4 = 18;
	public static final int CODE_5 = 19;
	public static final int CODE_6 = 20;
	public static final int CODE_7 = 10;
	public static final int CODE_8 = 13;
	public static final int CODE_9 = 32;
	public static final int CODE_10 = 33;
	public static final int CODE_11 = 78;
	public static final int CODE_12 = 130;
	public static final int CODE_13 = 131;
	public static final int CODE_14 = 0;
	public static final int CODE_15 = 4;
	public static final int CODE_16 = 6;
	public static final int CODE_17 = 7;
	public static final int CODE_18 = 8;
	public static final int CODE_19 = 9;
	public static final int CODE_20 = 10;
	public static final int CODE_21 = 11;
	public static final int CODE_22 = 12;
	public static final int CODE_23 = 16;
	public static final int CODE_24 = 17;
	public static final int CODE_25 = 18;
	public static final int CODE_26 = 2;
	public static final int CODE_27 = 22;
	public static final int CODE_28 = 23;
	public static final int CODE_29 = 24;
	public static final int CODE_30 = 25;
	public static final int CODE_31 = 26;
	public static final int CODE_32 = 27;
	public static final int CODE_33 = 28;
	public static final int CODE_34 = 29;
	public static final int CODE_35 = 30;
	public static final int CODE_36 = 1;
	public static final int CODE_37 = 2;
	public static final int CODE_38 = 3;
	public static final int CODE_39 = 4;
	public static final int CODE_40 = 5;
	public static final int CODE_41 = 8;
	public static final int CODE_42 = 9;
	public static final int CODE_43 = 10;
	public static final int CODE_44 = 11;
	public static final int CODE_45 = 12;
	public static final int CODE_46 = 13;
	public static final int CODE_47 = 14;
	public static final int CODE_48 = 15;
	public static final int CODE_49 = 17;
	public static final int CODE_50 = 52;
	public static final int CODE_51 = 53;
	public static final int CODE_52 = 54;
	public static final int CODE_53 = 19;
	public static final int CODE_54 = 20;
	public static final int CODE_55 = 21;
	public static final int CODE_56 = 22;
	public static final int CODE_57 = 0;
	public static final int CODE_58 = 1;
	public static final int CODE_59 = 2;
	public static final int CODE_60 = 3;
	public static final int CODE_61 = 4;
	public static final int CODE_62 = 5;
	public static final int CODE_63 = 6;
	public static final int CODE_64 = 7;
	public static final int CODE_65 = 8;
	public static final int CODE_66 = 9;
	public static final int CODE_67 = 10;
	public static final int CODE_68 = 11;
	public static final int CODE_69 = 12;
	public static final int CODE_70 = 13;
	public static final int CODE_71 = 14;
	public static final int CODE_72 = 15;
	public static final int CODE_73 = 16;
	public static final int CODE_74 = 17;
	public static final int CODE_75 = 18;
	public static final int CODE_76 = 19;
	public static final int CODE_77 = 20;
	public static final int CODE_78 = 21;
	public static final int CODE_79 = 4;
	public static final int CODE_80 = 22;
	public static final int CODE_81 = 23;
	public static final int CODE_82 = 24;
	public static final int CODE_83 = 25;
	public static final int CODE_84 = 26;
	public static final int CODE_85 = 27;
	public static final int CODE_86 = 28;
	public static final int CODE_87 = 29;
	public static final int CODE_88 = 30;
	public static final int CODE_89 = 31;
	public static final int CODE_90 = 32;
	public static final int CODE_91 = 33;
	public static final int CODE_92 = 34;
	public static final int CODE_93 = 0;
	public static final int CODE_94 = 2;
	public static final int CODE_95 = 4;
	public static final int CODE_96 = 7;
	public static final int CODE_97 = 8;
	public static final int CODE_98 = 0;
	public static final int CODE_99 = 1;
	public static final int CODE_100 = 2;
	public static final int CODE_101 = 3;
	public static final int CODE_102 = 4;
	public static final int CODE_103 = 0;
	public static final int CODE_104 = 2;
	public static final int CODE_105 = 4;
	public static final int CODE_106 = 69;
	public static final int CODE_107 = 70;
	public static final int CODE_108 = 71;
	public static final int CODE_109 = 72;
	public static final int CODE_110 = 0;
	public static final int CODE_111 = 1;
	public static final int CODE_112 = 2;
	public static final int CODE_113 = 3;
	public static final int CODE_114 = 4;
	public static final int CODE_115 = 5;
	public static final int CODE_116 = 6;
	public static final int CODE_117 = 7;
	public static final int CODE_118 = 8;
	public static final int CODE_119 = 9;
	public static final int CODE_120 = 10;
	public static final int CODE_121 = 11;
	public static final int CODE_122 = 12;
	public static final int CODE_123 = 13;
	public static final int CODE_124 = 14;
	public static final int CODE_125 = 15;
	public static final int CODE_126 = 16;
	public static final int CODE_127 = 17;
	public static final int CODE_128 = 18;
	public static final int CODE_129 = 19;
	public static final int CODE_130 = 20;
	public static final int CODE_131 = 21;
	public static final int CODE_132 = 5;
	public static final int CODE_133 = 7;
	public static final int CODE_134 = 8;
	public static final int CODE_135 = 12;
	public static final int CODE_136 = 87;
	public static final int CODE_137 = 88;
	public static final int CODE_138 = 89;
	public static final int CODE_139 = 90;
	public static final int CODE_140 = 91;
	public static final int CODE_141 = 92;
	public static final int CODE_142 = 93;
	public static final int CODE_143 = 94;
	public static final int CODE_144 = 144;
	public static final int CODE_145 = 145;
	public static final int CODE_146 = 146;
	public static final int CODE_147 = 147;
	public static final int CODE_148 = 148;
	public static final int CODE_149 = 152;
	public static final int CODE_150 = 153;
	public static final int CODE_151 = 154;
	public static final int CODE_152 = 155;
	public static final int CODE_153 = 156;
	public static final int CODE_154 = 157;
	public static final int CODE_155 = 158;
	public static final int CODE_156 = 159;
	public static final int CODE_157 = 245;
	public static final int CODE_158 = 246;
	public static final int CODE_159 = 247;
	public static final int CODE_160 = 249;
	public static final int CODE_161 = 250;
	public static final int CODE_162 = 6;
	public static final int CODE_163 = 7;
	public static final int CODE_164 = 9;
	public static final int CODE_165 = 10;
	public static final int CODE_166 = 12;
	public static final int CODE_167 = 28;
	public static final int CODE_168 = 86;
	public static final int CODE_169 = 87;
	public static final int CODE_170 = 88;
	public static final int CODE_171 = 0;
	public static final int CODE_172 = 1;
	public static final int CODE_173 = 2;
	public static final int CODE_174 = 3;
	public static final int CODE_175 = 4;
	public static final int CODE_176 = 5;
	public static final int CODE_177 = 6;
	public static final int CODE_178 = 7;
	public static final int CODE_179 = 8;
	public static final int CODE_180 = 9;
	public static final int CODE_181 = 10;
	public static final int CODE_182 = 11;
	public static final int CODE_183 = 12;
	public static final int CODE_184 = 13;


	/**
	 * Raising DB_VERSION above the version stored in an existing file makes the helper call
	 * onUpgrade on the next open.
	 */
	private static final int DB_VERSION = 2;
	private static final String DB_NAME = "td";

	private static final String COLUMN_REG = "reg";
	private static final String COLUMN_CAM = "cam";
	private static final String COLUMN_VAL = "val";

	/**
	 * onCreate uses this name to create the table and it also serves as the log tag, while the
	 * queries use CAMPOS_TABLE_NAME, so the two strings must stay equal.
	 */
	private static String tableName = "campos";
	private static final String CAMPOS_TABLE_NAME = "campos";
	
	/**
	 * Opened once in the constructor and shared by every read and write; it stays null if opening
	 * failed, and then getCampo2 returns "" and setCampo2 does nothing.
	 */
	private SQLiteDatabase database = null;
	
	private static CamposDatabase instance;
	/**
	 * synchronized so that two threads cannot each build a helper; only the first caller's context
	 * is used, and later calls ignore their argument.
	 */
	public static synchronized CamposDatabase getInstance(Context context) 
	{
	    // Use the application context, which will ensure that you 
	    // don't accidentally leak an Activity's context.
	    if (instance == null) 
	    {
	      instance = new CamposDatabase(context.getApplicationContext());
	    }
	    return instance;
	}

	private CamposDatabase(Context context) 
	{
    	super(context, DB_NAME, null, DB_VERSION);
    	try
    	{
    		// On Android this normally returns a database that can also be written, which is why
    		// setCampo2 writes through the same handle; on a first open, onCreate runs inside this
    		// call.
    		database = getReadableDatabase();
    	}
    	catch (SQLiteException e)
    	{
    		DebugLog.error(tableName, "SQLiteException in campos()"+e.getMessage());
    	}
	}	
	
	/**
	 * Builds a query for the pair and returns the val column of the first matching row, so
	 * getCampo2(3, 5) reads "where reg=3 and cam=5"; it returns "" when nothing matches, when the
	 * database is not open, or when the query throws.
	 */
	public String getCampo2(int reg, int cam)
	{
		String result="";
		
		if (database != null)
		{
			try
			{
	    		Cursor cursor = database.rawQuery("select "+COLUMN_VAL+" from "+CAMPOS_TABLE_NAME+" where "+COLUMN_REG+"="+reg+" and "+COLUMN_CAM+"="+cam, null);
	    		if (cursor != null)
	    		{
	    			// If several rows share the pair, only the one the cursor reaches first is
	    			// read.
	    			if (cursor.getCount()>0) 
	    			{
	    				cursor.moveToFirst();
	    				result = cursor.getString(0);
	    			}
	    			cursor.close ();
	    		}
			}
			catch (Exception e)
			{
				DebugLog.error(tableName, "Exception in getCampo()"+e.getMessage());
			}
		}
		
		return result;
	}

	/**
	 * Works as an upsert: it reads the current value for the pair and updates only when the new
	 * value differs, and it inserts a new row when no row matches.
	 */
	public void setCampo2(int reg, int cam, String value)
	{
		if (database != null)
		{
			try
			{
				Cursor cursor = database.rawQuery("select "+COLUMN_VAL+" from "+CAMPOS_TABLE_NAME+" where "+COLUMN_REG+"="+reg+" and "+COLUMN_CAM+"="+cam, null);
				if (cursor != null && cursor.getCount()>0)
				{
					cursor.moveToFirst();
					String current = cursor.getString(0);
					// The cursor is closed before the update, and the else branch closes it as
					// well, so no path leaves it open.
					cursor.close();
					// A null value throws here, inside the try block, so the error is logged and
					// nothing is stored.
					if (!value.equals(current))
					{
						ContentValues values = new ContentValues();
						values.put(COLUMN_REG, reg);
						values.put(COLUMN_CAM, cam);
						values.put(COLUMN_VAL, value);
						// The where clause matches every row with this pair, so duplicates are all
						// rewritten; reg and cam are written back with the same numbers.
						database.update(CAMPOS_TABLE_NAME, values, COLUMN_REG+"="+reg+" and "+COLUMN_CAM+"="+cam, null);
					}
				}
				else
				{
					if (cursor != null)
					{
						cursor.close();
					}
					ContentValues values = new ContentValues();
					values.put(COLUMN_REG, reg);
					values.put(COLUMN_CAM, cam);
					values.put(COLUMN_VAL, value);
					// COLUMN_REG is the null-column hack, which only matters for empty
					// ContentValues; here all three columns are always put.
					database.insert(CAMPOS_TABLE_NAME, COLUMN_REG, values);
				}
			}
			catch (Exception e)
			{
				DebugLog.error(tableName, "Exception in setCampo()"+e.getMessage());
			}
		}		
	}	

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		try
		{
	    	db.execSQL("create table "+tableName+" ("+ BaseColumns._ID + " integer primary key autoincrement, " + COLUMN_REG + " integer, " + COLUMN_CAM + " integer, " + COLUMN_VAL + " text);");
	    	database = db;
		}
		catch (SQLiteException e)
		{
			DebugLog.error(tableName, "SQLiteException in onCreate()"+e.getMessage());
		}		
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{
	}
}
