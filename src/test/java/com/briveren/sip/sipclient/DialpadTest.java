/*
 * Tests the launcher's dial pad tab under Robolectric: keys are pressed through the views' own
 * click and touch handling. Results are read from the number field, from the tones that
 * ShadowToneGenerator recorded and from the intents that the app started. In every test the
 * providers are registered before the launcher starts, and next() reads the started intents in
 * order.
 */
package com.briveren.sip.sipclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.briveren.sip.api.SipProfile;
import com.briveren.sip.sipclient.ui.UI_Layout_Account_Add;
import com.briveren.sip.sipclient.ui.UI_Layout_Main;
import com.briveren.sip.stubs.PhoneStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DialpadTest {

	private View pad;
	private EditText number;

	@Before
	public void showDialpad() {
		PhoneStart.registerProviders();
		pad = PhoneStart.showTab(Robolectric.setupActivity(UI_Layout_Main.class), 0);
		number = (EditText) pad.findViewById(R.id.ui_tab_dialpad_et_number);
	}

	private void tap(int... keys) {
		for (int key : keys) {
			pad.findViewById(key).performClick();
		}
	}

	/** A finger held on the key past the long-press timeout, then lifted. */
	private void hold(int key) {
		View button = pad.findViewById(key);
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Running the looper for the timeout plus 100 ms lets the queued long-press check fire
		// before the finger lifts. With less time, the up event would count as a plain tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		// Runs whatever the up event posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void keysTypeWithTheirToneAndCallDialsTheNumber() {
		tap(R.id.ui_layout_dialpad_btn_call);
		// With nothing typed, the call key starts no activity.
		assertNull(next());
		tap(R.id.ui_layout_dialpad_btn_0, R.id.ui_layout_dialpad_btn_9, R.id.ui_layout_dialpad_btn_0, R.id.ui_layout_dialpad_btn_1);
		assertEquals("0901", number.getText().toString());
		assertEquals(4, ShadowToneGenerator.getPlayedTones().size());
		// Index 1 is the second key pressed, the 9.
		assertEquals(ToneGenerator.TONE_DTMF_9, ShadowToneGenerator.getPlayedTones().get(1).type());
		tap(R.id.ui_layout_dialpad_btn_2, R.id.ui_layout_dialpad_btn_3, R.id.ui_layout_dialpad_btn_4,
				R.id.ui_layout_dialpad_btn_5, R.id.ui_layout_dialpad_btn_6, R.id.ui_layout_dialpad_btn_7,
				R.id.ui_layout_dialpad_btn_call);
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Ten digits: 0901 followed by 234567.
		assertEquals("vnptsip:0901234567", call.getDataString());
		// The default here is 0, so -1 shows that the extra was set to -1.
		assertEquals(-1L, call.getLongExtra("id", 0));
	}

	@Test
	public void holdingZeroAddsPlusAndDeleteRemovesOneOrAll() {
		hold(R.id.ui_layout_dialpad_btn_0);
		// Holding 0 gives + in place of 0.
		assertEquals("+", number.getText().toString());
		tap(R.id.ui_layout_dialpad_btn_8, R.id.ui_layout_dialpad_btn_4, R.id.ui_layout_dialpad_btn_star,
				R.id.ui_layout_dialpad_btn_pound, R.id.ui_layout_dialpad_btn_delete);
		// Delete took off only the last character, the #.
		assertEquals("+84*", number.getText().toString());
		hold(R.id.ui_layout_dialpad_btn_delete);
		assertEquals("", number.getText().toString());
		tap(R.id.ui_layout_dialpad_btn_delete);
		// Delete on an empty field keeps it empty without failing.
		assertEquals("", number.getText().toString());
	}

	@Test
	public void accountKeyOpensTheEditorOnTheStoredAccount() {
		tap(R.id.ui_layout_dialpad_btn_account);
		Intent editor = next();
		assertEquals(UI_Layout_Account_Add.class.getName(), editor.getComponent().getClassName());
		// With no account stored, the editor opens without an id extra.
		assertFalse(editor.hasExtra("id"));
		SipProfile account = new SipProfile();
		account.username = "84912345678";
		RuntimeEnvironment.getApplication().getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
		tap(R.id.ui_layout_dialpad_btn_account);
		// The account just inserted is the first row, so it has id 1. The default of -1 would show
		// a missing extra.
		assertEquals(1L, next().getLongExtra("id", -1L));
	}
}
