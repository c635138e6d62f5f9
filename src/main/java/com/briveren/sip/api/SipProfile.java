/*
 * Holds one account's settings as public fields and moves them between the accounts provider and
 * memory: the Cursor constructor reads a row, getDbContentValues builds one to write, and
 * getProfileFromDbId loads one by id. Reading and writing use the same column names, so a new
 * setting needs a field, a line in both the constructor and getDbContentValues, and a column in
 * DBProvider's projection. The private get helpers let a query ask for only some columns: any
 * column missing from the cursor leaves its field at the default, so callers must not treat such
 * fields as stored values.
 */
package com.briveren.sip.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * One SIP account as stored by the accounts provider. Every field is a column of the same name,
 * except proxies, which is kept joined in the column "proxy".
 */
public class SipProfile {

	public static final String AUTHORITY = "com.briveren.sip.db";
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/accounts/");
	/**
	 * A proxy must not contain this character, since reading splits on it: {"a", "b|c"} would come
	 * back as three entries.
	 */
	private static final String PROXIES_SEPARATOR = "|";

	/** -1 while the profile is not stored. */
	public long id = -1L;
	/** getAccount and getLastAccount only look at active accounts, so a new one is active. */
	public boolean active = true;
	public String wizard;
	public String display_name;
	public int transport;
	public String acc_id;
	public String reg_uri;
	public String[] proxies;
	public int use_srtp;
	public int use_zrtp;
	public String realm;
	public String username;
	public String data;
	public String scheme;
	public int datatype;
	public int publish_enabled;
	public int reg_timeout;
	public int reg_delay_before_refresh;
	public boolean allow_contact_rewrite;
	public boolean allow_via_rewrite;
	public int contact_rewrite_method;
	public String force_contact;
	public int try_clean_registers;
	public String vm_nbr;
	public boolean mwi_enabled;
	public boolean use_rfc5626;
	public String rfc5626_instance_id;
	public String rfc5626_reg_id;
	public int vid_in_auto_show;
	public int vid_out_auto_transmit;
	public int rtp_port;
	public String rtp_bound_addr;
	public String rtp_public_addr;
	public int rtp_enable_qos;
	public int rtp_qos_dscp;
	public int sip_stun_use;
	public int media_stun_use;
	public int ice_cfg_use;
	public int ice_cfg_enable;
	public int turn_cfg_use;
	public int turn_cfg_enable;
	public String turn_cfg_server;
	public String turn_cfg_user;
	public String turn_cfg_password;
	public int ipv6_media_use;

	public SipProfile() {
	}

