package com.obmeza.birthdaywisher;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's database: birthdays, their reminders and the shipped wishes. The wishes are read from
 * assets/birthday_msg.txt, one "category<TAB>message" a line, when the database is first made.
 */
public class DB extends SQLiteOpenHelper {

	private final Context context;

	public DB(Context context) {
		// This is version 1. On existing installs a higher number runs onUpgrade instead of
		// onCreate, so the wishes are loaded only when the database is first made.
		super(context, "birthdaywisher.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table birthday (userid integer primary key autoincrement, name text,"
				+ " date text, email text, phone text, fb_id text, image text, reminder integer default 0)");
		// Reminder rows carry the birthday's userid in id, which is how deleting a birthday finds
		// its reminder.
		db.execSQL("create table reminder (id integer, name text, time integer)");
		db.execSQL("create table birthday_msg (category text, message text)");
		// A failed read is rethrown unchecked. The throw ends onCreate, so the next open tries
		// again instead of leaving the wishes table empty.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("birthday_msg.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The limit of 2 splits only at the first tab, so tabs inside a message stay in
				// parts[1].
				String[] parts = line.split("\t", 2);
				ContentValues values = new ContentValues();
				values.put("category", parts[0]);
				values.put("message", parts[1]);
				db.insert("birthday_msg", null, values);
			}
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Makes the database and its tables if they are not there yet. */
	public void createDataBase() throws IOException {
		// Opening for writing is what runs onCreate on first use.
		getWritableDatabase();
	}

	public SQLiteDatabase openDataBase() {
		return getWritableDatabase();
	}
}
