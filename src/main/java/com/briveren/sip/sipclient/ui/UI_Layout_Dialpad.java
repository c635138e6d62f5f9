/*
 * A LinearLayout that inflates a dialpad and turns its button presses into calls on one
 * OnDialKeyListener. The constructor inflates the buttons. onFinishInflate makes this object the
 * click listener of the twelve digit keys plus the account, call and delete buttons, and the
 * long-click listener of 0 and delete. onClick maps digit ids through DIGITS_BTNS to a key code
 * and a DTMF tone, and the other buttons to their own callbacks. Until setOnDialKeyListener is
 * called, every press is ignored.
 */
package com.briveren.sip.sipclient.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.briveren.sip.sipclient.R;

import java.util.HashMap;
import java.util.Map;

public class UI_Layout_Dialpad extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * Receives every dialpad action; onTrigger gets a KeyEvent key code first and a ToneGenerator
	 * tone second.
	 */
	public interface OnDialKeyListener {
		void onTrigger(int keyCode, int dialTone);
		void deleteOne();
		void deleteAll();
		void placeCall();
		void editAccount();
		void addPlusSign();
    }
	
	// button id -> {dial tone, key code}
	@SuppressLint("UseSparseArrays")
	private static final Map<Integer, int[]> DIGITS_BTNS = new HashMap<Integer, int[]>();
    static {
    	// Each value array holds the tone at index 0 and the key code at index 1; onClick relies
    	// on this order when it swaps them for onTrigger.
    	DIGITS_BTNS.put(R.id.ui_layout_dialpad_btn_0, new int[] {ToneGenerator.TONE_DTMF_0, KeyEvent.KEYCODE_0});
    	DIGITS_BTNS.put(R.id.ui_layout_dialpad_btn_1, new int[] {ToneGenerator.TONE_DTMF_1, KeyEvent.KEYCODE_1});
        DIGITS_BTNS.put(R.id.ui_layout_dialpad_btn_2, new int[] {ToneGenerator.TONE_DTMF_2, KeyEvent.KEYCODE_2});
        DIGITS_BTNS.put(R.id.ui_layout_dialpad_btn_3, new int[] {ToneGenerator.TONE_DTMF_3, KeyEvent.KEYCODE_3});
        DIGITS_BTNS.put(R.id.ui_layout_dialpad_btn_4, new int[] {ToneGenerator.TONE_DTMF_4, KeyEvent.KEYCODE_4});
        DIGITS_BTNS.put(R.id.ui_layout_dialpad_btn_5, new int[] {ToneGenerator.TONE_DTMF_5, KeyEvent.KEYCODE_5});
        DIGITS_BTNS.put(R.id.ui_layout_dialpad_btn_6, new int[] {ToneGenerator.TONE_DTMF_6, KeyEvent.KEYCODE_6});
        DIGITS_BTNS.put(R.id.ui_layout_dialpad_btn_7, new int[] {ToneGenerator.TONE_DTMF_7, KeyEvent.KEYCODE_7});
        DIGITS_BTNS.put(R.id.ui_layout_dialpad_btn_8, new int[] {ToneGenerator.TONE_DTMF_8, KeyEvent.KEYCODE_8});
        DIGITS_BTNS.put(R.id.ui_layout_dialpad_btn_9, new int[] {ToneGenerator.TONE_DTMF_9, KeyEvent.KEYCODE_9});
        DIGITS_BTNS.put(R.id.ui_layout_dialpad_btn_pound, new int[] {ToneGenerator.TONE_DTMF_P, KeyEvent.KEYCODE_POUND});
        DIGITS_BTNS.put(R.id.ui_layout_dialpad_btn_star, new int[] {ToneGenerator.TONE_DTMF_S, KeyEvent.KEYCODE_STAR});
    }
    
	/**
	 * Keyed by the same twelve button ids as DIGITS_BTNS, with the pound and star keys named as
	 * words rather than symbols.
	 */
	private static final SparseArray<String> DIGITS_NAMES = new SparseArray<String>();
	static {
		DIGITS_NAMES.put(R.id.ui_layout_dialpad_btn_0, "0");
        DIGITS_NAMES.put(R.id.ui_layout_dialpad_btn_1, "1");
        DIGITS_NAMES.put(R.id.ui_layout_dialpad_btn_2, "2");
        DIGITS_NAMES.put(R.id.ui_layout_dialpad_btn_3, "3");
        DIGITS_NAMES.put(R.id.ui_layout_dialpad_btn_4, "4");
        DIGITS_NAMES.put(R.id.ui_layout_dialpad_btn_5, "5");
        DIGITS_NAMES.put(R.id.ui_layout_dialpad_btn_6, "6");
        DIGITS_NAMES.put(R.id.ui_layout_dialpad_btn_7, "7");
        DIGITS_NAMES.put(R.id.ui_layout_dialpad_btn_8, "8");
        DIGITS_NAMES.put(R.id.ui_layout_dialpad_btn_9, "9");
        DIGITS_NAMES.put(R.id.ui_layout_dialpad_btn_pound, "pound");
        DIGITS_NAMES.put(R.id.ui_layout_dialpad_btn_star, "star");
	}
	
	private OnDialKeyListener onDialKeyListener;
	
	
	/**
	 * Inflating with attachToRoot true makes the layout's buttons children of this view, so the
	 * findViewById lookups in onFinishInflate can find them.
	 */
	public UI_Layout_Dialpad(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.ui_layout_dialpad, this, true);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Each digit id must resolve to an ImageButton in the inflated layout; another view type
		// fails the cast, and a missing id gives null.
		for (int id : DIGITS_BTNS.keySet()) {
			ImageButton btn = (ImageButton) findViewById(id);
			btn.setOnClickListener(this);
		}
		findViewById(R.id.ui_layout_dialpad_btn_account).setOnClickListener(this);
		findViewById(R.id.ui_layout_dialpad_btn_call).setOnClickListener(this);
		findViewById(R.id.ui_layout_dialpad_btn_delete).setOnClickListener(this);
		
		// Only these two buttons get long presses; all the other keys react to clicks alone.
		findViewById(R.id.ui_layout_dialpad_btn_0).setOnLongClickListener(this);
		findViewById(R.id.ui_layout_dialpad_btn_delete).setOnLongClickListener(this);
		
	}

    /**
     * Set the on dial key listener.
     * @param listener the listener to notify
     */
    public void setOnDialKeyListener(OnDialKeyListener listener) {
        onDialKeyListener = listener;
    }
    
    @Override
    public void onClick(View v) {
        final int view_id = v.getId();
        // Example: tapping the 5 key finds {TONE_DTMF_5, KEYCODE_5} and calls onTrigger(KEYCODE_5,
        // TONE_DTMF_5); an id that matches no branch does nothing.
        if (onDialKeyListener != null) {
            if (DIGITS_BTNS.containsKey(view_id)) {
                int[] datas = DIGITS_BTNS.get(view_id);
                onDialKeyListener.onTrigger(datas[1], datas[0]);
            } else if(view_id == R.id.ui_layout_dialpad_btn_delete){
            	onDialKeyListener.deleteOne();
            } else if (view_id == R.id.ui_layout_dialpad_btn_call) {
            	onDialKeyListener.placeCall();
        	} else if (view_id == R.id.ui_layout_dialpad_btn_account) {
        		onDialKeyListener.editAccount();
        	}
        }
    }

    @Override
    public boolean onLongClick(View v) {
        final int view_id = v.getId();
        if (onDialKeyListener != null) {
            // Delete maps to deleteAll and 0 maps to addPlusSign, and each call is followed by
            // clearing the pressed state that the note on the return relies on.
            if (view_id == R.id.ui_layout_dialpad_btn_delete) {
            	onDialKeyListener.deleteAll();
                v.setPressed(false);
            } else if (view_id == R.id.ui_layout_dialpad_btn_0 ) {
            	onDialKeyListener.addPlusSign();
                v.setPressed(false);
            }
        }
        // Returning false leaves the long press unconsumed, but setPressed(false) above clears the
        // pressed state, so release does not fire the click: no deleteOne, no onTrigger for 0.
        return false;
    }

}
