package com.briveren.sip.sipclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briveren.sip.sipclient.ui.UI_Layout_Main;
import com.briveren.sip.stubs.ContactsProvider;
import com.briveren.sip.stubs.PhoneStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** Keeps each phone-number cursor that it hands out, to see that the adapter closes it. */
	public static class Recording extends ContactsProvider {
		/**
		 * Filled only by queries whose uri equals Phone.CONTENT_URI exactly, in the order they
		 * ran.
		 */
		final List<Cursor> phones = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
			if (uri.equals(Phone.CONTENT_URI)) {
				phones.add(c);
			}
			return c;
		}
	}

	private UI_Layout_Main activity;
	private ListView list;
	private long binhId;
	private Recording contacts;

	@Before
	public void showContacts() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		PhoneStart.registerProviders();
		// Registered after registerProviders, so this recording provider takes the contacts
		// authority over from the plain one.
		contacts = Robolectric.setupContentProvider(Recording.class, ContactsContract.AUTHORITY);
		// Only Bình, Lan and Lanh have both a name and a number. An has no phone row and the fifth
		// contact has no name, and the tests expect both to be left out of the list.
		PhoneStart.addContact(resolver, "Lan", "0901234567");
		binhId = PhoneStart.addContact(resolver, "Bình", "0912345678");
		PhoneStart.addPhone(resolver, binhId, "0243123456", Phone.TYPE_HOME);
		PhoneStart.addContact(resolver, "An", null);
		PhoneStart.addContact(resolver, null, "0987654321");
		PhoneStart.addContact(resolver, "Lanh", "0977777777");
		activity = Robolectric.setupActivity(UI_Layout_Main.class);
		list = (ListView) PhoneStart.showTab(activity, 2).findViewById(R.id.ui_tab_contact_lv_contact);
		// settle gives up after five seconds even if the count never reaches 3, so a list that did
		// not load is reported by the assertions, not by this call.
		PhoneStart.settle(list, 3);
	}

	/**
	 * Builds a fresh row with no recycled view, so the result does not depend on which rows the
	 * ListView has laid out.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String name(int position) {
		return ((TextView) row(position).findViewById(R.id.ui_row_tab_contact_lv_contact_tv_name)).getText().toString();
	}

	private void assertPhonesClosed() {
		assertTrue(!contacts.phones.isEmpty());
		for (Cursor c : contacts.phones) {
			assertTrue(c.isClosed());
		}
	}

	private Intent next() {
		// Takes the oldest started intent not yet read, or null if there is none, so each call
		// consumes one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void listShowsNamedContactsWithAPhoneByNameAndSearchNarrowsIt() throws Exception {
		// The expected order is by name, so Bình comes before Lan and Lan before Lanh.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Bình", name(0));
		assertEquals("Lan", name(1));
		assertEquals("Lanh", name(2));
		EditText search = (EditText) activity.findViewById(R.id.ui_tab_contact_et_seach_contact);
		// Lan and Lanh contain "an" while Bình does not, and An is still left out for lacking a
		// number, so two rows remain.
		search.setText("an");
		PhoneStart.settle(list, 2);
		assertEquals("Lanh", name(1));
		search.setText("");
		PhoneStart.settle(list, 3);
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void tapOnCallAreaCallsTheFirstNumber() {
		row(0).findViewById(R.id.ui_row_tab_contact_lv_contact_rl_holder_call).performClick();
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("vnptsip:0912345678", call.getDataString());
		assertEquals(-1L, call.getLongExtra("id", 0));
		assertPhonesClosed();
	}

	@Test
	public void longPressListsEachNumberThenEditAddAndDetails() {
		// The dialog items in order are: call each of the two numbers, edit, add a contact, and
		// view details. Edit and view both name Bình's contact id.
		String[] actions = { Intent.ACTION_CALL, Intent.ACTION_CALL, Intent.ACTION_EDIT, Intent.ACTION_INSERT, Intent.ACTION_VIEW };
		String[] data = { "vnptsip:0912345678", "vnptsip:0243123456", "content://com.android.contacts/contacts/" + binhId,
				"content://com.android.contacts/contacts", "content://com.android.contacts/contacts/" + binhId };
		for (int i = 0; i < actions.length; i++) {
			row(0).findViewById(R.id.ui_row_tab_contact_lv_contact_row_holder).performLongClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Bình", shadowOf(dialog).getTitle().toString());
			assertEquals("Gọi Mobile (0912345678)", dialog.getListView().getAdapter().getItem(0).toString());
			assertEquals("Gọi Home (0243123456)", dialog.getListView().getAdapter().getItem(1).toString());
			shadowOf(dialog).clickOnItem(i);
			Intent intent = next();
			assertEquals(actions[i], intent.getAction());
			assertEquals(data[i], intent.getDataString());
		}
		assertPhonesClosed();
	}
}
