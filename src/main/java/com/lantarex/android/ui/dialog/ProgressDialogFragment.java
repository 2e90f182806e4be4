/*
 * Progress dialog built through AlertDialogBuilder, whose message line shows the message and a
 * percentage. setProgress stores the value and rewrites the text once onCreateDialog has found the
 * message view; before that it only stores it, and onCreateDialog reapplies it. The title,
 * message, progress and touch-outside flag are saved in the instance state and read back when the
 * dialog is recreated.
 */
package com.lantarex.android.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lantarex.android.ui.LayoutIds;
import com.lantarex.android.ui.ResId;

public class ProgressDialogFragment extends DialogFragment
{
	private String	title;
	private String	message;
	private int		progress			= 0;

	private TextView	messageView;
	
	private boolean		cancelableOutside;

	public ProgressDialogFragment setProgress(Integer progress)
	{
		this.progress = progress;
		if (messageView != null)
		{
			// Example: message "Uploading" with progress 42 gives "Uploading 42%"; a null or empty
			// message gives "42%"; a progress of 0 or below shows the message alone.
			if (this.progress > 0 && this.message != null && this.message.length() > 0)
			{
				messageView.setText(this.message.concat(" ").concat(String.valueOf(progress).concat("%")));
			}
			else if(this.progress > 0)
			{
				messageView.setText(String.valueOf(progress).concat("%"));
			}
			else
			{
				messageView.setText(this.message);
			}
		}
		return this;
	}

	public ProgressDialogFragment setMessage(String message)
	{
		this.message = message;
		return this;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("title", this.title);
		outState.putString("message", this.message);
		outState.putInt("progress", this.progress);
		outState.putBoolean("cancelable_outside", this.cancelableOutside);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			this.title = savedInstanceState.getString("title");
			this.message = savedInstanceState.getString("message");
			this.progress = savedInstanceState.getInt("progress");
			this.cancelableOutside = savedInstanceState.getBoolean("cancelable_outside");
		}

		AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
		builder.setTitle(title);
		builder.setCanceledOnTouchOutside(this.cancelableOutside);

		View progressView = builder.inflate(LayoutIds.progress_dialog_content);

		messageView = progressView.findViewById(ResId.progress_dialog_message);
		// Applies the stored or restored progress to the new view, since earlier setProgress calls
		// had no view to update.
		setProgress(progress);

		builder.setView(progressView);

		return builder.create();
	}
}
