/*
 * Stores account rows in one SQLite table and serves them as a ContentProvider. The columns come
 * from ACCOUNT_FULL_PROJECTION, typed by TEXT_COLUMNS, and the table is built once when the
 * database file is first created. Query, update and delete pass the uri through whereOf and
 * argsOf, which reject unknown uris and narrow an accounts/id uri to that one row; insert accepts
 * only the collection uri. Each write notifies the content resolver, and query registers its
 * cursor for notifications on its uri, so open lists can reload after changes.
 */
package com.briveren.sip.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.briveren.sip.api.SipProfile;

import java.util.Arrays;
import java.util.List;

/**
 * The accounts provider: SipProfile rows in one SQLite table, behind SipProfile.ACCOUNT_URI
 * (all accounts) and SipProfile.ACCOUNT_ID_URI_BASE/id (one account).
 */
public class DBProvider extends ContentProvider {

	/**
	 * Also the column order of the created table: index 0 must stay id, since onCreate declares it
	 * separately as the key and adds the rest after it.
	 */
	public static final String[] ACCOUNT_FULL_PROJECTION = new String[] { "id", "active", "wizard",
			"display_name", "transport", "acc_id", "reg_uri", "proxy", "use_srtp", "use_zrtp", "realm",
			"username", "data", "scheme", "datatype", "publish_enabled", "reg_timeout",
			"reg_delay_before_refresh", "allow_contact_rewrite", "allow_via_rewrite",
			"contact_rewrite_method", "force_contact", "try_clean_registers", "vm_nbr", "mwi_enabled",
			"use_rfc5626", "rfc5626_instance_id", "rfc5626_reg_id", "vid_in_auto_show",
			"vid_out_auto_transmit", "rtp_port", "rtp_bound_addr", "rtp_public_addr", "rtp_enable_qos",
			"rtp_qos_dscp", "sip_stun_use", "media_stun_use", "ice_cfg_use", "ice_cfg_enable",
			"turn_cfg_use", "turn_cfg_enable", "turn_cfg_server", "turn_cfg_user", "turn_cfg_password",
			"ipv6_media_use" };

	/** The columns of ACCOUNT_FULL_PROJECTION that hold text; the others hold numbers. */
	private static final List<String> TEXT_COLUMNS = Arrays.asList("wizard", "display_name", "acc_id", "reg_uri",
			"proxy", "realm", "username", "data", "scheme", "force_contact", "vm_nbr", "rfc5626_instance_id",
			"rfc5626_reg_id", "rtp_bound_addr", "rtp_public_addr", "turn_cfg_server", "turn_cfg_user",
			"turn_cfg_password");
	private static final String DATABASE_NAME = "com.briveren.sip.db";
	private static final String ACCOUNTS_TABLE = "accounts";
	private static final int ACCOUNTS = 1;
	private static final int ACCOUNTS_ID = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// # matches only a numeric segment, so accounts/abc matches neither pattern and whereOf
		// throws for it.
		URI_MATCHER.addURI(SipProfile.AUTHORITY, ACCOUNTS_TABLE, ACCOUNTS);
		URI_MATCHER.addURI(SipProfile.AUTHORITY, ACCOUNTS_TABLE + "/#", ACCOUNTS_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// The helper's onCreate runs only when no database file exists yet, on the first
		// getReadableDatabase or getWritableDatabase call.
		mOpenHelper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				StringBuilder sql = new StringBuilder("CREATE TABLE " + ACCOUNTS_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
				// Skips id, already declared with its key; "wizard" is in TEXT_COLUMNS and becomes
				// "wizard TEXT", while "active" becomes "active INTEGER".
				for (String column : Arrays.copyOfRange(ACCOUNT_FULL_PROJECTION, 1, ACCOUNT_FULL_PROJECTION.length)) {
					sql.append(", ").append(column).append(TEXT_COLUMNS.contains(column) ? " TEXT" : " INTEGER");
				}
				db.execSQL(sql.append(")").toString());
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Projection, selection and sort order pass straight through; whereOf throws
		// IllegalArgumentException for a uri that neither pattern matches.
		Cursor c = mOpenHelper.getReadableDatabase().query(ACCOUNTS_TABLE, projection, whereOf(uri, selection),
				argsOf(uri, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != ACCOUNTS) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		long rowId = mOpenHelper.getWritableDatabase().insert(ACCOUNTS_TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which reaches the caller as null and sends
		// no notification.
		if (rowId < 0) {
			return null;
		}
		Uri accountUri = ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, rowId);
		getContext().getContentResolver().notifyChange(accountUri, null);
		return accountUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(ACCOUNTS_TABLE, values, whereOf(uri, selection),
				argsOf(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(ACCOUNTS_TABLE, whereOf(uri, selection),
				argsOf(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** The selection, narrowed to the one account that an ACCOUNT_ID_URI_BASE/id uri names. */
	private static String whereOf(Uri uri, String selection) {
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			return selection;
		case ACCOUNTS_ID:
			// Accounts/7 with selection "active = ?" gives "(active = ?) AND (id = ?)"; with no
			// selection it is just "id = ?".
			return DatabaseUtils.concatenateWhere(selection, "id = ?");
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	private static String[] argsOf(Uri uri, String[] selectionArgs) {
		if (URI_MATCHER.match(uri) != ACCOUNTS_ID) {
			return selectionArgs;
		}
		// The id goes last so it lines up with the id = ? that whereOf appends: args {"1"} on
		// accounts/7 become {"1", "7"}, and null args become {"7"}.
		return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
	}
}
