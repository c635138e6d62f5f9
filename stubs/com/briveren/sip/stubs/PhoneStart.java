package com.briveren.sip.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.briveren.sip.sipclient.ui.UI_Layout_Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the phone's part and no more. Registers the stand-in call log and contacts
 * providers, puts a few calls and contacts in, starts the launcher, selects each tab in turn and
 * saves a PNG of each screen under target/screenshots. Run it with the README's start command; it
 * is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class PhoneStart {

	@Test
	public void start() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		registerProviders();
		long now = System.currentTimeMillis();
		addCall(resolver, "0901234567", "Nguyễn Văn An", CallLog.Calls.INCOMING_TYPE, 125, now - 3600000L);
		addCall(resolver, "0912345678", null, CallLog.Calls.OUTGOING_TYPE, 3725, now - 86400000L);
		addCall(resolver, "0987654321", "Trần Thị Lan", CallLog.Calls.MISSED_TYPE, 0, now - 172800000L);
		addContact(resolver, "Nguyễn Văn An", "0901234567");
		addContact(resolver, "Trần Thị Lan", "0987654321");

		UI_Layout_Main activity = Robolectric.setupActivity(UI_Layout_Main.class);
		File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
		dir.mkdirs();
		for (int i = 0; i < activity.getSupportActionBar().getTabCount(); i++) {
			showTab(activity, i);
			settle(null, 0);
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File(dir, "tab" + i + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println(file.getAbsolutePath());
		}
	}

	/** The phone's own call log and contacts, as the stand-ins of this folder. */
	public static void registerProviders() {
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/** Selects the launcher's tab and gives the view of the fragment that it shows. */
	public static View showTab(UI_Layout_Main activity, int index) {
		ActionBar.Tab tab = activity.getSupportActionBar().getTabAt(index);
		activity.getSupportActionBar().selectTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentByTag(tab.getText().toString()).getView();
	}

	/**
	 * Runs the main looper while the loaders query on their own threads: until list shows rows
	 * rows, for five seconds at most (half a second with no list).
	 */
	public static void settle(ListView list, int rows) throws InterruptedException {
		long end = System.currentTimeMillis() + (list == null ? 500 : 5000);
		while (System.currentTimeMillis() < end && (list == null || list.getAdapter().getCount() != rows)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void addCall(ContentResolver resolver, String number, String name, int type, int duration, long date) {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, number);
		call.put(CallLog.Calls.CACHED_NAME, name);
		call.put(CallLog.Calls.TYPE, type);
		call.put(CallLog.Calls.DURATION, duration);
		call.put(CallLog.Calls.DATE, date);
		resolver.insert(CallLog.Calls.CONTENT_URI, call);
	}

	public static long addContact(ContentResolver resolver, String name, String number) {
		ContentValues contact = new ContentValues();
		contact.put(Contacts.DISPLAY_NAME, name);
		long id = Long.parseLong(resolver.insert(Contacts.CONTENT_URI, contact).getLastPathSegment());
		if (number != null) {
			addPhone(resolver, id, number, Phone.TYPE_MOBILE);
		}
		return id;
	}

	public static void addPhone(ContentResolver resolver, long contactId, String number, int type) {
		ContentValues phone = new ContentValues();
		phone.put(Phone.CONTACT_ID, contactId);
		phone.put(Phone.NUMBER, number);
		phone.put(Phone.TYPE, type);
		resolver.insert(Phone.CONTENT_URI, phone);
	}
}
