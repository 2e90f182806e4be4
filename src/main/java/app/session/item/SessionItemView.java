/*
 * Shows a ThinSession as a list row with a title, a platform icon chosen from the OS string, an
 * invite badge, an age clock refreshed every 300 ms, and accept, transfer and decline buttons. The
 * buttons call the activity's server account requests, and accept and transfer then run optional
 * callbacks. updateButtons recomputes button state from the host model when the session's update
 * or remove signals fire and, after setButtonsVisibility(true), when sessionTransfer changes. The
 * constructor calls setSession, which the button and clock code depend on because they read the
 * session field.
 */
package app.session.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.query.OsDetector;
import app.session.dialog.TransferSessionDialog;
import app.session.model.ThinSession;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.VoidCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.thinrep.android.R;

import java.lang.ref.WeakReference;

@SuppressLint("ViewConstructor")
public class SessionItemView extends FrameLayout 
{
	private ThinSession session;
	private RepActivity activity;
	private Lifecycle eventSource;
	private ImageView platformIcon;
    private ImageView badgeIcon;
	private TextView titleView;
	private TextView clockView;
	private Button acceptButton;
	private Button transferButton;
	private Button declineButton;
	private LinearLayout buttonLayout;
	/**
	 * Optional callbacks; null skips them, and each runs after its button's own work.
	 */
	private Runnable acceptAction, transferAction;
	
	public SessionItemView(RepActivity activity, Lifecycle eventSource, ThinSession session)
	{
		// Builds a row without accept or transfer callbacks.
		this(activity, eventSource, session, null, null);
	}
	
	public SessionItemView(RepActivity activity, Lifecycle eventSource, ThinSession session, Runnable acceptAction, Runnable transferAction)
	{
		super(activity);
		this.activity = activity;
		this.eventSource = eventSource;
		this.acceptAction = acceptAction;
		this.transferAction = transferAction;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this FrameLayout makes the layout's views its children, so the findViewById
		// calls below find them.
		inflater.inflate(R.layout.session_list_item, this, true);
			
        this.platformIcon = (ImageView) this.findViewById(R.id.session_list_item_platform_icon);   
        this.badgeIcon = (ImageView) this.findViewById(R.id.session_list_item_icon_badge);
        // SRC_IN keeps the icon's shape but replaces its colours with orange; the filter is
        // applied to both the ImageView and its drawable.
        this.badgeIcon.setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_IN);
				
        Drawable badge = this.badgeIcon.getDrawable();
        badge.setColorFilter(getResources().getColor(R.color.orange), PorterDuff.Mode.SRC_IN);
        this.badgeIcon.setImageDrawable(badge);
        this.titleView = (TextView) this.findViewById(R.id.session_list_item_session_title);
        this.clockView = (TextView) this.findViewById(R.id.session_list_item_session_clock);
        this.acceptButton = (Button) this.findViewById(R.id.session_list_item_session_accept_button);
        this.transferButton = (Button) this.findViewById(R.id.session_list_item_session_transfer_button);
        this.declineButton = (Button) this.findViewById(R.id.session_list_item_session_decline_button);
        this.buttonLayout = (LinearLayout) this.findViewById(R.id.session_list_item_button_layout);
		
		acceptButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Marks the session accepted locally, sends the server request with its id, then
				// runs acceptAction.
				SessionItemView.this.session.accept();
				activity.getServer().getAccountRequests().acceptSession(SessionItemView.this.session.getSessionId());
				
