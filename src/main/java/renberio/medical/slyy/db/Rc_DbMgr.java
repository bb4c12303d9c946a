/*
 * Keeps one shared SQLite handle to nec.db in the parent of the app's files directory. getInstance
 * first copies the database out of the raw resource, overwriting that path, then opens it
 * read-write. execute and query run raw SQL on the shared handle, and close clears both static
 * fields so the next getInstance copies and opens afresh.
 */
package renberio.medical.slyy.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import renberio.medical.slyy.R;

public class Rc_DbMgr {
	private static Rc_DbMgr db;
	private static SQLiteDatabase _db;
	private static final String DB_NAME = "/nec.db";
	private static Context ctx;

	/**
	 * The context is replaced on every call, but copying and opening happen only while no instance
	 * exists.
	 */
	public static Rc_DbMgr getInstance(Context ctx) {
		Rc_DbMgr.ctx = ctx;
		if (db == null) {
			initDbFile();
			db = new Rc_DbMgr(ctx.getFilesDir().getParent() + DB_NAME);
		}
		return db;
	}

	/**
	 * Returns 0 on success and -1 when execSQL throws.
	 */
	public int execute(String sql) {
		try {
			_db.execSQL(sql);
		} catch (Exception e) {
			return -1;
		}
		return 0;
	}

	/**
	 * Returns null when rawQuery throws.
	 */
	public Cursor query(String sql) {
		Cursor result;
		try {
			result = _db.rawQuery(sql, null);
		} catch (Exception e) {
			return null;
		}
		return result;
	}

	public void close() {
		_db.close();
		_db = null;
		db = null;
	}

	private Rc_DbMgr(String path) {
		if (_db == null) {
			try {
				_db = SQLiteDatabase.openDatabase(path, null,
						SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
			}
		}
	}

	// Copies the bundled database from res/raw into the app data directory.
	private static void initDbFile() {
		final String fullName = ctx.getFilesDir().getParent() + DB_NAME;
		File file = new File(fullName);

				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdir();
				}

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(fullName);
				} catch (FileNotFoundException e) {
					return;
				}

				InputStream is = ctx.getResources().openRawResource(R.raw.nec);
				byte[] buffer = new byte[8 * 1024];
				int count = 0;
				try {
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
						fos.flush();
					}
					is.close();
					fos.close();
				} catch (IOException e) {
				}
	}
}
