/*
 * Robolectric tests for the call log tab, seeded before each test with six calls at fixed offsets
 * from NOW, one with an empty number. They open the main activity, switch to tab 1 and read rows
 * straight from the list's adapter, checking order, formatting, search, tap to recall and the
 * long-press menu. settle is passed the row count the list should show after each change, while
 * calls() counts rows in the platform call log, including the one the list hides.
 */
package com.briveren.sip.sipclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briveren.sip.sipclient.ui.UI_Layout_Call_In_Progress;
import com.briveren.sip.sipclient.ui.UI_Layout_Main;
import com.briveren.sip.stubs.PhoneStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

	/**
	 * A fixed instant in epoch milliseconds, so the expected time and date text can be computed
	 * from it.
	 */
	private static final long NOW = 1765843200000L;
	private ContentResolver resolver;
	private UI_Layout_Main activity;
	private ListView list;

	@Before
	public void showCallLog() throws Exception {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		PhoneStart.registerProviders();
		// Insertion order sets call ids: this call is id 1 and the named incoming call at NOW is
		// id 2, which the details test expects.
		PhoneStart.addCall(resolver, "0912345678", null, CallLog.Calls.OUTGOING_TYPE, 3725, NOW - 60000);
		PhoneStart.addCall(resolver, "0901234567", "Lan", CallLog.Calls.INCOMING_TYPE, 125, NOW);
		PhoneStart.addCall(resolver, "0987654321", "", CallLog.Calls.MISSED_TYPE, 0, NOW - 120000);
		PhoneStart.addCall(resolver, "0901111111", "Lan", CallLog.Calls.MISSED_TYPE, 7, NOW - 180000);
		// Newest of all but with no number, so the list leaves it out: 6 calls, 5 rows.
		PhoneStart.addCall(resolver, "", "Không số", CallLog.Calls.INCOMING_TYPE, 1, NOW + 1);
		PhoneStart.addCall(resolver, "0987654321", null, CallLog.Calls.OUTGOING_TYPE, 5, NOW - 240000);
		activity = Robolectric.setupActivity(UI_Layout_Main.class);
		list = (ListView) PhoneStart.showTab(activity, 1).findViewById(R.id.ui_tab_calllog_lv_calllog);
		PhoneStart.settle(list, 5);
	}

	private View row(int position) {
		// Asks the adapter for a fresh view each time instead of reading the list's children, so
		// rows can be checked without layout.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int calls() {
		Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	private AlertDialog longPress(int position) {
		row(position).findViewById(R.id.ui_row_tab_calllog_lv_calllog_row_holder).performLongClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void listShowsCallsWithANumberNewestFirst() {
		// Newest first, minus the NOW+1 call: row 0 is the incoming call at NOW, then the outgoing
		// one a minute earlier, then the missed one with an empty name.
		assertEquals(5, list.getAdapter().getCount());
		View first = row(0);
		assertEquals("Lan", text(first, R.id.ui_row_tab_calllog_lv_calllog_tv_name));
		// Durations are seconds: 125 is 2 min 5 s, shown 02:05; 3725 is 1 h 2 min 5 s, shown
		// 01:02:05, hours appearing only then.
		assertEquals("02:05", text(first, R.id.ui_row_tab_calllog_lv_calllog_tv_duration));
		assertEquals(new SimpleDateFormat("hh:mm a").format(new Date(NOW)), text(first, R.id.ui_row_tab_calllog_lv_calllog_tv_time));
		assertEquals(new SimpleDateFormat("dd-MMM").format(new Date(NOW)), text(first, R.id.ui_row_tab_calllog_lv_calllog_tv_date));
		View second = row(1);
		assertEquals("0912345678", text(second, R.id.ui_row_tab_calllog_lv_calllog_tv_name));
		assertEquals("01:02:05", text(second, R.id.ui_row_tab_calllog_lv_calllog_tv_duration));
		// An empty cached name falls back to the number, just as the null one on row 1 does.
		assertEquals("0987654321", text(row(2), R.id.ui_row_tab_calllog_lv_calllog_tv_name));
		// Rows 0 to 2 are incoming, outgoing and missed, one icon each.
		int[] icons = { R.drawable.ui_row_tab_calllog_lv_calllog_imgview_call_type_call_incoming,
				R.drawable.ui_row_tab_calllog_lv_calllog_imgview_call_type_call_outgoing,
				R.drawable.ui_row_tab_calllog_lv_calllog_imgview_call_type_call_missed };
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = (ImageView) row(i).findViewById(R.id.ui_row_tab_calllog_lv_calllog_imgview_call_type);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void searchNarrowsByNameAndEmptyingShowsAll() throws Exception {
		EditText search = (EditText) activity.findViewById(R.id.ui_tab_calllog_et_seach_calllog);
		// Matches part of the name: the two calls sharing it, newest first, so row 1 is the older
		// missed one.
		search.setText("an");
		PhoneStart.settle(list, 2);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Lan", text(row(1), R.id.ui_row_tab_calllog_lv_calllog_tv_name));
		// Clearing the text brings back all five rows.
		search.setText("");
		PhoneStart.settle(list, 5);
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void tapOnRecallAreaCallsTheNumber() {
		// Row 1 is the outgoing call to a number with no name; its recall area must start the same
		// call intent the dial pad builds.
		row(1).findViewById(R.id.ui_row_tab_calllog_lv_calllog_rl_holder_recall).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("vnptsip:0912345678", call.getDataString());
		assertEquals(-1L, call.getLongExtra("id", 0));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		// The intent must resolve to the in-call screen through the manifest.
		assertEquals(UI_Layout_Call_In_Progress.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(call, 0).activityInfo.name);
	}

	@Test
	public void longPressCallsAndDeletesOneByNameOrByNumber() throws Exception {
		// Row 2 has an empty name, so the title is the fixed text for an unsaved number; the menu
		// has six items, item 0 calling the row's number.
		AlertDialog dialog = longPress(2);
		assertEquals("Số chưa lưu", shadowOf(dialog).getTitle().toString());
		assertEquals(6, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(0);
		assertEquals("vnptsip:0987654321", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		// Item 1 removes only the pressed call: 6 calls become 5, and 5 rows become 4.
		shadowOf(longPress(1)).clickOnItem(1);
		PhoneStart.settle(list, 4);
		assertEquals(5, calls());
		// Item 3 on the newest named row removes one call, 5 to 4, though another call shares that
		// name; the older named call then moves up to row 1.
		shadowOf(longPress(0)).clickOnItem(3);
		PhoneStart.settle(list, 3);
		assertEquals(4, calls());
		assertEquals("Lan", text(row(1), R.id.ui_row_tab_calllog_lv_calllog_tv_name));
		// Item 2 on the remaining named row removes its one call, 4 to 3.
		shadowOf(longPress(1)).clickOnItem(2);
		PhoneStart.settle(list, 2);
		assertEquals(3, calls());
		// Item 2 on the row with no name removes both calls to its number, 3 to 1, leaving only
		// the call with no number, which the list never showed.
		shadowOf(longPress(0)).clickOnItem(2);
		PhoneStart.settle(list, 0);
		assertEquals(1, calls());
	}

	@Test
	public void longPressDeleteAllAsksFirst() throws Exception {
		// Item 4 opens a confirmation first; the negative button leaves all six calls.
		shadowOf(longPress(0)).clickOnItem(4);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(6, calls());
		shadowOf(longPress(0)).clickOnItem(4);
		// Confirming removes every call, including the hidden one with no number.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PhoneStart.settle(list, 0);
		assertEquals(0, calls());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void longPressDetailsViewsTheCall() {
		AlertDialog dialog = longPress(0);
		assertEquals("Lan", shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(5);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Item 5 views the pressed call by its provider id: row 0 is the second call inserted, so
		// id 2, and no other activity starts.
		assertEquals("content://call_log/calls/2", view.getDataString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
