/*
 * Row of extra keyboard buttons (modifiers, arrows, function, editing and paging keys) inflated
 * from screen_sharing_extra_keyboard_keys. The constructor binds each button to a fixed KeyEvent
 * code, and a click passes that code to ShellManager.pressKey. setRemoteShellManager must be
 * called before any button is clicked, because the listeners read remoteShell when they run.
 */
package com.lantarex.android.rep.ui.session;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.prompt.ShellManager;

import com.lantarex.thinrep.android.R;

public class ShellKeysView extends RelativeLayout {
	/**
	 * Read at click time, so replacing it redirects all buttons without rebinding them.
	 */
	private ShellManager remoteShell;

	public ShellKeysView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.screen_sharing_extra_keyboard_keys, this, true);

		// Each id must exist in the inflated layout; otherwise findViewById returns null and
		// bindKey throws.
		bindKey(R.id.ex_keyboard_alt, KeyEvent.KEYCODE_ALT_LEFT);
		bindKey(R.id.ex_keyboard_control, KeyEvent.KEYCODE_CTRL_LEFT);
		bindKey(R.id.ex_keyboard_tab, KeyEvent.KEYCODE_TAB);
		bindKey(R.id.ex_keyboard_left, KeyEvent.KEYCODE_DPAD_LEFT);
		bindKey(R.id.ex_keyboard_right, KeyEvent.KEYCODE_DPAD_RIGHT);
		bindKey(R.id.ex_keyboard_up, KeyEvent.KEYCODE_DPAD_UP);
		bindKey(R.id.ex_keyboard_down, KeyEvent.KEYCODE_DPAD_DOWN);
		bindKey(R.id.ex_keyboard_f1, KeyEvent.KEYCODE_F1);
		bindKey(R.id.ex_keyboard_f2, KeyEvent.KEYCODE_F2);
		bindKey(R.id.ex_keyboard_f3, KeyEvent.KEYCODE_F3);
		bindKey(R.id.ex_keyboard_f4, KeyEvent.KEYCODE_F4);
		bindKey(R.id.ex_keyboard_f5, KeyEvent.KEYCODE_F5);
		bindKey(R.id.ex_keyboard_f6, KeyEvent.KEYCODE_F6);
		bindKey(R.id.ex_keyboard_f7, KeyEvent.KEYCODE_F7);
		bindKey(R.id.ex_keyboard_f8, KeyEvent.KEYCODE_F8);
		bindKey(R.id.ex_keyboard_f9, KeyEvent.KEYCODE_F9);
		bindKey(R.id.ex_keyboard_f10, KeyEvent.KEYCODE_F10);
		bindKey(R.id.ex_keyboard_f11, KeyEvent.KEYCODE_F11);
		bindKey(R.id.ex_keyboard_f12, KeyEvent.KEYCODE_F12);
		bindKey(R.id.ex_keyboard_esc, KeyEvent.KEYCODE_ESCAPE);
		bindKey(R.id.ex_keyboard_insert, KeyEvent.KEYCODE_INSERT);
		bindKey(R.id.ex_keyboard_del, KeyEvent.KEYCODE_FORWARD_DEL);
		bindKey(R.id.ex_keyboard_home, KeyEvent.KEYCODE_MOVE_HOME);
		bindKey(R.id.ex_keyboard_end, KeyEvent.KEYCODE_MOVE_END);
		bindKey(R.id.ex_keyboard_pgup, KeyEvent.KEYCODE_PAGE_UP);
		bindKey(R.id.ex_keyboard_pgdn, KeyEvent.KEYCODE_PAGE_DOWN);
	}

	public void setRemoteShellManager(ShellManager remoteShell) {
		this.remoteShell = remoteShell;
	}

	/**
	 * Looks the button up inside this view's own hierarchy and gives it a listener that keeps the
	 * key code.
	 */
	private void bindKey(int id, int keycode) {
		Button button = (Button) findViewById(id);
		button.setOnClickListener(new KeyClickListener(keycode));
	}

	/**
	 * One instance per button, holding the code fixed at bind time.
	 */
	public class KeyClickListener implements OnClickListener {
		private int keyCode;

		public KeyClickListener(int keyCode) {
			this.keyCode = keyCode;
		}

		@Override
		public void onClick(View v) {
			// Each click sends one pressKey. Alt and Control go out like any other key, and no
			// held or toggled state is kept here.
			remoteShell.pressKey(keyCode);
		}

	}
}
