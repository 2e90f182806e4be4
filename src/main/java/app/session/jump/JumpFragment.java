/*
 * Runs a jump to a chosen target in one of two protocol versions, chosen by the app's jumpVersion
 * value, and reports the outcome through completedEvents or failedEvents. beginJump either holds a
 * password-prompting version 0 target without sending and fires refresher, or starts the jump at
 * once. performJump marks a request as in progress, subscribes the reply listener for the version
 * and sends the request. The reply clears the progress flag, then either completes, shows a
 * JumpErrorDialog or abandons the jump through finishJump.
 */
package app.session.jump;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.client.rpc.AccountRequests;
import app.session.model.JumpDetails;
import app.util.ByteArray;
import app.util.events.ValueNotifier;
import app.util.events.ChangeNotifier;
import app.util.events.Listener3;
import app.util.events.Lifecycle;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

public class JumpFragment extends Fragment
{
	private AccountRequests controller;
	private RepActivity host;
	private Lifecycle subscriptions = new Lifecycle();
	private JumpDetails target;
	/**
	 * Kept so that a forced retry from the error dialog can resend the same note when the target
	 * prompts for a password.
	 */
	private String pendingNote = "";
	/**
	 * True from sending until a reply arrives; while it is set, performJump refuses to start
	 * another jump.
	 */
	private boolean inProgress = false;
	public ValueNotifier<JumpDetails> completedEvents = new ValueNotifier<JumpDetails>();
	public ValueNotifier<JumpDetails> failedEvents = new ValueNotifier<JumpDetails>();
	/**
	 * Fired only by selectTarget, when beginJump holds a target without sending.
	 */
	public ChangeNotifier refresher = new ChangeNotifier();

	private Listener3<ByteArray, String, Boolean> joinCallback = new Listener3<ByteArray, String, Boolean>()
	{
		@Override
		public void onEvent(ByteArray sessionKey, String error, Boolean hasAlternateTool)
		{
			// Cleared first so that a retry started from the error dialog is not refused.
			inProgress = false;
			// Removes the listener subscribed in performJump; the next request subscribes it
			// again.
			controller.jumpStartV0Response.unsubscribe(subscriptions);
			// An empty error means success. For example, ("", false) completes; ("busy", true)
			// offers the forced retry; ("busy", false) only shows the message.
			if (error.length() == 0)
			{
				completedEvents.fire(target);
				// Cleared only after firing, so listeners still receive the target in the event.
				target = null;
			}
			else if (!hasAlternateTool)
			{
				showErrorDialog(error, false);
			}
			else
			{
				showErrorDialog(error, true);
			}
		}
	};

