/*
 * Activity whose onCreate runs the superclass setup and then shows the ui_layout_call_in_progress
 * layout, adding nothing else.
 */
package com.briveren.sip.sipclient.ui;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.briveren.sip.sipclient.R;

public class UI_Layout_Call_In_Progress extends SherlockFragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_layout_call_in_progress);
	}
}
