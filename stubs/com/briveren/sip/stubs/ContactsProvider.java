package com.briveren.sip.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * Stand-in for the phone's own contacts provider (authority "com.android.contacts"), which is
 * absent under Robolectric: in-memory SQLite tables of contacts and their phone numbers, behind
 * Contacts.CONTENT_URI, Contacts.CONTENT_FILTER_URI/text (display names containing the text) and
 * Phone.CONTENT_URI. A contact's has_phone_number follows whether it has phone rows. For the tests
 * and the start only.
 */
public class ContactsProvider extends ContentProvider {

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
						+ " contact_status TEXT, contact_presence INTEGER, photo_id INTEGER, lookup TEXT)");
				db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " data1 TEXT, data2 INTEGER)");
				db.execSQL("CREATE VIEW contacts_view AS SELECT contacts.*, EXISTS (SELECT 1 FROM phones"
						+ " WHERE contact_id = contacts._id) AS has_phone_number FROM contacts");
				db.execSQL("CREATE VIEW phones_view AS SELECT phones.*, display_name FROM phones"
						+ " JOIN contacts ON contacts._id = contact_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = "contacts_view";
		if (uri.getPath().startsWith(Phone.CONTENT_URI.getPath())) {
			table = "phones_view";
		} else if (uri.getPath().startsWith(Contacts.CONTENT_FILTER_URI.getPath() + "/")) {
			selection = DatabaseUtils.concatenateWhere(selection, "display_name LIKE ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
					new String[] { "%" + uri.getLastPathSegment() + "%" });
		}
		Cursor c = mOpenHelper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null,
				sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return c;
	}

	/** Contacts.CONTENT_URI takes a contact, Phone.CONTENT_URI one of its numbers. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		boolean phone = uri.equals(Phone.CONTENT_URI);
		long id = mOpenHelper.getWritableDatabase().insert(phone ? "phones" : "contacts", null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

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
