/*
 * Opens the multi-device database at schema version 2. It creates both tables from the SQL strings
 * passed in, and when upgrading from version 1 it adds the mdChTitle column with default 0.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MultiDevDBHelper extends SQLiteOpenHelper {
	
	String MainTable;
	String SubTable;
	String CreateMainTableSQL;
	String CreateSubTableSQL;
	public static final int VERSION = 2;
	
	public MultiDevDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public MultiDevDBHelper(Context context, String db_name, String table, String MainCreateSQL, String SubTable, String SubCreateSQL) {
		this(context, db_name, null, VERSION);
		this.MainTable = table;
		this.CreateMainTableSQL = MainCreateSQL;
		this.SubTable = SubTable;
		this.CreateSubTableSQL = SubCreateSQL;
	}

	/**
	 * Depends on the SQL strings set by the six-argument constructor; the four-argument
	 * constructor leaves them null.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CreateMainTableSQL);
		db.execSQL(CreateSubTableSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(newVersion > oldVersion) {
			db.beginTransaction();
			// Only an upgrade from version 1 marks the transaction successful. From any other
			// older version, endTransaction rolls back and the schema stays as it was.
			if(oldVersion == 1){
				String SQL;
				SQL = "ALTER TABLE " + MainTable + " ADD COLUMN " + "mdChTitle" + " integer DEFAULT 0";
				db.execSQL(SQL);
				
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}
		else
			onCreate(db);		
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public synchronized void close() {
		super.close();
	}
}