	/**
	 * Reads the columns that the cursor holds; the others keep their defaults.
	 */
	public SipProfile(Cursor c) {
		// Each line passes the field's current value as the default, so the initialisers above
		// decide what an absent column gives; a cursor with only id and active leaves wizard null
		// and transport 0.
		id = getLong(c, "id", id);
		active = getBoolean(c, "active", active);
		wizard = getString(c, "wizard", wizard);
		display_name = getString(c, "display_name", display_name);
		transport = getInt(c, "transport", transport);
		acc_id = getString(c, "acc_id", acc_id);
		reg_uri = getString(c, "reg_uri", reg_uri);
		// Read with a null default rather than proxies, so a missing column and a NULL value both
		// leave proxies null.
		String proxy = getString(c, "proxy", null);
		if (proxy != null) {
			// TextUtils.split takes a regular expression, where a bare | would match the empty
			// string; the backslash makes it literal, so "a|b" gives {"a", "b"}, and an empty
			// string gives an empty array.
			proxies = TextUtils.split(proxy, "\\" + PROXIES_SEPARATOR);
		}
		use_srtp = getInt(c, "use_srtp", use_srtp);
		use_zrtp = getInt(c, "use_zrtp", use_zrtp);
		realm = getString(c, "realm", realm);
		username = getString(c, "username", username);
		data = getString(c, "data", data);
		scheme = getString(c, "scheme", scheme);
		datatype = getInt(c, "datatype", datatype);
		publish_enabled = getInt(c, "publish_enabled", publish_enabled);
		reg_timeout = getInt(c, "reg_timeout", reg_timeout);
		reg_delay_before_refresh = getInt(c, "reg_delay_before_refresh", reg_delay_before_refresh);
		allow_contact_rewrite = getBoolean(c, "allow_contact_rewrite", allow_contact_rewrite);
		allow_via_rewrite = getBoolean(c, "allow_via_rewrite", allow_via_rewrite);
		contact_rewrite_method = getInt(c, "contact_rewrite_method", contact_rewrite_method);
		force_contact = getString(c, "force_contact", force_contact);
		try_clean_registers = getInt(c, "try_clean_registers", try_clean_registers);
		vm_nbr = getString(c, "vm_nbr", vm_nbr);
		mwi_enabled = getBoolean(c, "mwi_enabled", mwi_enabled);
		use_rfc5626 = getBoolean(c, "use_rfc5626", use_rfc5626);
		rfc5626_instance_id = getString(c, "rfc5626_instance_id", rfc5626_instance_id);
		rfc5626_reg_id = getString(c, "rfc5626_reg_id", rfc5626_reg_id);
		vid_in_auto_show = getInt(c, "vid_in_auto_show", vid_in_auto_show);
		vid_out_auto_transmit = getInt(c, "vid_out_auto_transmit", vid_out_auto_transmit);
		rtp_port = getInt(c, "rtp_port", rtp_port);
		rtp_bound_addr = getString(c, "rtp_bound_addr", rtp_bound_addr);
		rtp_public_addr = getString(c, "rtp_public_addr", rtp_public_addr);
		rtp_enable_qos = getInt(c, "rtp_enable_qos", rtp_enable_qos);
		rtp_qos_dscp = getInt(c, "rtp_qos_dscp", rtp_qos_dscp);
		sip_stun_use = getInt(c, "sip_stun_use", sip_stun_use);
		media_stun_use = getInt(c, "media_stun_use", media_stun_use);
		ice_cfg_use = getInt(c, "ice_cfg_use", ice_cfg_use);
		ice_cfg_enable = getInt(c, "ice_cfg_enable", ice_cfg_enable);
		turn_cfg_use = getInt(c, "turn_cfg_use", turn_cfg_use);
		turn_cfg_enable = getInt(c, "turn_cfg_enable", turn_cfg_enable);
		turn_cfg_server = getString(c, "turn_cfg_server", turn_cfg_server);
		turn_cfg_user = getString(c, "turn_cfg_user", turn_cfg_user);
		turn_cfg_password = getString(c, "turn_cfg_password", turn_cfg_password);
		ipv6_media_use = getInt(c, "ipv6_media_use", ipv6_media_use);
	}

