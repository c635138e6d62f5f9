/*
 * Builds a pending intent that dials a number through the tel scheme, remembers that number, then
 * hands itself to a listener; getIntent and getNextExcludeTelNumber return null until loadFrom has
 * run.
 */
package com.briveren.sip.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Places a call that no SIP account handles through the phone's own dialer.
 */
public class CallHandlerPlugin {

	public interface OnLoadListener {
		void onLoad(CallHandlerPlugin ch);
	}

	private final Context mContext;
	private PendingIntent mPendingIntent;
	private String mNextExcludeTelNumber;

	public CallHandlerPlugin(Context context) {
		mContext = context;
	}

	/** Prepares the call of number, then hands this plugin to listener. */
	public void loadFrom(Long accountId, String number, OnLoadListener listener) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 for every load; FLAG_IMMUTABLE keeps whoever holds the pending intent
		// from changing the number.
		mPendingIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mNextExcludeTelNumber = number;
		// The listener runs synchronously, after both fields are set, so it can read them at once.
		listener.onLoad(this);
	}

	public PendingIntent getIntent() {
		return mPendingIntent;
	}

	/** The number that the phone's dialer calls next, which the SIP service must leave alone. */
	public String getNextExcludeTelNumber() {
		return mNextExcludeTelNumber;
	}
}
