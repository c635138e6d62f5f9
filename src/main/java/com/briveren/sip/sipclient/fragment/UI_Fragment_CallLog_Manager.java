package com.briveren.sip.sipclient.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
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
import com.briveren.sip.sipclient.adapter.Adapter_CallLog_Manager;

/**
 * Call log tab: lists calls from the system call log, newest first, and re-runs the query on every
 * change to the search text.
 */
public class UI_Fragment_CallLog_Manager extends SherlockFragment
	implements LoaderManager.LoaderCallbacks<Cursor>{


	
	EditText _etSeachCallLog;
	ListView _lvCallLog;
	Adapter_CallLog_Manager _lv_CallLog_Adapter;
	/**
	 * Current search text, or null when the box is empty. Read by onCreateLoader.
	 */
	String _etSeachCallLog_CurrentFilter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_tab_calllog, container, false);
	}
	 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    _lvCallLog = (ListView) getView().findViewById(R.id.ui_tab_calllog_lv_calllog);
	    _etSeachCallLog = (EditText) getView().findViewById(R.id.ui_tab_calllog_et_seach_calllog);

	    // The adapter starts without a cursor. Rows appear once the loader delivers one to
	    // onLoadFinished.
	    _lv_CallLog_Adapter = new Adapter_CallLog_Manager(getActivity(), null, 0);
	    _lvCallLog.setAdapter(_lv_CallLog_Adapter);
	    _etSeachCallLog.setHint("Tìm");
	    TextWatcher filterTextWatcher = new TextWatcher() {
	    	public void onTextChanged(CharSequence s, int start, int before, int count) {
	    		// Empty text becomes null, which makes onCreateLoader drop the name filter.
	    		String newFilter = !TextUtils.isEmpty(s.toString()) ? s.toString() : null;
	            // Updates current filter to new filter
	            _etSeachCallLog_CurrentFilter = newFilter;
	            //start new query
	            getLoaderManager().restartLoader(0, null, UI_Fragment_CallLog_Manager.this);
	    	}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				
			}
	    };
	    //add listener
	    _etSeachCallLog.addTextChangedListener(filterTextWatcher);

	    // Prepare the loader.  Either re-connect with an existing one,
	    // or start a new one.
	    getLoaderManager().initLoader(0, null, this);

	}

	// This is called when a new Loader needs to be created.  This
    // fragment only has one Loader, so we don't care about the ID.
	static final String[] CALLLOGS_SUMMARY_PROJECTION = new String[] {  "_id",  "name", "number", "date", "type", "numbertype", "duration"};
	/**
	 * Loader id 0 is the same one restartLoader uses in the watcher, so each keystroke replaces
	 * this query.
	 */
	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri;
        baseUri = CallLog.Calls.CONTENT_URI;
        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.

        // Select only calls that have a number, filtered by name if a filter is set, newest first.
        String select = "((number NOTNULL) AND (number != '' ))" ;
        String[] selectArgs = null;
        if (_etSeachCallLog_CurrentFilter != null) {
        	// The filter is passed as a bound argument, so quotes in the typed text cannot break
        	// the SQL. The % on both sides makes it a substring match: "an" matches "Lan".
        	select = "((name LIKE ?)" + " AND(number NOTNULL) AND(number != '' ))" ;
        	selectArgs = new String[] { "%" + _etSeachCallLog_CurrentFilter + "%" };
        }
        return new CursorLoader(getActivity(), baseUri,
        		CALLLOGS_SUMMARY_PROJECTION, select, selectArgs, "date DESC");
    }

    // This is called when a previously created loader has finished loading
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  (The framework will take care of closing the  old cursor once we return.)
        _lv_CallLog_Adapter.swapCursor(data);
    }
    // This is called when a previously created loader is reset, making the data unavailable
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished() above is about to be closed. We need to make sure we are no longer using it.
        _lv_CallLog_Adapter.swapCursor(null);
    }
}
