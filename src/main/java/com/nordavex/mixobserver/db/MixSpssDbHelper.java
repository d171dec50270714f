/*
 * Stores analytics JSON strings in SQLite until they are sent. onCreate makes four identical
 * tables. insert appends a row, select copies a table into an in-memory cursor in id order, and
 * delete removes rows by exact text. Each call holds one static lock and closes the helper before
 * leaving, so a returned cursor never depends on an open database.
 */
package com.nordavex.mixobserver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The analytics payloads kept until they are sent: one table each for "view", "download",
 * "spssoffline" and "mcispss", a row being (_id, json). Rows come back in the order they were
 * stored. The analytics code reaches it from several threads, so each call opens, works and closes
 * under one lock.
 */
public class MixSpssDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mixspss.db";
	private static final String[] TABLES = { "view", "download", "spssoffline", "mcispss" };
	/**
	 * Static, so every helper instance in the process shares it.
	 */
	private static final Object LOCK = new Object();

	public MixSpssDbHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			// Table names are quoted because "view" is an SQL keyword.
			db.execSQL("CREATE TABLE \"" + table + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(String table, String json) {
		synchronized (LOCK) {
			try {
				ContentValues values = new ContentValues();
				values.put("json", json);
				// The table name is quoted as in onCreate; close in finally runs even when the
				// insert throws.
				getWritableDatabase().insert("\"" + table + "\"", null, values);
			} finally {
				close();
			}
		}
	}

	/** The table's rows, oldest first: column 0 the row id, column 1 the JSON text. */
	public Cursor select(String table) {
		synchronized (LOCK) {
			// The rows are copied into a MatrixCursor so they stay readable after the close below.
			MatrixCursor rows = new MatrixCursor(new String[] { "_id", "json" });
			try {
				Cursor cur = getReadableDatabase().rawQuery("SELECT _id, json FROM \"" + table + "\" ORDER BY _id", null);
				while (cur.moveToNext()) {
					rows.addRow(new Object[] { cur.getLong(0), cur.getString(1) });
				}
				cur.close();
			} finally {
				close();
			}
			return rows;
		}
	}

	/** Deletes the rows of the table that hold exactly this JSON text. */
	public void delete(String table, String json) {
		synchronized (LOCK) {
			try {
				// Matching by text removes every duplicate of the payload at once: two stored
				// copies of the same view event both go.
				getWritableDatabase().delete("\"" + table + "\"", "json = ?", new String[] { json });
			} finally {
				close();
			}
		}
	}
}