	/**
	 * Reply for jumpVersion 1. A failure is always abandoned: at once without a message, else by
	 * the OK of the error dialog that shows it.
	 */
	private Listener3<ByteArray, Boolean, String> choiceCallback = new Listener3<ByteArray, Boolean, String>()
	{
		@Override
		public void onEvent(ByteArray sessionKey, Boolean succeeded, String error)
		{
			inProgress = false;
			controller.jumpStartV1Response.unsubscribe(subscriptions);
			if (succeeded)
			{
				completedEvents.fire(target);
				target = null;
			}
			else
			{
				if (error.length() > 0)
				{
					showErrorDialog(error, false);
				}
				else
				{
					resumePending();
				}
			}
		}
	};

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		subscriptions.clear();
	}

	@Override
	public void onSaveInstanceState(Bundle args)
	{
		super.onSaveInstanceState(args);
		args.putBoolean("created", true);
	}

	/**
	 * Reads "error" and "has_choice" from the arguments written by showErrorDialog. With a choice,
	 * yes retries with force set and no abandons; without one, the only button abandons the target
	 * unless a jump still runs.
	 */
	public static class JumpErrorDialog extends DialogFragment
	{
		private JumpFragment owner;

		@Override
		public Dialog onCreateDialog(Bundle savedState)
		{
			owner = ((MainActivity) getActivity()).getJumpItemStartLogic();
			AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
			builder.setMessage(getArguments().getString("error"));
			if (getArguments().getBoolean("has_choice"))
			{
				builder.setNeutralButtonRes(R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// The failed reply left target set, so it still names the failed jump
						// here. A null prompt flag counts as no prompt, so that case retries with
						// an empty note.
						if (owner.target.isPromptForPassword() != null && owner.target.isPromptForPassword())
						{
							owner.performJump(owner.target, owner.pendingNote, true);
						}
						else
						{
							owner.performJump(owner.target, "", true);
						}
					}
				});
				builder.setPositiveButtonRes(R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						owner.resumePending();
					}
				});
			}
			else
			{
				builder.setNeutralButtonRes(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// A jump still running (the dialog said to wait for it) is not abandoned.
						if (!owner.inProgress)
						{
							owner.resumePending();
						}
					}
				});
			}
			return builder.create();
		}
	}

	public void reconnect()
	{
		// reconnect and resumePending both abandon the current target in the same way.
		finishJump(target);
	}

	public void resumePending()
	{
		finishJump(target);
	}

	public JumpDetails getTarget()
	{
		return target;
	}

	@Override
	public void onActivityCreated(Bundle state)
	{
		super.onActivityCreated(state);
		host = (RepActivity) getActivity();
		// A retained instance keeps its controller; a new one, also one made from saved state,
		// takes it.
		if (controller == null)
		{
			controller = host.getServer().getAccountRequests();
		}
	}

	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
		// Retained so that target, pendingNote and inProgress outlive activity recreation while a
		// reply is outstanding.
		setRetainInstance(true);
	}

	private void selectTarget(JumpDetails jump)
	{
		target = jump;
		refresher.fire();
	}

	public void beginJump(JumpDetails jump)
	{
		Boolean promptPass = jump.isPromptForPassword();
		// Only version 0 with a password prompt defers. For example, a prompting target with
		// jumpVersion 1 still starts at once with an empty note.
		if (promptPass != null && promptPass
			&& host.getServer().getApp().jumpVersion.getValue() == 0)
		{
			selectTarget(jump);
		}
		else
		{
			jumpWithNote(jump, "");
		}
	}

	public void finishJump(JumpDetails jump)
	{
		// The old target was already passed in as jump, so failedEvents still receives the
		// abandoned jump after the field is cleared.
		target = null;
		inProgress = false;
		failedEvents.fire(jump);
	}

	public void jumpWithNote(JumpDetails jump, String note)
	{
		performJump(jump, note, false);
	}

	public void retryWithNote(String note)
	{
		performJump(target, note, false);
	}

	private void showErrorDialog(String message, boolean hasChoice)
	{
		Bundle args = new Bundle();
		args.putString("error", message);
		args.putBoolean("has_choice", hasChoice);
		DialogFragment d = new JumpErrorDialog();
		d.setArguments(args);
		d.show(getFragmentManager(), "active_dialog");
	}

	private void performJump(JumpDetails jump, String note, boolean force)
	{
		if (inProgress)
		{
			// The new request is not queued; the user is only told to wait, and the running jump
			// carries on.
			showErrorDialog(host.getString(R.string.wait_for_jump), false);
			return;
		}
		// The state is set before sending, because the reply callbacks read target.
		pendingNote = note;
		target = jump;
		inProgress = true;
		// Version 0 sends the note and the force flag; version 1 sends only the object id, so
		// neither a note nor a forced retry reaches the server there.
		switch (host.getServer().getApp().jumpVersion.getValue())
		{
		case 0: {
			controller.jumpStartV0Response.subscribe(subscriptions, joinCallback);
			controller.startJumpV0(target.getObjectId(), note, force);
			break;
		}
		case 1: {
			controller.jumpStartV1Response.subscribe(subscriptions, choiceCallback);
			controller.startJumpV1(target.getObjectId());
		}
		}
	}
}
