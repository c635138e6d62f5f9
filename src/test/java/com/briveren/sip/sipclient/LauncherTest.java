package com.briveren.sip.sipclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.briveren.sip.sipclient.ui.UI_Layout_Main;
import com.briveren.sip.stubs.PhoneStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void launcherShowsEachTabsFragment() {
		PhoneStart.registerProviders();
		UI_Layout_Main activity = Robolectric.setupActivity(UI_Layout_Main.class);
		assertEquals(4, activity.getSupportActionBar().getTabCount());
		assertTrue(PhoneStart.showTab(activity, 0).findViewById(R.id.ui_layout_dialpad_btn_call).isShown());
		assertTrue(PhoneStart.showTab(activity, 1).findViewById(R.id.ui_tab_calllog_lv_calllog).isShown());
		assertTrue(PhoneStart.showTab(activity, 2).findViewById(R.id.ui_tab_contact_lv_contact).isShown());
		TextView about = (TextView) PhoneStart.showTab(activity, 3).findViewById(R.id.ui_layout_about_tv_vnpt);
		assertTrue(about.isShown() && about.getText().length() > 0);
		assertTrue(about.getMovementMethod() instanceof ScrollingMovementMethod);
		// Going back to the first tab after the last one must show its view again.
		assertTrue(PhoneStart.showTab(activity, 0).isShown());
	}
}
