/*
 * Binds the dial pad keys to a number field: each key plays its tone and types into the field, the
 * delete keys edit it, and the call key sends the typed number out as a call intent with the app's
 * call scheme. The tone generator lives from onActivityCreated to onDestroyView, so it is rebuilt
 * whenever the tab's view is rebuilt, and the key callbacks assume the view exists.
 */
package com.briveren.sip.sipclient.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.briveren.sip.api.SipProfile;
import com.briveren.sip.api.SipUri;
import com.briveren.sip.sipclient.R;
import com.briveren.sip.sipclient.ui.UI_Layout_Account_Add;
import com.briveren.sip.sipclient.ui.UI_Layout_Dialpad;

/**
 * Dial pad tab: the keys of UI_Layout_Dialpad type into the number field and call it.
 */
public class UI_Fragment_Dialpad extends SherlockFragment implements UI_Layout_Dialpad.OnDialKeyListener {

	EditText _etNumber;
	ToneGenerator _mToneGenerator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_tab_dialpad, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		_etNumber = (EditText) getView().findViewById(R.id.ui_tab_dialpad_et_number);
		((UI_Layout_Dialpad) getView().findViewById(R.id.ui_tab_dialpad_dialpad)).setOnDialKeyListener(this);
		// Volume 80 on ToneGenerator's 0 to 100 scale, on the DTMF stream.
		_mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the creation in onActivityCreated; after release the generator is unusable,
		// so a re-attached tab makes a new one.
		_mToneGenerator.release();
	}

	@Override
	public void onTrigger(int keyCode, int dialTone) {
		// The tone lasts 150 ms; handing the key to the field lets EditText insert its character
		// at the cursor as a hardware key would.
		_mToneGenerator.startTone(dialTone, 150);
		_etNumber.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Override
	public void deleteOne() {
		Editable number = _etNumber.getText();
		if (number.length() > 0) {
			// Removes the last character, not the one at the cursor; an empty field is left alone.
			number.delete(number.length() - 1, number.length());
		}
	}

	@Override
	public void deleteAll() {
		_etNumber.setText("");
	}

	@Override
	public void addPlusSign() {
		_etNumber.append("+");
	}

	/**
	 * Calls the typed number as the call log does; nothing when no number is typed.
	 */
	@Override
	public void placeCall() {
		String number = _etNumber.getText().toString();
		if (TextUtils.isEmpty(number)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_CALL);
		// Strips any display form first, so "<sip:12@h>" is called as 12@h under the app scheme,
		// and a plain number stays as typed.
		intent.setData(SipUri.forgeSipUri("vnptsip", SipUri.getCanonicalSipContact(number, false)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// -1 is passed as the account id, the value SipProfile uses for an unsaved profile.
		intent.putExtra("id", -1L);
		startActivity(intent);
	}

	/**
	 * Opens the account editor on the stored account, or on a new one when none is stored.
	 */
	@Override
	public void editAccount() {
		Intent intent = new Intent(getActivity(), UI_Layout_Account_Add.class);
		// No sort order, so the first row is whatever the provider returns first; with no rows or
		// a null cursor no id is put and the editor gets none.
		Cursor c = getActivity().getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { "id" }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				intent.putExtra("id", c.getLong(0));
			}
			c.close();
		}
		startActivity(intent);
	}
}
