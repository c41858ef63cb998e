/*
 * Keeps multi-device groups in an SQLite database with two tables. The main table holds a group
 * id, a title and a 0/1 show-channel-title flag. The sub table holds rows tied to a group through
 * the same mdId column, each with a sub id, uuid, channel number and audio flag. The constructor
 * builds the CREATE statements and hands them to MultiDevDBHelper. Callers read groups with
 * QueryMain, then fill each group's children with QuerySub, and group deletes and renumbering
 * touch both tables.
 */
package push.lite.pelmetra.com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import push.lite.pelmetra.com.TypeDefine.LL;

public class MultiDevDB {	
	
	String db_name = "EagleEyes";
	String mainTable = "MultiDevMainTable";
	String subTable = "MultiDevSubTable";

	String M_ID = "mdId";
	String M_TITLE = "mdTitle";
	String M_CH_TITLE = "mdChTitle";
	
	String S_ID = "subId";
	String S_UUID = "uuid";
	String S_CH = "chNo";
	String S_AUDIO = "audioEn";	
	
	SQLiteDatabase db;
	
	public MultiDevDB(Context context) {
		String MAIN_CREATE_SQL = "create table " + mainTable + "(" + M_ID
				+ " INTEGER PRIMARY KEY NOT NULL," + M_TITLE + " VARCHAR,"
				+ M_CH_TITLE + " INT)";
		
		// The sub table reuses M_ID as its group column. That is why ChangeMainId, DelMain and
		// DelSub can match sub rows with the same mdId condition used for main rows.
		String SUB_CREATE_SQL = "create table " + subTable + "(" + M_ID
				+ " INT NOT NULL," + S_ID + " INT NOT NULL," + S_UUID
				+ " VARCHAR," + S_CH + " INT," + S_AUDIO + " INT)";

		MultiDevDBHelper dbHelper = new MultiDevDBHelper(context, db_name,
				mainTable, MAIN_CREATE_SQL, subTable, SUB_CREATE_SQL);
		db = dbHelper.getReadableDatabase();
	}

	private void LOG(LL ll, String msg) {
		PelmetraLib.LOG(ll, "MultiDevDB", msg);
	}
	
	public void AddMain(int id, String Title, int isDisplayCh) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(M_ID, id);
		contentValues.put(M_TITLE, Title);
		contentValues.put(M_CH_TITLE, isDisplayCh);
		db.insert(mainTable, null, contentValues);
	}

	public void AddSub(int main_id, int sub_id, String uuid, int ch_no, int audio_en) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(M_ID, main_id);
		contentValues.put(S_ID, sub_id);
		contentValues.put(S_UUID, uuid);
		contentValues.put(S_CH, ch_no);
		contentValues.put(S_AUDIO, audio_en);
		db.insert(subTable, null, contentValues);
	}

	public void UpdateMain(int id, String Title, int isDisplayCh) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(M_TITLE, Title);
		contentValues.put(M_CH_TITLE, isDisplayCh);
		db.update(mainTable, contentValues, M_ID + "=" + id, null);
	}
	
	/**
	 * One ContentValues holding the new mdId is applied to both tables, so the group row and all
	 * its children move to the new id together.
	 */
	public void ChangeMainId(int old_id, int id) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(M_ID, id);
		db.update(mainTable, contentValues, M_ID + "=" + old_id, null);
		db.update(subTable, contentValues, M_ID + "=" + old_id, null);
	}
	
	public void ChangeSubUUID(String old_uuid, String uuid) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(S_UUID, uuid);
		db.update(subTable, contentValues, S_UUID + "=?",
				new String[] { old_uuid });
	}

	public void DelSubUUID(String uuid) {
		db.delete(subTable, S_UUID + "=?", new String[] { uuid });
	}
	
	public void DelAllCloud() {
		// Removes every sub row whose uuid contains a hyphen, whatever group it belongs to.
		db.delete(subTable, S_UUID + " like '%-%'", null);
	}

	public void DelMain(int id) {
		db.delete(mainTable, M_ID + "=" + id, null);
		db.delete(subTable, M_ID + "=" + id, null);
	}

	public void DelSub(int main_id) {
		db.delete(subTable, M_ID + "=" + main_id, null);
	}

	/**
	 * Returns null rather than an empty array when the main table has no rows. Rows come in
	 * ascending id order, and only a stored flag of exactly 1 reads as true.
	 */
	public MultiDevItemOO[] QueryMain() {
		String[] cols = { M_ID, M_TITLE, M_CH_TITLE };
		Cursor cursor = db.query(mainTable, cols, null, null, null, null, M_ID
				+ " ASC");
		int rows_num = cursor.getCount();
		LOG(LL.D, "QueryMain() rows_num = " + rows_num);
		MultiDevItemOO moo[] = null;
		if (rows_num != 0) {
			moo = new MultiDevItemOO[rows_num];
			cursor.moveToFirst();
			for (int i = 0; i < rows_num; i++) {
				moo[i] = new MultiDevItemOO();
				moo[i].id = cursor.getInt(0);
				moo[i].Title = cursor.getString(1);
				moo[i].IsDisplayChTitle = (cursor.getInt(2) == 1) ? true : false;
				LOG(LL.D, "QueryMain() moo[" + i + "] = " + moo[i].Title + ", id=" + moo[i].id + ", chTitle=" + moo[i].IsDisplayChTitle);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return moo;
	}

	/**
	 * Fills the given object in place and returns that same object. When no rows match, childNo
	 * and MDO are left unchanged, so a reused object keeps its earlier children.
	 */
	public MultiDevItemOO QuerySub(MultiDevItemOO moo) {
		String[] cols = { S_ID, S_UUID, S_CH, S_AUDIO };
		Cursor cursor = db.query(subTable, cols, M_ID + " = ?",
				new String[] { Integer.toString(moo.id) }, null, null, S_ID
						+ " ASC");
		int rows_num = cursor.getCount();
		LOG(LL.D, "QuerySub(" + moo.id + ") sub rows_num = " + rows_num);
		if (rows_num != 0) {
			moo.childNo = rows_num;
			moo.MDO = new MultiDevOO[rows_num];
			cursor.moveToFirst();
			for (int i = 0; i < rows_num; i++) {
				moo.MDO[i] = new MultiDevOO();
				moo.MDO[i].subId = cursor.getInt(0);
				moo.MDO[i].uuid = cursor.getString(1);
				moo.MDO[i].chNo = cursor.getInt(2);
				moo.MDO[i].AudioEn = (cursor.getInt(3) == 1) ? true : false;
				LOG(LL.D, "s[" + i + "].uuid = " + moo.MDO[i].uuid);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return moo;
	}

	public synchronized void closeDB() {
		db.close();
	}
}