				if (acceptAction != null)
				{
					acceptAction.run();
				}
			}
		});
		
		transferButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle args = new Bundle();
				// The id string's bytes, in the platform default charset, are passed under the key
				// "session_id".
				args.putByteArray("session_id", SessionItemView.this.session.getSessionId().getBytes());
				TransferSessionDialog tsd = new TransferSessionDialog();
				tsd.setArguments(args);
				// transferAction runs right after show returns, not when the dialog closes.
				tsd.show(activity.getSupportFragmentManager(), "active_dialog");
				
				if (transferAction != null)
				{
					transferAction.run();
				}
			}
		});
		
		declineButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Decline only sends the server request; it changes no local state and runs no
				// callback.
				activity.getServer().getAccountRequests().declineSession(SessionItemView.this.session.getSessionId());
			}
		});
		
		// The first message is handled on this thread's looper after the constructor returns, by
		// which time setSession has set the session the clock reads.
		new RefreshHandler(this).sendEmptyMessage(0);

		this.setSession(session);
	}
	
	public void setButtonsVisibility(boolean show)
	{
		// With false the whole button row is hidden and takes no space.
		int visibility = View.GONE;
		if (show)
		{
			visibility = View.VISIBLE;
			// Need this to enable/disable buttons.
			session.getHostModel().sessionTransfer.changeNotifier.subscribe(eventSource, stateListener);
		}
		buttonLayout.setVisibility(visibility);
	}
	
	/**
	 * The old and new values are ignored; any change just recomputes every button.
	 */
	private PairCallback<Integer,Integer> stateListener = new PairCallback<Integer,Integer>()
	{
		@Override
		public void onPair(Integer oldValue, Integer newValue)
		{
			updateButtons();
		}
	};
	
	public void setSession(ThinSession session)
	{
		this.session = session;
		titleView.setText(session.getTitle());
		updateIcons();

		// Clearing this eventSource's subscriptions on the session first keeps repeated setSession
		// calls with the same session from stacking callbacks.
		session.updateSignal.unsubscribe(eventSource);
		session.removeSignal.unsubscribe(eventSource);
		session.updateSignal.subscribe(eventSource, new VoidCallback()
		{
			@Override
			public void invoke()
			{
				updateButtons();
			}
		});
		session.removeSignal.subscribe(eventSource, new VoidCallback()
		{
			@Override
			public void invoke()
			{
				updateButtons();
			}
		});
		updateButtons();
	}
	
	private void updateButtons()
	{
		final Integer decline = session.getHostModel().sessionDecline.getValue();
		// Decline is offered only when sessionDecline is exactly 1. A null value throws
		// here.
		if (decline.equals(1))
		{
			declineButton.setVisibility(View.VISIBLE);
		}
		else
		{
			declineButton.setVisibility(View.GONE);
		}
		
		// A value of 2 shows the transfer button disabled, 1 shows it enabled, and any other value
		// hides it; a null value throws, as for decline.
		final Integer transfer = session.getHostModel().sessionTransfer.getValue();
		if (transfer.equals(2))
		{
			transferButton.setEnabled(false);
			transferButton.setVisibility(View.VISIBLE);
		}
		else if (transfer.equals(1))
		{
			transferButton.setEnabled(true);
			transferButton.setVisibility(View.VISIBLE);
		}
		else
		{
			transferButton.setVisibility(View.GONE);
		}
	}
	
	private void updateIcons()
	{
		final String os = session.getOs();
		// Codes 3 and 6 share the same icon; any code not listed falls back to matching text in
		// the OS string.
		final int osType = OsDetector.detectOs(os);
		
		switch (osType)
		{
			case 1:
				platformIcon.setImageResource(R.drawable.ic_jump_windows);
				break;
			
			case 3:
				platformIcon.setImageResource(R.drawable.ic_jump_apple);
				break;
				
			case 2:
				platformIcon.setImageResource(R.drawable.ic_jump_linux);
				break;
				
			case 6:
				platformIcon.setImageResource(R.drawable.ic_jump_apple);
				break;
				
			case 5:
				platformIcon.setImageResource(R.drawable.ic_jump_android);
				break;
				
			default:
				// Uppercasing makes matching case-insensitive, and the checks run in order SSH,
				// RDP, VNC, WEB, so "web-rdp" becomes "WEB-RDP" and gets the RDP icon.
				String typeString = os.toUpperCase();
				if (typeString.contains("SSH"))
				{
					platformIcon.setImageResource(R.drawable.ic_jump_shell);
				}
				else if (typeString.contains("RDP"))
				{
					platformIcon.setImageResource(R.drawable.ic_jump_rdp);
				}
				else if (typeString.contains("VNC"))
				{
					platformIcon.setImageResource(R.drawable.ic_jump_vnc);
				}
				else if (typeString.contains("WEB"))
				{
					platformIcon.setImageResource(R.drawable.ic_jump_web);
				}
				else
				{
					platformIcon.setImageResource(R.drawable.ic_help_black_24dp);
				}
		}
		// The badge is shown only for invites and otherwise takes no space.
		if (session.isInvite())
		{
			badgeIcon.setVisibility(View.VISIBLE);
		}
		else
		{
			badgeIcon.setVisibility(View.GONE);
		}
	}
	
	private void updateClock()
	{
		clockView.setText(session.getOwnedAgeText());
	}
	
	// Refreshes the clock every 300 ms for as long as the view is still referenced.
	private static class RefreshHandler extends Handler
	{
		/**
		 * The weak reference lets the view be garbage-collected; once it is cleared no new message
		 * is posted and the loop ends.
		 */
		WeakReference<SessionItemView> viewRef;
		
		RefreshHandler(SessionItemView view)
		{
			viewRef = new WeakReference<SessionItemView>(view);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			SessionItemView view = viewRef.get();
			if (view != null)
			{
				view.updateClock();
				// Reposting after each update keeps the loop going while the view is still
				// reachable, even if it is off screen.
				sendEmptyMessageDelayed(0, 300L);
			}
		}
	}
}
