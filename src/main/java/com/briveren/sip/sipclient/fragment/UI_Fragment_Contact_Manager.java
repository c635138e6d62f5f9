package com.briveren.sip.sipclient.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.briveren.sip.sipclient.R;
import com.briveren.sip.sipclient.adapter.Adapter_Contact_Manager;

/**
 * Contacts tab: lists contacts that have a display name and at least one phone number, and re-runs
 * the query on every change to the search text.
 */
public class UI_Fragment_Contact_Manager extends SherlockFragment
	implements LoaderManager.LoaderCallbacks<Cursor>{


	EditText _etSeachContact;
	ListView _lvContact;
	Adapter_Contact_Manager _lvContact_Adapter;
	/**
	 * Current search text, or null when the box is empty. Read by onCreateLoader.
	 */
	String _etSeachContact_CurrentFilter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_tab_contact, container, false);
	}
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    _lvContact = (ListView) getView().findViewById(R.id.ui_tab_contact_lv_contact);
	    _etSeachContact = (EditText) getView().findViewById(R.id.ui_tab_contact_et_seach_contact);

	    // The adapter starts without a cursor. Rows appear once the loader delivers one to
	    // onLoadFinished.
	    _lvContact_Adapter = new Adapter_Contact_Manager(getActivity(), null, 0);
	    _lvContact.setAdapter(_lvContact_Adapter);
	    _etSeachContact.setHint("Tìm");
	    TextWatcher filterTextWatcher = new TextWatcher() {
	    	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    		// Empty text becomes null, which switches onCreateLoader back to the unfiltered
	    		// URI.
	    		String newFilter = !TextUtils.isEmpty(s.toString()) ? s.toString() : null;
	            // Updates current filter to new filter
	            _etSeachContact_CurrentFilter = newFilter;
	            //start new query
	            getLoaderManager().restartLoader(0, null, UI_Fragment_Contact_Manager.this);
	    	}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				
			}
	    };
	    //add listener
	    _etSeachContact.addTextChangedListener(filterTextWatcher);

	    // Prepare the loader.  Either re-connect with an existing one,
	    // or start a new one.
	    getLoaderManager().initLoader(0, null, this);

	}

	// This is called when a new Loader needs to be created.  This
    // fragment only has one Loader, so we don't care about the ID.
    // First, pick the base URI to use depending on whether we are
    // currently filtering.
	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.CONTACT_STATUS, Contacts.CONTACT_PRESENCE, Contacts.PHOTO_ID, Contacts.LOOKUP_KEY};
	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri;
        if (_etSeachContact_CurrentFilter != null) {
        	// With a filter, the provider's filter URI does the name matching. The text is
        	// URI-encoded so spaces or slashes stay inside one path segment.
        	baseUri =  Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(_etSeachContact_CurrentFilter));
        } else {
        	baseUri = Contacts.CONTENT_URI;
        }

        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.

        // Select only Contacts that have a display name and a phone number and sort the list by the display name.
        String select = "((display_name NOTNULL) AND (display_name != '' )" +
                "AND (has_phone_number = 1 ))" ;
        // COLLATE LOCALIZED orders names by the device locale instead of raw character codes.
        return new CursorLoader(getActivity(), baseUri,
        		CONTACTS_SUMMARY_PROJECTION, select, null,
                Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    // This is called when a previously created loader has finished loading
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  (The framework will take care of closing the  old cursor once we return.)
        _lvContact_Adapter.swapCursor(data);
    }
    // This is called when a previously created loader is reset, making the data unavailable
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished() above is about to be closed. We need to make sure we are no longer using it.
        _lvContact_Adapter.swapCursor(null);
    }
}
