/*
 * Shows a dialog prompt for a whole number. buildBody makes a single-line digit field, masked if
 * the mask_input argument is set, and fills it with the default argument. A watcher then enables
 * OK only while the text length lies within the min and max arguments. onConfirm parses the field
 * and reports the value, the context argument and the canceled flag through the responder.
 */
package app.prompt2;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.util.SimpleTextWatcher;

import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

/**
 * Input is restricted to digits and the result is sent as a number.
 */
public class NumberPrompt extends BasePromptFragment {

	private EditText input;

	@Override
	protected LinearLayout buildBody(AlertDialogBuilder dialog, Bundle savedState) {
		LinearLayout body = (LinearLayout) dialog.inflate(R.layout.prompt_text);
		input = (EditText)body.findViewById(R.id.prompt_text_input);
		input.setSingleLine(true);
		if(getArguments().getBoolean("mask_input")) {
			// The number password variation hides the digits as they are typed while still
			// limiting input to digits.
			input.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
		} else {
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// The listener is added after this setText, so the default text is never checked. OK keeps
		// whatever state the dialog starts in until the first edit, even if the default's length
		// lies outside min and max.
		input.setText(String.valueOf(getArguments().getInt("default")));
		
		input.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// min and max bound the number of characters, not the value: with min 1 and max 4,
				// "0" through "9999" pass.
				if (!(s.length() >= getArguments().getInt("min") && s.length() <= getArguments().getInt("max"))) {
					disableOk();
				} else {
					enableOk();
				}
			}
		});
		
		return body;
	}

	@Override
	protected void onConfirm(Boolean canceled) {
		Integer value;
		try {
			// Text that is too long for an int, such as "99999999999", also throws
			// NumberFormatException and falls back to the default.
			value = Integer.valueOf(input.getText().toString());
		} catch(NumberFormatException e) {
			// Empty or unparsable text falls back to the default, so a number is always sent.
			value = getArguments().getInt("default");
		}
		
		// The value is reported even when the dialog was canceled, with canceled sent alongside
		// it.
		responder.respondNumber(getArguments().getString("context"), value, canceled);
	}

	@Override
	protected boolean hasOkCancel() {
		return true;
	}

}
