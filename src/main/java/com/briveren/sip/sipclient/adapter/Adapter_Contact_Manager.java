/*
 * Shows contacts from a cursor as list rows and starts calls or contact actions from them.
 * bindView tags each row's call area with the row position and the action "call", and tags the row
 * itself with the position alone. onClick and onLongClick read those tags, move the shared
 * _mCursor to that row and query the phone numbers for its contact. A tap calls the first number
 * found. A long press opens a dialog listing every number, followed by edit, insert and details
 * entries. getAccount and the service-based path pick an active account and hand the number either
 * to the bound SIP service or to a plugin.
 */
package com.briveren.sip.sipclient.adapter;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.widget.CursorAdapter;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveren.sip.api.ISipService;
import com.briveren.sip.api.SipProfile;
import com.briveren.sip.api.SipUri;
import com.briveren.sip.sipclient.R;
import com.briveren.sip.utils.AccountListUtils;
import com.briveren.sip.utils.CallHandlerPlugin;

import java.util.Vector;

public class Adapter_Contact_Manager extends CursorAdapter implements View.OnClickListener, View.OnLongClickListener {

	private static final String THIS_FILE = "com.briveren.sip.sipclient.adapter.Adapter_Contact_Manager";

	private final LayoutInflater _mInflater;
	/**
	 * Mirrors the adapter's current cursor, because the click handlers reposition it by the row
	 * index stored in each tag.
	 */
	private Cursor _mCursor;
	private Context _mContext;

	public Adapter_Contact_Manager(Context context, Cursor c, int flags) {
		super(context, c, flags);
		_mInflater = LayoutInflater.from(context);
		// set cursor du lieu
		this._mCursor = c;
		// set context
		this._mContext = context;

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Set name
		final TextView tvName = (TextView) view.findViewById(R.id.ui_row_tab_contact_lv_contact_tv_name);
		String contact_Display_Name = cursor
				.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		tvName.setText(contact_Display_Name);

		RelativeLayout rlHolderCall = (RelativeLayout) view
				.findViewById(R.id.ui_row_tab_contact_lv_contact_rl_holder_call);
		// onClick parses tag[0] back to an int and acts only when tag[1] equals "call", ignoring
		// case; row 3 gives {"3", "call"}.
		String[] tag = new String[] { String.valueOf(cursor.getPosition()), "call" };
		rlHolderCall.setTag(tag);
		rlHolderCall.setOnClickListener(this);
		LinearLayout rowHolder = (LinearLayout) view.findViewById(R.id.ui_row_tab_contact_lv_contact_row_holder);
		// Stored as a boxed Integer, which onLongClick reads back through toString and parseInt,
		// so this tag must not take the String[] form used above.
		rowHolder.setTag(cursor.getPosition());
		rowHolder.setOnLongClickListener(this);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		final View view = _mInflater.inflate(R.layout.ui_row_tab_contact_lv_contact, parent, false);

		return view;
	}

	@Override
	public Cursor swapCursor(Cursor c) {
		// Keeps the field in step with the adapter, so clicks after a reload read the new cursor;
		// a null swap leaves the field null too.
		this._mCursor = c;
		return super.swapCursor(c);
	}

