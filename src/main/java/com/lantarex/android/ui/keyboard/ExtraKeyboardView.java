/*
 * Connects a strip of buttons to a ScreenShareController. The constructor inflates the key strip
 * and binds each button either to a keysym or to a modifier, and setScreenSharingManager supplies
 * the controller. Modifier state lives only in the controller's pending key-down and key-up sets;
 * the buttons hold none of their own. After every click, refreshKeys repaints the buttons from
 * those sets.
 */
package com.lantarex.android.ui.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.screenshare.session.ScreenShareController;
import app.screenshare.session.ScreenShareController.ModifierKey;
import app.thin.message.KeySym;

import com.lantarex.thinrep.android.R;

/**
 * Row of extra keys shown above the soft keyboard while a screen is shared. A key sends its X11
 * keysym as a tap. Alt and Ctrl are modifiers: the first tap presses one and keeps it down for the
 * next key (a pending key down), a second tap keeps it down until sharing resumes (a pending key
 * up), a third tap releases it. Children declared in the layout (the Ctrl+Alt+Del button) follow
 * the keys.
 */
public class ExtraKeyboardView extends LinearLayout {
	/**
	 * Null until setScreenSharingManager runs; the click listeners use it without a check.
	 */
	private ScreenShareController manager;
	private Button altButton;
	private Button controlButton;

	public ExtraKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false so the next line can add the strip with weighted layout params.
		View keys = inflater.inflate(R.layout.screen_sharing_extra_keyboard_keys, this, false);
		// The keys scroll in the room that the children declared in the layout leave them.
		addView(keys, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

		// The two modifier buttons are kept so refreshKeys can repaint them; the other keys need
		// no field.
		altButton = bindModifier(R.id.ex_keyboard_alt, ModifierKey.KEY_ALT);
		controlButton = bindModifier(R.id.ex_keyboard_control, ModifierKey.KEY_CONTROL);
		bindKey(R.id.ex_keyboard_tab, KeySym.XK_Tab);
		bindKey(R.id.ex_keyboard_left, KeySym.XK_Left);
		bindKey(R.id.ex_keyboard_right, KeySym.XK_Right);
		bindKey(R.id.ex_keyboard_up, KeySym.XK_Up);
		bindKey(R.id.ex_keyboard_down, KeySym.XK_Down);
		bindKey(R.id.ex_keyboard_f1, KeySym.XK_F1);
		bindKey(R.id.ex_keyboard_f2, KeySym.XK_F2);
		bindKey(R.id.ex_keyboard_f3, KeySym.XK_F3);
		bindKey(R.id.ex_keyboard_f4, KeySym.XK_F4);
		bindKey(R.id.ex_keyboard_f5, KeySym.XK_F5);
		bindKey(R.id.ex_keyboard_f6, KeySym.XK_F6);
		bindKey(R.id.ex_keyboard_f7, KeySym.XK_F7);
		bindKey(R.id.ex_keyboard_f8, KeySym.XK_F8);
		bindKey(R.id.ex_keyboard_f9, KeySym.XK_F9);
		bindKey(R.id.ex_keyboard_f10, KeySym.XK_F10);
		bindKey(R.id.ex_keyboard_f11, KeySym.XK_F11);
		bindKey(R.id.ex_keyboard_f12, KeySym.XK_F12);
		bindKey(R.id.ex_keyboard_esc, KeySym.XK_Escape);
		bindKey(R.id.ex_keyboard_insert, KeySym.XK_Insert);
		bindKey(R.id.ex_keyboard_del, KeySym.XK_Delete);
		bindKey(R.id.ex_keyboard_home, KeySym.XK_Home);
		bindKey(R.id.ex_keyboard_end, KeySym.XK_End);
		bindKey(R.id.ex_keyboard_pgup, KeySym.XK_Page_Up);
		bindKey(R.id.ex_keyboard_pgdn, KeySym.XK_Page_Down);
	}

	/**
	 * Must be set before any key is clicked.
	 */
	public void setScreenSharingManager(ScreenShareController manager) {
		this.manager = manager;
		refreshKeys();
	}

	/**
	 * Shows each modifier's state: activated while it waits for the next key, selected while it
	 * is held.
	 */
	public void refreshKeys() {
		// With no controller there are no sets to read, so the buttons keep their inflated state.
		if (manager == null) {
			return;
		}
		refreshModifier(altButton, ModifierKey.KEY_ALT);
		refreshModifier(controlButton, ModifierKey.KEY_CONTROL);
	}

	private void refreshModifier(Button button, ModifierKey key) {
		// The click handler never puts a key in both sets, so at most one of these two states is
		// on at a time.
		button.setActivated(manager.getPendingKeyDowns().contains(key));
		button.setSelected(manager.getPendingKeyUps().contains(key));
	}

	private void bindKey(int id, final KeySym keySym) {
		// Searches this view and its descendants, including the inflated strip, so the id must
		// exist somewhere in that tree.
		Button button = findViewById(id);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap also releases the modifiers pending for it.
				manager.tapKey(keySym.getValue());
				// Repaints because the tap may have cleared pending modifiers.
				refreshKeys();
			}
		});
	}

	private Button bindModifier(int id, final ModifierKey key) {
		Button button = findViewById(id);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Computed on every tap but used only when the key is pressed or released.
				int keycode = ScreenShareController.toKeycode(key).getValue();
				// Alt from no state: tap 1 calls pressKey and puts KEY_ALT in pendingKeyDowns. Tap
				// 2 moves it to pendingKeyUps without sending anything. Tap 3 removes it and calls
				// releaseKey, leaving both sets empty, so tap 4 starts over.
				if (manager.getPendingKeyDowns().remove(key)) {
					manager.getPendingKeyUps().add(key);
				} else if (manager.getPendingKeyUps().remove(key)) {
					manager.releaseKey(keycode);
				} else {
					manager.pressKey(keycode);
					manager.getPendingKeyDowns().add(key);
				}
				// Repaints from the sets just changed.
				refreshKeys();
			}
		});
		return button;
	}
}
