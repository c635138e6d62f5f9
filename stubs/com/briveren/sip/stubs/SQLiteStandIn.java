package com.briveren.sip.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Base of the stand-ins for the phone's own providers: an in-memory SQLite database made by the
 * given statements. For the tests and the start only.
 */
abstract class SQLiteStandIn extends ContentProvider {

	private final String[] mSchema;
	private SQLiteOpenHelper mOpenHelper;

	SQLiteStandIn(String... schema) {
		mSchema = schema;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String statement : mSchema) {
					db.execSQL(statement);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	SQLiteDatabase db() {
		return mOpenHelper.getWritableDatabase();
	}

	/**
	 * Unless a subclass overrides them, delete and update throw, where the real providers support
	 * both; getType always gives null.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