	/**
	 * The row to store. An unsaved profile (id -1) has no id, so that an insert gets a new one.
	 */
	public ContentValues getDbContentValues() {
		ContentValues cv = new ContentValues();
		// Leaving id out of a new row lets the AUTOINCREMENT key pick one; for a stored profile it
		// is put back unchanged, so an update by id writes the same key.
		if (id != -1L) {
			cv.put("id", id);
		}
		// Booleans go in as Boolean values, which SQLite stores as 1 or 0; getBoolean reads back
		// true only for 1.
		cv.put("active", active);
		cv.put("wizard", wizard);
		cv.put("display_name", display_name);
		cv.put("transport", transport);
		cv.put("acc_id", acc_id);
		cv.put("reg_uri", reg_uri);
		// The inverse of the split in the Cursor constructor: {"a", "b"} becomes "a|b", and a null
		// array stores NULL, which reads back as null.
		cv.put("proxy", proxies == null ? null : TextUtils.join(PROXIES_SEPARATOR, proxies));
		cv.put("use_srtp", use_srtp);
		cv.put("use_zrtp", use_zrtp);
		cv.put("realm", realm);
		cv.put("username", username);
		cv.put("data", data);
		cv.put("scheme", scheme);
		cv.put("datatype", datatype);
		cv.put("publish_enabled", publish_enabled);
		cv.put("reg_timeout", reg_timeout);
		cv.put("reg_delay_before_refresh", reg_delay_before_refresh);
		cv.put("allow_contact_rewrite", allow_contact_rewrite);
		cv.put("allow_via_rewrite", allow_via_rewrite);
		cv.put("contact_rewrite_method", contact_rewrite_method);
		cv.put("force_contact", force_contact);
		cv.put("try_clean_registers", try_clean_registers);
		cv.put("vm_nbr", vm_nbr);
		cv.put("mwi_enabled", mwi_enabled);
		cv.put("use_rfc5626", use_rfc5626);
		cv.put("rfc5626_instance_id", rfc5626_instance_id);
		cv.put("rfc5626_reg_id", rfc5626_reg_id);
		cv.put("vid_in_auto_show", vid_in_auto_show);
		cv.put("vid_out_auto_transmit", vid_out_auto_transmit);
		cv.put("rtp_port", rtp_port);
		cv.put("rtp_bound_addr", rtp_bound_addr);
		cv.put("rtp_public_addr", rtp_public_addr);
		cv.put("rtp_enable_qos", rtp_enable_qos);
		cv.put("rtp_qos_dscp", rtp_qos_dscp);
		cv.put("sip_stun_use", sip_stun_use);
		cv.put("media_stun_use", media_stun_use);
		cv.put("ice_cfg_use", ice_cfg_use);
		cv.put("ice_cfg_enable", ice_cfg_enable);
		cv.put("turn_cfg_use", turn_cfg_use);
		cv.put("turn_cfg_enable", turn_cfg_enable);
		cv.put("turn_cfg_server", turn_cfg_server);
		cv.put("turn_cfg_user", turn_cfg_user);
		cv.put("turn_cfg_password", turn_cfg_password);
		cv.put("ipv6_media_use", ipv6_media_use);
		return cv;
	}

	/**
	 * The stored profile with this id, or a new one with id -1 when there is none.
	 */
	public static SipProfile getProfileFromDbId(Context ctxt, long profileId, String[] projection) {
		SipProfile account = new SipProfile();
		// -1 is the unsaved marker, so it is never queried and the default profile is returned,
		// active and otherwise at field defaults.
		if (profileId != -1L) {
			// The id goes in as a path segment, which DBProvider turns into an id = ? condition;
			// projection limits which fields get filled.
			Cursor c = ctxt.getContentResolver().query(ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, profileId),
					projection, null, null, null);
			// A null cursor, or one with no row, also falls back to the default profile, so
			// callers spot a missing account by its id still being -1.
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						account = new SipProfile(c);
					}
				} finally {
					// The constructor copies the values out, so the cursor can be closed before
					// returning; finally also closes it if reading throws.
					c.close();
				}
			}
		}
		return account;
	}

	private static String getString(Cursor c, String column, String defaultValue) {
		// getColumnIndex gives -1 for a column outside the projection, which is the cue to use the
		// default.
		int index = c.getColumnIndex(column);
		return index < 0 ? defaultValue : c.getString(index);
	}

	private static int getInt(Cursor c, String column, int defaultValue) {
		int index = c.getColumnIndex(column);
		return index < 0 ? defaultValue : c.getInt(index);
	}

	private static long getLong(Cursor c, String column, long defaultValue) {
		int index = c.getColumnIndex(column);
		return index < 0 ? defaultValue : c.getLong(index);
	}

	private static boolean getBoolean(Cursor c, String column, boolean defaultValue) {
		// The default goes through as 1 or 0, so an absent column returns it unchanged; any stored
		// value but 1, such as 0 or 2, reads as false.
		return getInt(c, column, defaultValue ? 1 : 0) == 1;
	}
}
