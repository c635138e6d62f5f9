/*
 * Robolectric tests for the account editor and the adapters' account lookup, driving the real
 * editor activity and reading rows back through the accounts provider. The first test checks what
 * the editor derives from a typed username and pin, that saving broadcasts a restart request and
 * finishes, that opening by id shows the stored values and updates in place, and that an empty
 * username still stores a row. The second checks that getAccount skips inactive rows and returns
 * the lowest-id active account, or id -1 when none exists.
 */
package com.briveren.sip.sipclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.briveren.sip.api.SipProfile;
import com.briveren.sip.db.DBProvider;
import com.briveren.sip.sipclient.adapter.Adapter_CallLog_Manager;
import com.briveren.sip.sipclient.adapter.Adapter_Contact_Manager;
import com.briveren.sip.sipclient.ui.UI_Layout_Account_Add;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * A null id opens the editor for a new account; otherwise the id goes in as the long extra the
	 * editor reads. setup runs the activity through creation, then the fields are filled and done
	 * clicked.
	 */
	private static UI_Layout_Account_Add enter(Long id, String username, String pin) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UI_Layout_Account_Add.class);
		if (id != null) {
			intent.putExtra("id", id.longValue());
		}
		UI_Layout_Account_Add editor = Robolectric.buildActivity(UI_Layout_Account_Add.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.ui_layout_account_add_et_account)).setText(username);
		((EditText) editor.findViewById(R.id.ui_layout_account_add_et_pin)).setText(pin);
		editor.findViewById(R.id.ui_layout_account_add_btn_done).performClick();
		return editor;
	}

	private static Cursor accounts() {
		// Sorted by id so row order follows insert order.
		return RuntimeEnvironment.getApplication().getContentResolver().query(SipProfile.ACCOUNT_URI,
				DBProvider.ACCOUNT_FULL_PROJECTION, null, null, "id");
	}

	@Test
	public void editorStoresNewAccountsAndUpdatesAnOpenedOne() {
		UI_Layout_Account_Add editor = enter(null, "84912345678", "1234");
		assertTrue(editor.isFinishing());
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.briveren.sip.service.ACTION_SIP_REQUEST_RESTART", broadcasts.get(0).getAction());
		Cursor c = accounts();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		SipProfile stored = new SipProfile(c);
		assertEquals("84912345678", stored.display_name);
		assertEquals("84912345678", stored.username);
		assertEquals("1234", stored.data);
		// Both addresses come from the username plus a fixed host: acc_id wraps sip:user@host in
		// angle brackets, reg_uri is sip: plus the host alone.
		assertEquals("<sip:84912345678@sip01.vnn.vn>", stored.acc_id);
		assertEquals("sip:sip01.vnn.vn", stored.reg_uri);
		assertEquals("EXPERT", stored.wizard);
		assertTrue(stored.active);

		Intent edit = new Intent(RuntimeEnvironment.getApplication(), UI_Layout_Account_Add.class).putExtra("id", stored.id);
		UI_Layout_Account_Add shown = Robolectric.buildActivity(UI_Layout_Account_Add.class, edit).setup().get();
		assertEquals("84912345678", ((EditText) shown.findViewById(R.id.ui_layout_account_add_et_account)).getText().toString());
		assertEquals("1234", ((EditText) shown.findViewById(R.id.ui_layout_account_add_et_pin)).getText().toString());

		// Reopening by id must update the same row: the spaces around the username are trimmed,
		// and the count of 2 after the next entry shows no third row was made.
		enter(stored.id, " 84900000000 ", "9999");
		enter(null, "", "5555");
		c = accounts();
		assertEquals(2, c.getCount());
		c.moveToFirst();
		SipProfile updated = new SipProfile(c);
		assertEquals(stored.id, updated.id);
		assertEquals("84900000000", updated.username);
		assertEquals("<sip:84900000000@sip01.vnn.vn>", updated.acc_id);
		assertEquals("9999", updated.data);
		c.moveToNext();
		SipProfile empty = new SipProfile(c);
		// An empty username still saves, with empty strings rather than NULL in username, pin and
		// realm.
		assertEquals("", empty.username);
		assertEquals("", empty.data);
		assertEquals("", empty.realm);
	}

	@Test
	public void getAccountGivesTheFirstActiveAccountElseIdMinusOne() {
		Adapter_CallLog_Manager calls = new Adapter_CallLog_Manager(RuntimeEnvironment.getApplication(), null, 0);
		Adapter_Contact_Manager contacts = new Adapter_Contact_Manager(RuntimeEnvironment.getApplication(), null, 0);
		assertEquals(-1L, calls.getAccount(0).id);
		assertEquals(-1L, contacts.getAccount(0).id);

		SipProfile inactive = new SipProfile();
		inactive.active = false;
		// The first insert of the test, so this inactive row takes id 1, which getAccount must
		// skip.
		RuntimeEnvironment.getApplication().getContentResolver().insert(SipProfile.ACCOUNT_URI, inactive.getDbContentValues());
		assertEquals(-1L, calls.getAccount(0).id);

		enter(null, "first", "1");
		enter(null, "second", "2");
		SipProfile account = contacts.getAccount(0);
		// first gets id 2 and second id 3; 2 shows the lowest active id wins, past the inactive
		// row 1.
		assertEquals(2L, account.id);
		assertEquals("<sip:first@sip01.vnn.vn>", account.acc_id);
		assertEquals(2L, calls.getAccount(0).id);
	}
}
