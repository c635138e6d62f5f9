/*
 * Turns an account name and PIN typed by the user into a SIP profile and saves it through the
 * content provider. onCreate loads the profile whose id comes in the intent extra "id" (default
 * -1), wires the done button and fills the fields in for an existing id. On click, buildAccount
 * fills the profile. A new profile is inserted, read back by getLastAccount and written again; any
 * other profile is updated by its id. A restart broadcast follows and the activity finishes.
 */
package com.briveren.sip.sipclient.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.briveren.sip.api.SipProfile;
import com.briveren.sip.db.DBProvider;
import com.briveren.sip.sipclient.R;

public class UI_Layout_Account_Add extends SherlockFragmentActivity {
	private static final String THIS_FILE = "com.briveren.sip.sipclient.ui.UI_Layout_Account";

	EditText et_account;
	EditText et_pin;
	Button btn_done;
	protected SipProfile account = null;
	private String wizardId = "EXPERT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get id of the account or -1L
		final long accountId = getIntent().getLongExtra("id", -1L);
		account = SipProfile.getProfileFromDbId(UI_Layout_Account_Add.this, accountId, DBProvider.ACCOUNT_FULL_PROJECTION);
		setContentView(R.layout.ui_layout_account_add);
		et_account = (EditText) findViewById(R.id.ui_layout_account_add_et_account);
		et_pin = (EditText) findViewById(R.id.ui_layout_account_add_et_pin);
		btn_done = (Button) findViewById(R.id.ui_layout_account_add_btn_done);
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// get account from info input
				account = buildAccount(account);
				account.wizard = "EXPERT";
				// An id of -1 marks a profile not yet in the database, so it is inserted; any
				// other id selects the row to update.
				if(account.id==-1L)
				{
					// insert into database
					getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
					// get account id reinsert
					account = getLastAccount();
					// getLastAccount returns a profile with id -1 when no active row is read back,
					// so this second write only runs when a row was found, and it writes that
					// row's own values.
					if(account.id!=-1L)
					{
						// update account with SIPRegister
						getContentResolver().update(
								ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id), 
								account.getDbContentValues(), null, null);
					}
				}else{
					// update account
					getContentResolver().update(
							ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id), 
							account.getDbContentValues(), null, null);
				}
				Intent intent = new Intent("com.briveren.sip.service.ACTION_SIP_REQUEST_RESTART");
				// destroy UI_Layout_Account_Add, ko cho nguoi dung quay ve
				sendBroadcast(intent);
				UI_Layout_Account_Add.this.finish();
			}
		});
		
		// Tests the intent id rather than account.id, so the fields stay blank for a new account;
		// the PIN field shows the stored data column.
		if(accountId!=-1L)
		{
			// show account information in EditText
			et_account.setText(account.display_name);
			et_pin.setText(account.data);
		}
	}

	/**
	 * Overwrites fields of the given profile in place and returns that same object; only the name
	 * and PIN come from the form, and every other field gets a fixed value. Example: typing " 123
	 * " gives display_name " 123 " untrimmed, while acc_id and username use the trimmed "123".
	 */
	public SipProfile buildAccount(SipProfile account) {
		account.display_name = et_account.getText().toString();
		account.transport = 0;
		account.acc_id = "<sip:" + et_account.getText().toString().trim() + "@sip01.vnn.vn>";

		account.reg_uri = "sip:sip01.vnn.vn";
		account.use_srtp = -1;
		account.use_zrtp = -1;
		
		// The test uses the untrimmed text, so a name made only of spaces takes the else branch
		// and stores an empty username with the trimmed PIN.
		if (et_account.getText().toString() == null || et_account.getText().toString().equals("")) {
			account.realm = "";
			account.username = "";
			account.data = "";
			account.scheme = "Digest";
			account.datatype = 0;
		} else {
			account.realm = "*";
			account.username = et_account.getText().toString().trim();
			account.data = et_pin.getText().toString().trim();
			account.scheme = "Digest";
			account.datatype = 0;
		}

		// Caution with that options
		account.publish_enabled = 1; // Enable presence
		account.reg_timeout = 900; // Registration expiry
		account.reg_delay_before_refresh = -1; // Registration refresh delay from timeout.
		account.allow_contact_rewrite = false; //contact is static
		account.allow_via_rewrite = false; // via should not be rewritten by stack
		account.contact_rewrite_method = 2;
		account.force_contact = "";
		account.try_clean_registers = 1;
		account.proxies = new String[] {""};
		account.vm_nbr = "";
		account.mwi_enabled = false;
		account.use_rfc5626 = true;
		account.rfc5626_instance_id = "";
		account.rfc5626_reg_id = "";
		

		// Video
		account.vid_in_auto_show = 0;
		account.vid_out_auto_transmit = 0;

		// Network
		account.rtp_port = -1;
		account.rtp_bound_addr = "";
		account.rtp_public_addr = "";
		account.rtp_enable_qos = -1;
		account.rtp_qos_dscp = -1;
		account.sip_stun_use = 0;
		account.media_stun_use = 0;
		account.ice_cfg_use = -1;
		account.ice_cfg_enable = 0;
		account.turn_cfg_use = -1;
		account.turn_cfg_enable = 0;
		account.turn_cfg_server = "";
		account.turn_cfg_user = "";
		account.turn_cfg_password = "";
		account.ipv6_media_use = 0;
		return account;
	}
	
	/**
	 * Utility method to check if an {@link EditText} contains something.
	 * @param et Edit text to use
	 * @return true if empty
	 */
	protected boolean isEmpty(EditText et) {
		// Whitespace counts as content here: a field holding " " returns false.
		return et.getText() == null || et.getText().toString().equals("");
	}
	
	/**
	 * Reads rows with active = 1 and keeps the last one in the cursor's order, which no sort
	 * clause sets. A query error is logged and the cursor is still closed. With no row, a blank
	 * profile with id -1 is returned.
	 */
	public SipProfile getLastAccount()
	{
		// Lay Account_ID moi nhat
		SipProfile retval = null;
		String where = "active=?";
		String[] args;

		args = new String[] {
			"1"
		};
		Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI,DBProvider.ACCOUNT_FULL_PROJECTION, where, args, null);
		if (c != null) {
			try {
				if (c.moveToLast()) {
					retval = new SipProfile(c);
				}
			} catch (Exception e) {
				Log.e(THIS_FILE, e.getMessage());
			} finally {
				c.close();
			}
		}

		if (retval == null) {
			// Create default account
			retval = new SipProfile();
			retval.id = -1L;
		}
		return retval;
	}
}