	@Override
	public void onClick(View v) {
		String[] tag = (String[]) v.getTag();
		int position = Integer.parseInt(tag[0]);
		// Returns false when the row no longer exists in the current cursor, and then the click
		// does nothing.
		if (_mCursor.moveToPosition(position)) {
			String contactName = _mCursor.getString(_mCursor.getColumnIndex(Phone.DISPLAY_NAME));
			String contact_ID = _mCursor.getString(_mCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			Cursor phones = _mContext.getContentResolver().query(Phone.CONTENT_URI, null,
					Phone.CONTACT_ID + "=?", new String[] { contact_ID }, null);

			// Only the first phone row the provider returns is dialled; the long-press dialog is
			// the way to reach the other numbers.
			if (phones.moveToFirst()) {
				String contactNumber = phones
						.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				if (tag[1].equalsIgnoreCase("call")) {
					Call(contactName, contactNumber);
				}

			}
			phones.close();

		}

	}

	@Override
	public boolean onLongClick(View v) {
		try {

			int position = Integer.parseInt(v.getTag().toString());
			if (_mCursor.moveToPosition(position)) {
				final String contactName = _mCursor.getString(_mCursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String contact_ID = _mCursor
						.getString(_mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
				final long contactIDLong = _mCursor.getLong(_mCursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
				Cursor phones = _mContext.getContentResolver().query(Phone.CONTENT_URI, null,
						Phone.CONTACT_ID + "=?", new String[] { contact_ID }, null);
				Vector<String> itemsList = new Vector<String>();
				Vector<String> phoneTypeList = new Vector<String>();
				final Vector<String> phoneNumberList = new Vector<String>();
				// Index of the first non-call item in the dialog
				final int positionItem;
				// Builds parallel lists, so index i of the dialog items, types and numbers all
				// describe the same phone row.
				if (phones.moveToFirst()) {
					while (!phones.isAfterLast()) {

						int type = phones.getInt(phones
								.getColumnIndex(Phone.TYPE));
						String phoneTypeItem = String.valueOf(Phone.getTypeLabel(_mContext.getResources(),
								type, ""));
						String phoneNumberItem = phones.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						phoneTypeList.add(phoneTypeItem);
						phoneNumberList.add(phoneNumberItem);
						itemsList.add("Gọi " + phoneTypeItem + " (" + phoneNumberItem + ")");
						phones.moveToNext();
					}
					// positionItem is the number of phone rows. With 2 numbers, entries 0 and 1
					// call, 2 edits, 3 inserts and 4 shows details. With no numbers, positionItem
					// is 0 and edit comes first.
					positionItem = phoneNumberList.size();
				} else {
					positionItem = 0;
				}
				phones.close();
				itemsList.add("Chỉnh sửa danh bạ");
				itemsList.add("Thêm số mới");
				itemsList.add("Thông tin chi tiết");
				String[] items = itemsList.toArray(new String[0]);
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(_mContext,
						R.style.vnptTheme_Dialog));
				builder.setTitle(contactName);
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						// Indexes below positionItem select from phoneNumberList, which holds the
						// same numbers in the same order as the dialog's call entries.
						if (pos < positionItem) {
							Call(contactName, phoneNumberList.elementAt(pos));
						} else if (pos == positionItem) {
							EditEntry(contactIDLong);
						} else if (pos == positionItem + 1) {
							InsertEntry(contactIDLong);
						} else if (pos == positionItem + 2) {
							ViewMoreInfos(contactIDLong);
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Exception e) {
			// Any failure, such as a bad tag or a missing column, is only printed, and the long
			// press is still consumed.
			e.printStackTrace();
		}

		return true;
	}

	public void Call(String callerName, String callerNumber) {
		Intent i = new Intent(Intent.ACTION_CALL);
		// The number is made canonical and wrapped in a SIP URI with a fixed scheme; the "id"
		// extra of -1L goes with it.
		i.setData(SipUri.forgeSipUri("vnptsip", SipUri.getCanonicalSipContact(callerNumber, false)));
		// Lets the activity start even when _mContext is not an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("id", -1L);
		_mContext.startActivity(i);
	}

	public void EditEntry(long contactID) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		// Builds the contact URI from the row's _ID, which is the contact id in a Contacts cursor.
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactID);
		intent.setData(uri);
		_mContext.startActivity(intent);
	}

	public void InsertEntry(long contactID) {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		Uri uri = Contacts.CONTENT_URI;
		intent.setData(uri);
		_mContext.startActivity(intent);
	}

	public void ViewMoreInfos(long contactID) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactID);
		intent.setData(uri);
		_mContext.startActivity(intent);
	}

	private ISipService _mService;
	private ServiceConnection _mConnection = new ServiceConnection() {
		// Call when service is connected, let's keep ref to the service
		public void onServiceConnected(ComponentName className, IBinder service) {
			_mService = ISipService.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName className) {
			_mService = null;
		}
	};

	private void placeCallWithNumber(String callerNumber) {
		// Without a connected service, no call is attempted.
		if (_mService == null) {
			return;
		}

		String toCall = "";
		// -1 means no usable account; getAccount also returns a profile with id -1 when it finds
		// none.
		Long accountToUse = -1L;
		SipProfile acc = getAccount(0);
		if (acc != null) {
			accountToUse = acc.id;
		}

		if (callerNumber != null) {
			toCall = PhoneNumberUtils.stripSeparators(callerNumber);
		}

		if (!TextUtils.isEmpty(toCall)) {
			// Non-negative ids go to the service. Other values except -1 are loaded through a
			// CallHandlerPlugin. A value of -1 does nothing.
			if (accountToUse >= 0) {
				try {
					_mService.makeCallWithOptions(toCall, accountToUse.intValue(), null);
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Service can't be called to make the call");
				}
			} else if (accountToUse != -1L) {
				// this is an external account -- let's handle it!
				final CallHandlerPlugin ch = new CallHandlerPlugin(_mContext);
				ch.loadFrom(accountToUse, toCall, new CallHandlerPlugin.OnLoadListener() {
					@Override
					public void onLoad(CallHandlerPlugin ch) {
						placePluginCall(ch);
					}
				});

			}
		}

	}

	/**
	 * Asks the service to ignore the next outgoing call to the plugin's excluded number before
	 * sending the plugin's pending intent, so the request is in place before that call can start.
	 */
	private void placePluginCall(CallHandlerPlugin ch) {
		try {
			String nextExclude = ch.getNextExcludeTelNumber();
			if (_mService != null && nextExclude != null) {
				try {
					_mService.ignoreNextOutgoingCallFor(nextExclude);
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Impossible to ignore next outgoing call", e);
				}
			}
			ch.getIntent().send();
		} catch (PendingIntent.CanceledException e) {
			Log.e(THIS_FILE, "Pending intent cancelled", e);
		}
	}

	private static final String[] ACC_PROJECTION = new String[] { "id", "acc_id",
			"reg_uri", "proxy", "transport",
			"display_name", "wizard" };

	protected SipProfile _mAccount = null;

	/**
	 * Queries the active accounts and returns the first one whose display status says it is
	 * available for calls. The cursor is closed in finally, even on that early return. If none
	 * qualifies or the query fails, it returns a new profile with id -1.
	 */
	public SipProfile getAccount(int index) {
		Cursor c = _mContext.getContentResolver().query(SipProfile.ACCOUNT_URI, ACC_PROJECTION,
				"active=?", new String[] { "1" }, null);

		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						SipProfile account = new SipProfile(c);

						final AccountListUtils.AccountStatusDisplay accountStatusDisplay = AccountListUtils
								.getAccountDisplay(_mContext, account.id);
						if (accountStatusDisplay.availableForCalls) {
							return account;
						}
					} while (c.moveToNext());
				}
			} catch (Exception e) {
				Log.e(THIS_FILE, "Error on looping over sip profiles", e);
			} finally {
				c.close();
			}

		}
		SipProfile account = new SipProfile();
		account.id = -1L;
		return account;
	}

}
