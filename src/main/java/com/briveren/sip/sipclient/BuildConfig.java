package com.briveren.sip.sipclient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
