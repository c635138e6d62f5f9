/*
 * Puts the action bar in tab mode with four tabs, dial pad first, and swaps each tab's fragment in
 * and out of the content area as tabs change. Fragments are detached, not removed, when their tab
 * is left, so each keeps its instance while its view is destroyed and rebuilt. Tab order is relied
 * on: index 1 is the call log.
 */
package com.briveren.sip.sipclient.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.briveren.sip.sipclient.fragment.UI_Fragment_About;
import com.briveren.sip.sipclient.fragment.UI_Fragment_CallLog_Manager;
import com.briveren.sip.sipclient.fragment.UI_Fragment_Contact_Manager;
import com.briveren.sip.sipclient.fragment.UI_Fragment_Dialpad;

/**
 * Launcher: one action bar tab per fragment, the dial pad first.
 */
public class UI_Layout_Main extends SherlockFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// The first tab added in tab mode becomes the selected one, which attaches the dial pad at
		// start.
		addTab(bar, "Bàn phím", UI_Fragment_Dialpad.class);
		addTab(bar, "Nhật ký", UI_Fragment_CallLog_Manager.class);
		addTab(bar, "Danh bạ", UI_Fragment_Contact_Manager.class);
		addTab(bar, "Giới thiệu", UI_Fragment_About.class);
	}

	/**
	 * The tab's title is also its fragment's tag, so a fragment that the activity restores is
	 * attached again instead of added twice.
	 */
	private void addTab(ActionBar bar, final String title, final Class<? extends Fragment> fragmentClass) {
		bar.addTab(bar.newTab().setText(title).setTabListener(new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(title);
				if (fragment == null) {
					// Added to the activity's content view with the title as its tag, so titles
					// must differ between tabs or two tabs would share one fragment.
					ft.add(android.R.id.content, Fragment.instantiate(UI_Layout_Main.this, fragmentClass.getName()), title);
				} else {
					ft.attach(fragment);
				}
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(title);
				if (fragment != null) {
					ft.detach(fragment);
				}
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
	}
}
