/*
 * Shows a text field whose input type comes from the mask_input and multiline arguments, and
 * enables OK only while the text length lies between the min and max arguments. On confirm the
 * current text is sent with the canceled flag.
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

public class MultilineTextPrompt extends BasePromptFragment {

	private EditText input;

	@Override
	protected LinearLayout buildBody(AlertDialogBuilder dialog, Bundle savedState) {
		LinearLayout body = (LinearLayout) dialog.inflate(R.layout.prompt_text);
		input = (EditText)body.findViewById(R.id.prompt_text_input);

		// Flags combine by bitwise OR; the password variation hides the typed characters.
		int style = InputType.TYPE_CLASS_TEXT;
		if(getArguments().getBoolean("mask_input")) {
			style |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		if(getArguments().getBoolean("multiline")) {
			style |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		input.setInputType(style);
		
		// The default is set before the watcher is added, so it is not length-checked here.
		input.setText(getArguments().getString("default"));
		
		input.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Both bounds are inclusive and read from the arguments on each edit: with min 1
				// and max 10, empty text or 11 characters disables OK, and 10 characters enables
				// it.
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
		// The text is sent whether or not the prompt was canceled; the flag tells the responder
		// which.
		responder.respondText(getArguments().getString("context"), input.getText().toString(), canceled);
	}

	@Override
	protected boolean hasOkCancel() {
		return true;
	}

}
