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
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		long now = System.currentTimeMillis();
		addCall(resolver, "0901234567", "Nguyễn Văn An", CallLog.Calls.INCOMING_TYPE, 125, now - 3600000L);
		addCall(resolver, "0912345678", null, CallLog.Calls.OUTGOING_TYPE, 3725, now - 86400000L);
		addCall(resolver, "0987654321", "Trần Thị Lan", CallLog.Calls.MISSED_TYPE, 0, now - 172800000L);
		addContact(resolver, "Nguyễn Văn An", "0901234567");
		addContact(resolver, "Trần Thị Lan", "0987654321");

		UI_Layout_Main activity = Robolectric.setupActivity(UI_Layout_Main.class);
		ActionBar bar = activity.getSupportActionBar();
		File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
		dir.mkdirs();
		for (int i = 0; i < bar.getTabCount(); i++) {
			bar.selectTab(bar.getTabAt(i));
			for (int n = 0; n < 50; n++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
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

	private static void addCall(ContentResolver resolver, String number, String name, int type, int duration, long date) {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, number);
		call.put(CallLog.Calls.CACHED_NAME, name);
		call.put(CallLog.Calls.TYPE, type);
		call.put(CallLog.Calls.DURATION, duration);
		call.put(CallLog.Calls.DATE, date);
		resolver.insert(CallLog.Calls.CONTENT_URI, call);
	}

	private static void addContact(ContentResolver resolver, String name, String number) {
		ContentValues contact = new ContentValues();
		contact.put(Contacts.DISPLAY_NAME, name);
		ContentValues phone = new ContentValues();
		phone.put(Phone.CONTACT_ID, Long.parseLong(resolver.insert(Contacts.CONTENT_URI, contact).getLastPathSegment()));
		phone.put(Phone.NUMBER, number);
		phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(Phone.CONTENT_URI, phone);
	}
}
