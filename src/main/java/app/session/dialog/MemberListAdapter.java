/*
 * Lists chat members with a remove button on each row. Pressing it opens RemoveMemberDialog, which
 * asks for confirmation before sending the server's remove request for that member's id. The id
 * travels in the fragment arguments as raw bytes, so the confirmation still works if the fragment
 * is recreated from its arguments.
 */
package app.session.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.conference.chat.ChatMember;
import app.conference.chat.ChatMemberList;
import app.util.ByteArray;
import app.util.events.Lifecycle;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.android.ui.lists.SelectableItemListAdapter;
import com.lantarex.thinrep.android.R;

public class MemberListAdapter extends SelectableItemListAdapter<ChatMember>
{
	private SessionActivity activity;

	public MemberListAdapter(SessionActivity parent, Lifecycle lifecycle, ListView list, ChatMemberList items)
	{
		// The last argument is the caption used for every row's button.
		super(parent, lifecycle, list, items, parent.getString(R.string.member_actions_remove_member));
		activity = parent;
	}

	@Override
	public void onItemButtonClick(View button, ChatMember item)
	{
		Bundle args = new Bundle();
		// Only the bytes are stored; RemoveMemberDialog rebuilds the ByteArray from them.
		args.putByteArray("chat_member_id", item.getObjectId().getBytes());
		DialogFragment d = new RemoveMemberDialog();
		d.setArguments(args);
		d.show(activity.getSupportFragmentManager(), "active_dialog");
	}

	public static class RemoveMemberDialog extends DialogFragment
	{
		private SessionActivity activity;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			activity = (SessionActivity) getActivity();
			final ByteArray memberId = new ByteArray(getArguments().getByteArray("chat_member_id"));
			AlertDialogBuilder builder = new AlertDialogBuilder(activity);
			builder.setTitleRes(R.string.member_actions_remove_member);
			builder.setMessageRes(R.string.member_actions_confirm_remove);
			builder.setNeutralButtonRes(R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// Sends the removal for the current session key; the confirmation dialog
					// itself does nothing further after this.
					activity.getServer().getAccountRequests().removeMember(
						activity.getSession().getSessionKey(),
						memberId);
				}
			});
			// The cancel button has no listener, so pressing it only closes the dialog.
			builder.setPositiveButtonRes(R.string.cancel, null);
			return builder.create();
		}
	}
}
