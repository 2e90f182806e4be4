/*
 * Lists the chat members of the current session, each row with a remove button. The dialog closes
 * itself when a member is clicked or when the session's kick value changes to anything but 1.
 * Every subscription goes into one Lifecycle, which is cleared when the dialog is destroyed and
 * also after a member click.
 */
package app.session.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.conference.chat.ChatMember;
import app.conference.chat.ChatMemberList;
import app.session.model.ThinSession;
import app.util.events.PairCallback;
import app.util.events.Lifecycle;

import com.lantarex.android.rep.ui.activities.SessionActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.android.ui.lists.ExpandableHeightListView;
import com.lantarex.thinrep.android.R;

public class MemberActionsDialog extends DialogFragment
{
	/**
	 * Holds the adapter's and this dialog's subscriptions; clearing it detaches them all at once.
	 */
	private Lifecycle disposables = new Lifecycle();

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		disposables.clear();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		SessionActivity activity = (SessionActivity) getActivity();
		ThinSession session = activity.getSession();
		ExpandableHeightListView list = new ExpandableHeightListView(activity);
		list.setExpanded(true);
		AlertDialogBuilder builder = new AlertDialogBuilder(activity);
		builder.setTitleRes(R.string.member_actions_remove_member);
		builder.setView(list);
		builder.setCanceledOnTouchOutside(true);
		ChatMemberList memberList = session.getChat().getMembers();
		MemberListAdapter participants = new MemberListAdapter(activity, disposables, list, memberList);
		participants.clickHandler.subscribe(disposables, new PairCallback<View, ChatMember>()
		{
			@Override
			public void onPair(View view, ChatMember member)
			{
				// Clearing right after dismissing stops the kick listener and the adapter from
				// reacting while the fragment is going away.
				dismiss();
				disposables.clear();
			}
		});

		session.getHostModel().sessionKick.changeNotifier.subscribe(disposables, new PairCallback<Integer, Integer>()
		{
			@Override
			public void onPair(Integer previous, Integer current)
			{
				// Any sessionKick value other than 1 puts an error dialog under the shared
				// "active_dialog" tag.
				if (current.intValue() != 1)
				{
					SessionActivity.ErrorDialogFragment err = new SessionActivity.ErrorDialogFragment();
					err.show(getFragmentManager(), "active_dialog");
					dismiss();
				}
			}
		});
		return builder.create();
	}
}
