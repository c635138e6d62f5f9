/*
 * Declares the permission name strings for configuring and using SIP.
 */
package com.briveren.sip.sipclient;

public final class Manifest { 
    public static final class permission {
        public static final String CONFIGURE_SIP="android.permission.CONFIGURE_SIP";
        public static final String USE_SIP="android.permission.USE_SIP";
    }
}
