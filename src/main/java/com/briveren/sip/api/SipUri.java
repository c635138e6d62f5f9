/*
 * Static helpers that build a call uri from a scheme and a contact, and strip a display-form SIP
 * address down to its bare part.
 */
package com.briveren.sip.api;

import android.net.Uri;

/**
 * Builds and reduces SIP addresses.
 */
public final class SipUri {

	private SipUri() {
	}

	/** The uri scheme:contact, such as vnptsip:0901234567. */
	public static Uri forgeSipUri(String scheme, String contact) {
		return Uri.fromParts(scheme, contact, null);
	}

	/**
	 * Reduces "Name &lt;sip:user@host&gt;", "sip:user@host" or a plain number to user@host or the
	 * number, with "sip:" in front when includeScheme.
	 */
	public static String getCanonicalSipContact(String contact, boolean includeScheme) {
		// Trims, keeps only what sits between the first < and the next >, then drops a lowercase
		// sip: or sips: prefix: " X <sips:12@h> " gives "12@h", or "sip:12@h" with includeScheme;
		// contact must not be null.
		String canonical = contact.trim();
		int start = canonical.indexOf('<');
		int end = canonical.indexOf('>', start + 1);
		if (start >= 0 && end > start) {
			canonical = canonical.substring(start + 1, end).trim();
		}
		canonical = canonical.replaceFirst("^sips?:", "");
		return includeScheme ? "sip:" + canonical : canonical;
	}
}
