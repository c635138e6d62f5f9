/*
 * Declares the two calls of the SIP service binder, plus Stub, which registers itself under
 * DESCRIPTOR so that asInterface can find it.
 */
package com.briveren.sip.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of the SIP service.
 */
public interface ISipService extends IInterface {

	void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException;

	void ignoreNextOutgoingCallFor(String number) throws RemoteException;

	abstract class Stub extends Binder implements ISipService {
		private static final String DESCRIPTOR = "com.briveren.sip.api.ISipService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service that this binder holds, or null. */
		public static ISipService asInterface(IBinder obj) {
			// queryLocalInterface gives the object only when it lives in this process; for a
			// binder from elsewhere it gives null, and so does this method.
			return obj == null ? null : (ISipService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
