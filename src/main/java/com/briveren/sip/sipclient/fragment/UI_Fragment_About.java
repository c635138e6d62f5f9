/*
 * Shows the about tab and lets its main text view scroll its own content through a
 * ScrollingMovementMethod, without needing a surrounding ScrollView.
 */
package com.briveren.sip.sipclient.fragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.briveren.sip.sipclient.R;

public class UI_Fragment_About extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.ui_tab_about, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is non-null here because onCreateView has already returned the inflated layout
		// before onActivityCreated runs.
		TextView txtvnpt = (TextView) getView().findViewById(R.id.ui_layout_about_tv_vnpt);
		txtvnpt.setMovementMethod(new ScrollingMovementMethod());
	
	}
}
