/*
 * Binds rows of a system call-log cursor to list items, showing a call-type icon, the name or
 * number, the duration, and the time and date. Tapping a row's recall area places a SIP call to
 * that row's number. Long-pressing the row opens a menu to call, delete entries, or view details.
 * Each row view carries its cursor position as a tag, and every handler moves the adapter's
 * current cursor to that position before reading columns. A second call path picks the first
 * active account that is available for calls, then dials through a bound SIP service or a call
 * handler plugin.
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
import android.provider.CallLog;
import android.support.v4.widget.CursorAdapter;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.briveren.sip.api.ISipService;
import com.briveren.sip.api.SipProfile;
import com.briveren.sip.api.SipUri;
import com.briveren.sip.sipclient.R;
import com.briveren.sip.utils.AccountListUtils;
import com.briveren.sip.utils.CallHandlerPlugin;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Adapter_CallLog_Manager extends CursorAdapter implements View.OnClickListener, View.OnLongClickListener {
	
	private static final String THIS_FILE = "com.briveren.sip.sipclient.adapter.Adapter_CallLog_Manager";
	private Context _mContext;
	/**
	 * Tracks the cursor the adapter currently shows, kept in step by swapCursor, so click handlers
	 * read the same rows that bindView tagged.
	 */
	private Cursor _mCursor;
	private final LayoutInflater _mInflater;
	private ISipService _mService;
    /**
     * Columns that SipProfile(Cursor) reads in getAccount.
     */
    private static final String[] ACC_PROJECTION = new String[] {
            "id",
            "acc_id",
            "reg_uri",
            "proxy",
            "transport",
            "display_name",
            "wizard"
        };
    protected SipProfile _mAccount = null;
    /**
     * Holds the remote SIP service while bound and clears it on disconnect; placeCallWithNumber
     * and placePluginCall check it for null before any remote call.
     */
    private ServiceConnection _mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            _mService = ISipService.Stub.asInterface(service);

        }

        public void onServiceDisconnected(ComponentName arg0) {
            _mService = null;
        }
    };
	public Adapter_CallLog_Manager(Context context, Cursor c, int flags) {
		super(context, c, flags);
		_mInflater = LayoutInflater.from(context);
		_mCursor = c;
		_mContext = context;
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView ivCallType = (ImageView) view.findViewById(R.id.ui_row_tab_calllog_lv_calllog_imgview_call_type);
		RelativeLayout rlHolderReCall = (RelativeLayout)view.findViewById(R.id.ui_row_tab_calllog_lv_calllog_rl_holder_recall);
		TextView tvName = (TextView) view.findViewById(R.id.ui_row_tab_calllog_lv_calllog_tv_name);
		TextView tvDuration = (TextView) view.findViewById(R.id.ui_row_tab_calllog_lv_calllog_tv_duration);
		TextView tvTime = (TextView) view.findViewById(R.id.ui_row_tab_calllog_lv_calllog_tv_time);
		TextView tvDate = (TextView) view.findViewById(R.id.ui_row_tab_calllog_lv_calllog_tv_date);
		// Any type other than incoming or outgoing gets the missed-call icon.
		int callLogType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
		if(callLogType == CallLog.Calls.INCOMING_TYPE){
			ivCallType.setImageResource(R.drawable.ui_row_tab_calllog_lv_calllog_imgview_call_type_call_incoming);
		}else if(callLogType == CallLog.Calls.OUTGOING_TYPE){
			ivCallType.setImageResource(R.drawable.ui_row_tab_calllog_lv_calllog_imgview_call_type_call_outgoing);
		}else{
			ivCallType.setImageResource(R.drawable.ui_row_tab_calllog_lv_calllog_imgview_call_type_call_missed);
		}
		String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
		String phonenumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
		// A null or empty name falls back to the number, as the long-press menu treats both as unsaved.
		if(!TextUtils.isEmpty(name)){
			tvName.setText(name);
		}else{
			tvName.setText(phonenumber);
		}
		// The duration column is read as a string and parsed, so a non-numeric value throws here.
		// For example, 3725 s gives hour 1, minute (3725-3600)/60 = 2 and second 5, shown as
		// "01:02:05". For 125 s the hour is 0, so only "02:05" is shown.
		int durationInSec = Integer.parseInt(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DURATION)));
		int hour, minute, second;
		hour = durationInSec / 3600;
		minute = (durationInSec - hour * 3600) / 60;
		second = (durationInSec - hour * 3600 - minute * 60);
		if(hour == 0){
			tvDuration.setText(String.format("%02d:%02d", minute, second));
		}else{
			tvDuration.setText(String.format("%02d:%02d:%02d", hour, minute, second));
		}
		// DATE holds epoch milliseconds. It is shown as a 12-hour time with AM/PM and as day plus
		// short month, both in the default locale.
		Long timeInMilliSV = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
		SimpleDateFormat sdfTime = new SimpleDateFormat("hh:mm a");
		String strTime = sdfTime.format(new Date(timeInMilliSV));
		tvTime.setText(strTime);
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MMM");
		String strDate = sdfDate.format(new Date(timeInMilliSV));
		tvDate.setText(strDate);
		// The cursor moves on to other rows after binding, so the handlers keep only this position
		// and reposition the cursor when tapped.
		rlHolderReCall.setTag(cursor.getPosition()); 
		rlHolderReCall.setOnClickListener(this); 
		TableRow rowHolder = (TableRow)view.findViewById(R.id.ui_row_tab_calllog_lv_calllog_row_holder);
		rowHolder.setTag(cursor.getPosition());
		rowHolder.setOnLongClickListener(this);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View view = _mInflater.inflate(R.layout.ui_row_tab_calllog_lv_calllog, parent, false);
		return view;
	}
	
	@Override
	public Cursor swapCursor(Cursor cursor) {
		_mCursor = cursor;
		return super.swapCursor(cursor);
	}
	@Override
	public void onClick(View v) {
		try {
			// The tag is the Integer set in bindView; a missing tag or a failed call is caught and
			// only printed.
			int position = Integer.parseInt(v.getTag().toString());
			Call(position);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	@Override
	public boolean onLongClick(View v) {
		try {
			int position = Integer.parseInt(v.getTag().toString());
			// If the position is no longer in the current cursor, no menu is shown, but the long
			// press is still consumed.
			if(_mCursor.moveToPosition(position)){
				String cachedName = _mCursor.getString(_mCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				String phoneNumber = _mCursor.getString(_mCursor.getColumnIndex(CallLog.Calls.NUMBER));
				// A null or empty cached name is replaced by a fixed label for unsaved numbers,
				// which is used in the title and the menu text.
				if(cachedName == null || cachedName.isEmpty()){
					cachedName = "Số chưa lưu";
				}
				// The order of these entries must match the switch cases 0 to 5 below.
				CharSequence[] items = new CharSequence[] { 
						"Gọi " + cachedName + " (" + phoneNumber + ")", 
						"Xóa cuộc gọi này", 
						"Xóa tất cả các cuộc gọi từ " + cachedName + " trong danh sách", 
						"Xóa tất cả các cuộc gọi từ số " + phoneNumber, 
						"Xóa toàn bộ danh sách cuộc gọi", 
						"Thông tin chi tiết" };
				final int positionItem = position;
				// Using AlertDialog.Builder
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(_mContext, R.style.vnptTheme_Dialog));
				builder.setTitle(cachedName);
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				        switch (item) {
						case 0:{
							Call(positionItem);
						} break;
						case 1:{
							RemoveOne(positionItem);	
						} break;
						case 2:{
							RemoveByName(positionItem);
						} break;
						case 3:{
							RemoveByNumber(positionItem);
						} break;
						case 4:{
							RemoveAll();
						} break;
						case 5:{
							ViewMoreInfos(positionItem);
						} break;
						default:
							break;
						}
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();	
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		// If we set it to false, it's like the onClick was also performed
		return true;
	}
	/**
	 * Dials the stored number as a SIP URI with ACTION_CALL. NEW_TASK lets the start work even
	 * when the context is not an Activity. Nothing happens if the position is out of range.
	 */
	public void Call(int position){
		if(_mCursor.moveToPosition(position)){
			final String phoneNumber = _mCursor.getString(_mCursor.getColumnIndex(CallLog.Calls.NUMBER));
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(SipUri.forgeSipUri("vnptsip", SipUri.getCanonicalSipContact(phoneNumber, false)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", -1L);
            _mContext.startActivity(intent);
		}
	}
	/**
	 * Deletes only the call-log row whose _ID matches the tapped row.
	 */
	public void RemoveOne(int position){
		if(_mCursor.moveToPosition(position)){
			String callLogID = _mCursor.getString(_mCursor.getColumnIndex(CallLog.Calls._ID));
			String queryString = CallLog.Calls._ID + " = ?";
			_mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, queryString, new String[] { callLogID });	
		}
	}
	/**
	 * Deletes every call-log row whose NUMBER equals this row's number exactly, so the same number
	 * stored in another format is kept.
	 */
	public void RemoveByNumber(int position){
		if(_mCursor.moveToPosition(position)){
			String number = _mCursor.getString(_mCursor.getColumnIndex(CallLog.Calls.NUMBER));
			String queryString = CallLog.Calls.NUMBER + " = ?";
			_mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, queryString, new String[] { String.valueOf(number) });
		}
	}
	/**
	 * With a cached name, every row sharing that exact name is deleted, even if those rows have
	 * other numbers. Without a name, it deletes by number instead, matching the unsaved label
	 * shown in the menu.
	 */
	public void RemoveByName(int position){
		if(_mCursor.moveToPosition(position)){
			String cachedName = _mCursor.getString(_mCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
			if(cachedName == null || cachedName.isEmpty()){
				// Cached_Name là null
				RemoveByNumber(position);
			}else{
				// Cached_Name có tồn tại
				String queryString = CallLog.Calls.CACHED_NAME + " = ?";
				_mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, queryString, new String[] { cachedName });
			}
		}
	}
	/**
	 * Deletes nothing until the user confirms. The positive button then passes a null selection,
	 * which removes every row the call-log provider exposes.
	 */
	public void RemoveAll(){
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(_mContext, R.style.vnptTheme_Dialog));
		builder.setTitle("Xóa toàn bộ danh sách cuộc gọi");
		builder.setMessage("Bạn có chắc chắn không?");
		builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// xóa tất cả
				_mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
			}
		});
		builder.setNegativeButton("Không", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Opens the system view for this one entry by appending its _ID to the call-log content URI.
	 */
	public void ViewMoreInfos(int position){
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		if(_mCursor.moveToPosition(position)){
			long calllogID = _mCursor.getLong(_mCursor.getColumnIndex(CallLog.Calls._ID));
			Uri calllogUri = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, calllogID);
			intent.setData(calllogUri);
			_mContext.startActivity(intent);
		}
	}
	/**
	 * Strips separators from the number before dialing. A null or empty result places no call, and
	 * nothing happens while the service is unbound.
	 */
	private void placeCallWithNumber(String number){
        if (_mService != null) {
            String toCall = "";
            Long accountToUse = -1L;

            SipProfile acc = getAccount(0);
            if (acc != null) {
            	accountToUse = acc.id;
            }
            if (number != null) {
                toCall = PhoneNumberUtils.stripSeparators(number);
            }
            if (!TextUtils.isEmpty(toCall)) {
                // getAccount returns a profile with id -1 when no account is usable. Ids of 0 or
                // more dial through the service, and -1 places no call. Any other negative id is
                // handed to a call handler plugin, which calls back once it has loaded.
                if (accountToUse >= 0) {
                    // SIP CALL
                    try {
                    	_mService.makeCallWithOptions(toCall, accountToUse.intValue(), null);
                    } catch (RemoteException e) {
                        Log.e(THIS_FILE, "Service can't be called to make the call");
                    }
                } else if (accountToUse != -1L) {
                    // This is a call through a call handler plugin
                    CallHandlerPlugin ch = new CallHandlerPlugin(_mContext);
                    ch.loadFrom(accountToUse, toCall, new CallHandlerPlugin.OnLoadListener() {
                        public void onLoad(CallHandlerPlugin ch) {
                            placePluginCall(ch);
                        }
                    });
                }
            }
        }
	}
	
	/**
	 * If the plugin names a tel number to exclude, it first asks the service to ignore the next
	 * outgoing call for that number. It then fires the plugin's PendingIntent, and if that intent
	 * is cancelled it only logs.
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
	/**
	 * Queries accounts with active=1 and checks each one's display status in cursor order. The
	 * cursor is closed whether the loop returns, finishes or fails. If no account qualifies or the
	 * query errors, it returns a new SipProfile with id -1 instead of null, so callers can rely on
	 * a non-null result.
	 */
	public SipProfile getAccount(int index) {
        SipProfile account = null;
        Cursor c = _mContext.getContentResolver().query(SipProfile.ACCOUNT_URI, ACC_PROJECTION,
                "active=?", new String[] {
                    "1"
                }, null);
        // Return the first active account that is available for calls
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        account = new SipProfile(c);
                        AccountListUtils.AccountStatusDisplay accountStatusDisplay = AccountListUtils.getAccountDisplay(
                                _mContext, account.id);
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
        account = new SipProfile();
        account.id = -1L;
        return account;
    }
}
