/*
 * Shows one chat conference as a scrolling, styled transcript with an input box, a recipient
 * spinner and a typing line, and sends chat messages and typing notices through the RequestSender.
 * setChatConference subscribes the callback fields to the conference's chat events under
 * lifecycleOwner. Flushed messages are formatted into the shared chatText builder and pushed to
 * the TextView, while link and update events empty that builder. The input text, sendChatEnabled
 * and the recipient count all feed updateControls, which sets the send button state and picks
 * which of the input row and spinner row is visible. The first spinner entry is always a made-up
 * Everyone member with role "all", which selects the broadcast calls over the addressed ones.
 */
package com.lantarex.android.ui.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.client.rpc.RequestSender;
import app.conference.chat.ChatConference;
import app.conference.chat.ChatLink;
import app.conference.chat.ChatMember;
import app.conference.chat.ChatMemberList;
import app.conference.chat.ChatMessage;
import app.util.ByteArray;
import app.util.EmptyConstants;
import app.util.InputUtils;
import app.util.SimpleTextWatcher;
import app.util.events.Lifecycle;
import app.util.events.PairCallback;
import app.util.events.ValueCallback;
import app.util.events.VoidCallback;

import com.lantarex.android.ui.AttrRes;
import com.lantarex.android.ui.LayoutIds;
import com.lantarex.android.ui.ResId;
import com.lantarex.android.ui.StringIds;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ChatConversationView extends FrameLayout
{
	private ChatConference				chatConference;
	private Lifecycle					lifecycleOwner;
	private RequestSender							chatController;

	// widgets
	private TextView					chatTextView;
	private ScrollView					chatScroller;
	private Button						sendButton;
	private EditText					chatInput;
	private Spinner						recipientSpinner;
	private TextView					typingTextView;
	private ImageView					changeToEditButton;
	private ImageView					changeToSpinnerButton;
	private View						spinnerLayout;
	private View						inputLayout;

	/**
	 * Stays null until a non-null conference is set.
	 */
	private RecipientAdapter			recipientAdapter;
	private ChatConversationView.LinkClickListener	onLinkClickListener;
	private boolean						spinnerMode				= false;
	private boolean						sendChatEnabled			= false;

	/**
	 * Holds every formatted message since the last clear. It is emptied on a conference change, a
	 * link event and an update event, and the TextView is given its whole contents after each
	 * append.
	 */
	private SpannableStringBuilder		chatText				= new SpannableStringBuilder();

	// callbacks
	private PairCallback<List<ChatMessage>, Boolean>			messagesListener				= new PairCallback<List<ChatMessage>, Boolean>()
	{
		// The Boolean second value is not used; every delivered batch is appended.
		public void onPair(List<ChatMessage> messages, Boolean visSubset)
		{
			appendMessages(messages);
		}
	};

	private ValueCallback<ChatMember>		recipientsListener				= new ValueCallback<ChatMember>()
	{
		public void onValue(ChatMember ignored)
		{
			refreshRecipients();
		}
	};

	private PairCallback<ChatLink, Boolean>				clearListener					= new PairCallback<ChatLink, Boolean>()
	{
		// Runs on the chat's link event: it empties the transcript buffer and then marks all of
		// the chat's messages flushed.
		public void onPair(ChatLink ignoredLink, Boolean ignoredPersist)
		{
			chatText.clear();
			chatConference.getChat().markAllFlushed();
		}
	};

	/**
	 * Receives the delayed hide messages posted by typingIndicatorListener; each carries the token
	 * of the notice that scheduled it.
	 */
	private Handler						typingHandler					= new Handler(new Handler.Callback()
																		{
																			@Override
																			public boolean handleMessage(Message msg)
																			{
																				// msg.obj is always the Long token that
																				// typingIndicatorListener stored when it queued this
																				// message.
																				Long token = (Long)msg.obj;
																				// hide only if no newer typing notice arrived meanwhile
																				if (typingToken.equals(token))
																				{
																					typingTextView.setVisibility(View.GONE);
																				}
																				return true;
																			}
																		});

	/**
	 * Token of the latest typing notice, which is its arrival time plus its timeout in
	 * milliseconds. It starts at 0, so a pending message only hides the line while it still holds
	 * the newest token.
	 */
	private Long						typingToken						= 0L;

	private ValueCallback<ByteArray>	statusListener	= new ValueCallback<ByteArray>()
	{
		@Override
		public void onValue(ByteArray clientStatus)
		{
			// No hide is scheduled here, so the status text stays until a pending typing message
			// whose token is still current is handled or a new notice replaces the text.
			typingTextView.setText(clientStatus.toString());
			typingTextView.setVisibility(View.VISIBLE);
		}
	};
	
	private PairCallback<ChatMember, Integer> typingIndicatorListener = new PairCallback<ChatMember, Integer>()
	{

		@Override
		public void onPair(ChatMember member, Integer timeoutSeconds)
		{
			// Example: a 5 second timeout gives 5000 ms, so a notice at time T stores token T+5000
			// and schedules its hide 5000 ms later. A second notice at T+2000 replaces typingToken
			// with T+7000, so the first hide message finds a stale token and the line stays until
			// the second one fires.
			long typingTimeoutMillis = timeoutSeconds * 1000L;
			Long token = System.currentTimeMillis() + typingTimeoutMillis;
			Message msg = Message.obtain();
			msg.obj = token;
			typingToken = token;
			typingHandler.sendMessageDelayed(msg, typingTimeoutMillis);
			String typeString = member.getName() + " " + getResources().getString(StringIds.is_typing);
			typingTextView.setText(typeString);
			typingTextView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Inflates the layout into this view, looks up the widgets and wires their listeners. No
	 * conference is set yet, so recipientAdapter is null and the final updateControls leaves send
	 * disabled; with sendChatEnabled still false, it hides both rows.
	 */
	public ChatConversationView(Context context, Lifecycle lifecycleOwner, RequestSender chatController)
	{
		super(context);
		this.lifecycleOwner = lifecycleOwner;
		this.chatController = chatController;
		LayoutInflater.from(getContext()).inflate(LayoutIds.chat_conversation_view, this, true);
		chatTextView = findViewById(ResId.chat_text_view);
		chatTextView.setMovementMethod(LinkMovementMethod.getInstance());
		chatScroller = findViewById(ResId.chat_text_scroller);
		sendButton = findViewById(ResId.chat_send_button);
		chatInput = findViewById(ResId.chat_text_input);
		recipientSpinner = findViewById(ResId.chat_recipient_spinner);
		typingTextView = findViewById(ResId.chat_is_typing_text_view);
		changeToEditButton = findViewById(ResId.chat_change_to_edit);
		changeToSpinnerButton = findViewById(ResId.chat_change_to_spinner);
		spinnerLayout = findViewById(ResId.chat_spinner_layout);
		inputLayout = findViewById(ResId.chat_input_layout);
		
		final TypedValue colorAccent = new TypedValue();
		// With resolveRefs true, theme references are followed, so data holds the final accent
		// color that tints both toggle buttons.
		getContext().getTheme().resolveAttribute(AttrRes.colorAccent, colorAccent, true);
		changeToEditButton.setColorFilter(colorAccent.data);
		changeToSpinnerButton.setColorFilter(colorAccent.data);

		// start out in edit mode
		spinnerLayout.setVisibility(View.GONE);

		chatInput.addTextChangedListener(new SimpleTextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Runs before the empty check so the send button follows the text even when the
				// field is emptied.
				updateControls();
				ChatMember recipient = (ChatMember)recipientSpinner.getSelectedItem();
				// An empty field, as right after a send clears it, sends no typing notice.
				if (s.length() == 0)
				{
					return;
				}
				// The typing notice goes where a message would: to everyone for the "all" entry,
				// otherwise only to the selected member's object id.
				if (recipient != null)
				{
					if ("all".equals(recipient.getRole()))
					{
						chatController.sendTypingToAll(chatConference.getId());
					}
					else
					{
						ArrayList<ByteArray> to = new ArrayList<ByteArray>();
						to.add(recipient.getObjectId());
						chatController.sendTypingTo(to, chatConference.getId());
					}
				}
			}
		});

		chatInput.setOnKeyListener(new OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Enter only acts while send is enabled; otherwise returning false lets the
				// EditText handle the key as usual.
				if (v.equals(chatInput) && sendButton.isEnabled())
				{
					// Only the key-down is acted on and consumed, so one Enter press sends once.
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
					{
						sendButton.performClick(); // will clear the input
						return true;
					}
				}
				return false;
			}
		});

		sendButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the field afterwards fires onTextChanged, which runs updateControls
				// and, since the field is empty, sends no typing notice.
				sendMessage(chatInput.getText().toString());
				chatInput.setText("");
			}
		});
		
		changeToEditButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				spinnerLayout.setVisibility(View.GONE);
				inputLayout.setVisibility(View.VISIBLE);
				// spinnerMode is read by updateControls, so later refreshes keep whichever row the
				// user picked.
				spinnerMode = false;
			}
		});
		
		changeToSpinnerButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				inputLayout.setVisibility(View.GONE);
				spinnerLayout.setVisibility(View.VISIBLE);
				spinnerMode = true;
				// The input row is hidden, so the keyboard is dismissed as well.
				InputUtils.hideKeyboard(spinnerLayout);
			}
		});
		
		updateControls();
	}

	public ChatConference getChatConference()
	{
		return chatConference;
	}

	public TextView getChatTextView()
	{
		return chatTextView;
	}

	public LinkClickListener getOnLinkClickListener()
	{
		return onLinkClickListener;
	}

	/**
	 * Replaces the shown conference. Every subscription made here is registered with
	 * lifecycleOwner, and lifecycleOwner is cleared first only when a previous conference was set.
	 * Passing null empties the transcript and returns before any subscription, leaving
	 * recipientAdapter as it was.
	 */
	public void setChatConference(ChatConference chatConference)
	{
		if (this.chatConference != null)
		{
			lifecycleOwner.clear();
		}

		this.chatConference = chatConference; // null allowed

		chatText.clear();
		
		if (this.chatConference == null)
		{
			return;
		}

		chatConference.getChat().flushEvent.subscribe(lifecycleOwner, messagesListener);
		chatConference.getChat().typingEvent.subscribe(lifecycleOwner, typingIndicatorListener);
		chatConference.getChat().linkEvent.subscribe(lifecycleOwner, clearListener);
		chatConference.getChat().statusEvent.subscribe(lifecycleOwner, statusListener);
		// An update event empties the transcript and marks all messages flushed, as the link event
		// does.
		chatConference.getChat().updateEvent.subscribe(lifecycleOwner, new VoidCallback()
		{
			@Override
			public void invoke()
			{
				chatText.clear();
				ChatConversationView.this.chatConference.getChat().markAllFlushed();
			}
		});

		ChatMemberList members = chatConference.getChat().getMembers();
		// A new adapter is built for each conference. reloadItems runs in its constructor, so
		// Everyone and the current members are listed before the adapter is attached.
		recipientAdapter = new RecipientAdapter(getContext(), android.R.layout.simple_spinner_item, members);
		recipientAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		recipientSpinner.setAdapter(recipientAdapter);
		// Both additions and removals rebuild the spinner items through refreshRecipients.
		members.addedEvent.subscribe(lifecycleOwner, recipientsListener);
		members.removedEvent.subscribe(lifecycleOwner, recipientsListener);

		// Runs last, once all listeners and the adapter are in place.
		chatConference.getChat().markAllFlushed();
	}

	public void setOnLinkClickListener(ChatConversationView.LinkClickListener onLinkClickListener)
	{
		this.onLinkClickListener = onLinkClickListener;
	}
	
	/**
	 * Turning sending off hides both the input and spinner rows in updateControls; turning it on
	 * shows the row that matches spinnerMode.
	 */
	public void setSendChatEnabled(boolean sendChatEnabled)
	{
		this.sendChatEnabled = sendChatEnabled;
		updateControls();
	}

	/**
	 * Spinner items are the Everyone entry followed by the members in getAll order, rebuilt from
	 * scratch on each reload.
	 */
	private class RecipientAdapter extends ArrayAdapter<ChatMember>
	{
		private ChatMemberList	members;

		RecipientAdapter(Context context, int textViewResourceId, ChatMemberList members)
		{
			super(context, textViewResourceId);
			this.members = members;
			this.reloadItems();
		}

		void reloadItems()
		{
			clear();
			// The Everyone entry has an empty id and the role "all", which sendMessage and the
			// typing notice check to choose the broadcast calls.
			add(new ChatMember(EmptyConstants.EMPTY_WRAPPED, getResources().getString(StringIds.everyone), "all"));
			for (ChatMember recipient : members.getAll())
			{
				add(recipient);
			}
			// A count of 1 means only Everyone is listed, so both toggles between input and
			// spinner are hidden. For example, two members give a count of 3 and show them.
			if (getCount() <= 1)
			{
				changeToSpinnerButton.setVisibility(View.GONE);
				changeToEditButton.setVisibility(View.GONE);
			}
			else
			{
				changeToSpinnerButton.setVisibility(View.VISIBLE);
				changeToEditButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Remembers the selected item, rebuilds the list and selects the first entry with the same id
	 * again, so changes to other members keep the selection. If no entry matches, the spinner
	 * keeps whatever selection the reload left.
	 */
	private void refreshRecipients()
	{
		ChatMember recipient = (ChatMember)recipientSpinner.getSelectedItem();
		recipientAdapter.reloadItems();

		for (int i = 0; i < recipientAdapter.getCount(); i++)
		{
			if (recipientAdapter.getItem(i).hasSameId(recipient))
			{
				recipientSpinner.setSelection(i);
				break;
			}
		}
		updateControls();
	}

	private void updateControls()
	{
		// Send is enabled when sending is enabled, there is input and at least one member besides
		// Everyone (there are none before a conference is set).
		sendButton.setEnabled(sendChatEnabled && chatInput.getText().toString().length() > 0 && recipientAdapter != null && recipientAdapter.getCount() > 1);
		if (sendChatEnabled)
		{
			if (spinnerMode)
			{
				// In spinner mode with only Everyone listed, neither row is shown.
				spinnerLayout.setVisibility(recipientAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
				inputLayout.setVisibility(View.GONE);
			}
			else
			{
				spinnerLayout.setVisibility(View.GONE);
				inputLayout.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			spinnerLayout.setVisibility(View.GONE);
			inputLayout.setVisibility(View.GONE);
		}
	}

	private void sendMessage(String text)
	{
		if (chatConference == null)
		{
			return;
		}
		ChatMember recipient = (ChatMember)recipientSpinner.getSelectedItem();
		if ("all".equals(recipient.getRole()))
		{
			chatController.sendChatToAll(text, false, chatConference.getId());
		}
		else
		{
			ArrayList<ByteArray> to = new ArrayList<ByteArray>();
			to.add(recipient.getObjectId());
			chatController.sendChatTo(text, false, to, chatConference.getId());
		}
	}

	/**
	 * Formats and appends the messages in order, then gives the TextView the whole buffer from 0
	 * to its length. The view scrolls to the end only while the input has focus; otherwise the
	 * scroll position is left as it is.
	 */
	private void appendMessages(List<ChatMessage> messages)
	{
		for (ChatMessage message : messages)
		{
			SpannableString formattedMessage = formatMessage(message);
			chatText.append(formattedMessage);
		}
		chatTextView.setText(chatText.subSequence(0, chatText.length()));
		if (chatInput.hasFocus())
		{
			scrollToBottom();
		}
	}

	private SpannableString formatMessage(ChatMessage message)
	{
		String messageText = message.getText();
		int color = message.getColor();
		SpannableString result = new SpannableString(messageText);
		// The cast is tried on every message; a ClassCastException leaves link null, so only
		// ChatLink instances can get a link span.
		ChatLink link = null;
		try
		{
			link = (ChatLink)message;
		}
		catch (ClassCastException cce)
		{
			// ignore
		}
		// A pending link gets one clickable span over the whole text and none of the bold, italic,
		// underline or color spans. Other messages get those styles, each spanning the full text.
		if (message.isLink() && link != null && link.isPending())
		{
			result.setSpan(new LinkSpan(link), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		else
		{
			if (message.isBold())
			{
				result.setSpan(new StyleSpan(Typeface.BOLD), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (message.isItalic())
			{
				result.setSpan(new StyleSpan(Typeface.ITALIC), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (message.isUnderlined())
			{
				result.setSpan(new UnderlineSpan(), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Values of 0 or below get no color span. For example,
			// 0x336699 becomes 0xFF336699, while alpha bytes 0x01 to 0x7F are kept.
			if (color > 0)
			{
				// a color without alpha is made fully opaque
				if ((color & 0xff000000) == 0)
				{
					color |= 0xff000000;
				}
				result.setSpan(new ForegroundColorSpan(color), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}

	/**
	 * Posting to the view's queue runs the scroll after the current call returns, after the text
	 * set just before has had its layout pass.
	 */
	public void scrollToBottom()
	{
		post(new Runnable()
		{
			public void run()
			{
				chatScroller.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	public interface LinkClickListener
	{
		public void onLinkClick(ChatLink link);
	}

	/**
	 * Clickable span placed on pending link messages; clicks reach it through the
	 * LinkMovementMethod set on the TextView in the constructor.
	 */
	private class LinkSpan extends ClickableSpan
	{
		private ChatLink message;

		LinkSpan(ChatLink message)
		{
			this.message = message;
		}

		@Override
		public void onClick(View v)
		{
			// Reports the click with the link's owner and the current conference id, then passes
			// the link to the listener if one is set.
			chatController.sendLinkClick(message.getOwner(), chatConference.getId());
			if (onLinkClickListener != null)
			{
				onLinkClickListener.onLinkClick(message);
			}
		}
	}
}
