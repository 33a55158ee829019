package app.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public final class MotionDatabase {
	
	public interface CursorCallback {
		public void callBack(Cursor cursor);
	}

	private static final String MOTION_PKG = "com.brirevan.motion";

	private static final String MOTION_DB_NAME = "motion.db";

	public SQLiteDatabase database = null;

	/**
	 * database stays null if the file is missing or fails to open, so callers must null-check it.
	 */
	public MotionDatabase() {
		// The path is the fixed app-private databases directory of another package.
		String path = String.format("/data/data/%s/databases/%s", MOTION_PKG, MOTION_DB_NAME);
		File dbFile = new File(path);
		if (dbFile.exists()) {
			try {
			database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			} catch(Exception e) {
				e.printStackTrace();
				database = null;
			}
		}
	}

	public MotionDatabase(String path) {
		File dbFile = new File(path);
		if (dbFile.exists()) {
			try {
			database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			} catch(Exception e) {
				e.printStackTrace();
				database = null;
			}
		}
	}
}
