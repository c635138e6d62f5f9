/*
 * Loads a stored account by id, reading only id and active, and reports whether it can place
 * calls.
 */
package com.briveren.sip.utils;

import android.content.Context;

import com.briveren.sip.api.SipProfile;

/**
 * What the lists show and allow for one stored account.
 */
public final class AccountListUtils {

	private AccountListUtils() {
	}

	public static class AccountStatusDisplay {
		/** Whether a call can be placed with the account. */
		public boolean availableForCalls = false;
	}

	/**
	 * An account can place calls when it is stored and active; this app keeps no registration
	 * state.
	 */
	public static AccountStatusDisplay getAccountDisplay(Context context, long accountId) {
		AccountStatusDisplay display = new AccountStatusDisplay();
		SipProfile account = SipProfile.getProfileFromDbId(context, accountId, new String[] { "id", "active" });
		// Id -1 skips the query and gives false; a missing row keeps id -1 and gives false; a
		// stored row with active 0 also gives false.
		display.availableForCalls = account.id != -1L && account.active;
		return display;
	}
}
