/*
 * Turns prompt events from the FileRequestSender into on-screen prompts. Each subscription, tied
 * to lf, copies the event's fields into a Bundle under fixed keys and passes it to dispatchPrompt.
 * dispatchPrompt stamps the Bundle and either shows it on the active activity or posts one
 * notification holding the type name and the Bundle. showPromptByName shows such a saved prompt
 * later, and showDialog, which both paths use, clears that notification first. Open-URL events
 * skip this path and start a browser directly.
 */
package app.prompt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.client.rpc.FileRequestSender;
import app.prompt2.ButtonPromptFragment;
import app.prompt2.CredentialsPromptFragment;
import app.prompt2.DurationPrompt;
import app.prompt2.MultilineTextPrompt;
import app.prompt2.NumberPrompt;
import app.prompt2.TimePrompt;
import app.protocol.thin.codec.Codecs.InputTypeParameters;
import app.util.ByteArray;
import app.util.events.Listener6;
import app.util.events.Lifecycle;
import app.util.events.Listener3;
import app.util.events.Listener4;
import app.util.events.Listener5;
import app.util.events.ValueCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.rep.ui.activities.MainActivity;
import com.lantarex.android.ui.base.BaseActivity;
import com.lantarex.thinrep.android.R;

import java.util.ArrayList;
import java.util.List;

public class PromptManager {

	/**
	 * One id is shared by posting and by both cancel paths, so a newer prompt's notification
	 * replaces an older one and only the latest waits there.
	 */
	private static final int PROMPT_NOTIFICATION_ID = 29613;

	/**
	 * Constant names travel as text through the notification intent and are parsed back with
	 * valueOf, so renaming one breaks notifications that are already posted.
	 */
	public static enum PromptType {
		TEXT, NUMBER, TIME, DURATION, NOTIFY, BUTTON, CREDENTIALS
	}

	private Context context;

	public PromptManager(Context context, Lifecycle lf, FileRequestSender gateway) {
		this.context = context;

		gateway.buttonPrompt.subscribe(lf, new Listener6<String, String, String, Integer, List<String>, Integer>() {
			@Override
			public void onEvent(String opaque, String title, String message, Integer timeout, List<String> buttons, Integer defaultIndex) {
				Bundle promptInfo = new Bundle();
				// The opaque value goes under "context" so that the prompt fragment receives it
				// with its arguments.
				promptInfo.putString("context", opaque);
				promptInfo.putString("title", title);
				promptInfo.putString("message", message);
				// Unboxing timeout or defaultIndex into putInt throws NullPointerException if
				// either is null; the same holds for every Integer and Boolean put below.
				promptInfo.putInt("timeout", timeout);
				promptInfo.putInt("default", defaultIndex);
				// The cast needs the listener's list to be an ArrayList; any other List type
				// throws ClassCastException here.
				promptInfo.putStringArrayList("buttons", (ArrayList<String>) buttons);
				dispatchPrompt(PromptType.BUTTON, promptInfo);
			}
		});

		gateway.openUrl.subscribe(lf, new ValueCallback<String>() {
			@Override
			public void onValue(String value) {
				// The appliance asks for a web page: the browser opens it, as for ControlOpenUrl.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
				// Only activities that declare the browsable category can take this intent.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// Starting an activity from a Context that is not an Activity requires NEW_TASK,
				// and the stored context is typed only as Context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// If no activity can view the URL, startActivity throws ActivityNotFoundException.
				PromptManager.this.context.startActivity(intent);
			}
		});

		gateway.popupNotify.subscribe(lf, new Listener3<String, String, String>() {
			@Override
			public void onEvent(String title, String message, String filename) {
				// A notify prompt carries only a title and a message, which showDialog hands to
				// the activity's showMessage.
				Bundle promptInfo = new Bundle();
				promptInfo.putString("title", title);
				promptInfo.putString("message", message);
				dispatchPrompt(PromptType.NOTIFY, promptInfo);
			}
		});

		gateway.textPrompt.subscribe(lf, new Listener6<String, String, InputTypeParameters<String>, Integer, Boolean, Boolean>() {
			@Override
			public void onEvent(String opaque, String message, InputTypeParameters<String> opts, Integer timeout, Boolean multiline, Boolean isPassword) {
				Bundle promptInfo = new Bundle();
				promptInfo.putString("context", opaque);
				promptInfo.putString("message", message);
				promptInfo.putString("default", opts.defaultValue.get());
				promptInfo.putInt("max", opts.max);
				promptInfo.putInt("min", opts.min);
				promptInfo.putInt("timeout", timeout);
				promptInfo.putBoolean("multiline", multiline);
				// The password flag is stored as "mask_input", the same key the number prompt
				// uses.
				promptInfo.putBoolean("mask_input", isPassword);
				dispatchPrompt(PromptType.TEXT, promptInfo);
			}
		});

		gateway.numberPrompt.subscribe(lf, new Listener5<String, String, InputTypeParameters<Integer>, Integer, Boolean>() {
			@Override
			public void onEvent(String opaque, String message, InputTypeParameters<Integer> opts, Integer timeout, Boolean isPassword) {
				Bundle promptInfo = new Bundle();
				promptInfo.putString("context", opaque);
				promptInfo.putString("message", message);
				promptInfo.putInt("default", opts.defaultValue.get());
				promptInfo.putInt("max", opts.max);
				promptInfo.putInt("min", opts.min);
				promptInfo.putInt("timeout", timeout);
				promptInfo.putBoolean("mask_input", isPassword);
				dispatchPrompt(PromptType.NUMBER, promptInfo);
			}
		});

		gateway.timePrompt.subscribe(lf, new Listener4<String, String, InputTypeParameters<Integer>, Integer>() {
			@Override
			public void onEvent(String opaque, String message, InputTypeParameters<Integer> opts, Integer timeout) {
				Bundle promptInfo = new Bundle();
				promptInfo.putString("context", opaque);
				promptInfo.putString("message", message);
				promptInfo.putInt("default", opts.defaultValue.get());
				promptInfo.putInt("max", opts.max);
				promptInfo.putInt("min", opts.min);
				promptInfo.putInt("timeout", timeout);
				dispatchPrompt(PromptType.TIME, promptInfo);
			}
		});

		gateway.durationPrompt.subscribe(lf, new Listener5<String, String, InputTypeParameters<Integer>, InputTypeParameters<Integer>, Integer>() {
			@Override
			public void onEvent(String opaque, String message, InputTypeParameters<Integer> start, InputTypeParameters<Integer> end, Integer timeout) {
				Bundle promptInfo = new Bundle();
				promptInfo.putString("context", opaque);
				promptInfo.putString("message", message);
				// The start and end ranges share one Bundle through key prefixes, e.g. "start_min"
				// and "end_min".
				promptInfo.putInt("start_default", start.defaultValue.get());
				promptInfo.putInt("start_max", start.max);
				promptInfo.putInt("start_min", start.min);
				promptInfo.putInt("end_default", end.defaultValue.get());
				promptInfo.putInt("end_max", end.max);
				promptInfo.putInt("end_min", end.min);
				promptInfo.putInt("timeout", timeout);
				dispatchPrompt(PromptType.DURATION, promptInfo);

			}
		});

		gateway.credentialsPrompt.subscribe(lf, new Listener4<ByteArray, Integer, String, String>() {
			@Override
			public void onEvent(ByteArray opaque, Integer authType, String prompt, String details) {
				Bundle promptInfo = new Bundle();
				promptInfo.putString("message", prompt);
				promptInfo.putString("authInfo", details);
				promptInfo.putInt("authMethods", authType);
				// Unlike the other prompts, the credentials context is raw bytes, so its fragment
				// must read "context" with getByteArray.
				promptInfo.putByteArray("context", opaque.getBytes());
				dispatchPrompt(PromptType.CREDENTIALS, promptInfo);
			}
		});

	}

	/**
	 * Builds a tap target that reopens MainActivity under a fixed action, with the prompt type
	 * name and the Bundle as extras. Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier
	 * matching PendingIntent, so a tap carries the latest prompt.
	 */
	private void showNotification(PromptType type, Bundle promptInfo) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent i = new Intent(context, MainActivity.class);
		i.putExtra("prompt_type", type.toString());
		i.putExtra("prompt_info", promptInfo);
		i.setAction("com.lantarex.thinrep.android.ACTION_PROMPT_ALERT_ACCEPT");

		PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

		// The channel id and the texts are fixed; only the tap intent differs from one prompt to
		// the next.
		NotificationCompat.Builder b = new NotificationCompat.Builder(context, "com.lantarex.thinrep.android");
		b.setContentTitle(context.getString(R.string.prompt_notification_title));
		b.setTicker(context.getString(R.string.prompt_notification_message));
		b.setContentText(context.getString(R.string.prompt_notification_message));
		b.setPriority(NotificationCompat.PRIORITY_MAX);
		b.setSmallIcon(R.drawable.ic_message_alert_white_24dp);
		b.setColor(context.getResources().getColor(R.color.orange));
		b.setAutoCancel(true);
		b.setContentIntent(pi);
		Notification n = b.build();
		// Auto-cancel removes the notification on tap, and FLAG_NO_CLEAR keeps it when the user
		// clears all notifications.
		n.flags |= Notification.FLAG_NO_CLEAR;
		nm.notify(PROMPT_NOTIFICATION_ID, n);
	}

	/**
	 * The name must be a PromptType constant name, as stored in the notification; any other text
	 * makes valueOf throw IllegalArgumentException.
	 */
	public void showPromptByName(RepActivity parent, String promptType, Bundle promptInfo) {
		PromptType type = PromptType.valueOf(promptType);
		showDialog(parent, type, promptInfo);
	}

	/**
	 * Removes the pending prompt notification without showing the prompt.
	 */
	public void cancelNotification() {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(PROMPT_NOTIFICATION_ID);
	}

	/**
	 * Cancels the notification first, since the prompt it stands for is now shown. Each dialog
	 * fragment gets the Bundle as its arguments and is shown with the tag "active_dialog".
	 */
	private void showDialog(BaseActivity activity, PromptType type, Bundle promptInfo) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(PROMPT_NOTIFICATION_ID);

		switch (type) {
		case TEXT:
			MultilineTextPrompt ctp = new MultilineTextPrompt();
			ctp.setArguments(promptInfo);
			ctp.show(activity.getSupportFragmentManager(), "active_dialog");
			break;
		case NUMBER:
			NumberPrompt numberPrompt = new NumberPrompt();
			numberPrompt.setArguments(promptInfo);
			numberPrompt.show(activity.getSupportFragmentManager(), "active_dialog");
			break;
		case TIME:
			TimePrompt timePrompt = new TimePrompt();
			timePrompt.setArguments(promptInfo);
			timePrompt.show(activity.getSupportFragmentManager(), "active_dialog");
			break;
		case DURATION:
			DurationPrompt dp = new DurationPrompt();
			dp.setArguments(promptInfo);
			dp.show(activity.getSupportFragmentManager(), "active_dialog");
			break;
		case BUTTON:
			ButtonPromptFragment bpf = new ButtonPromptFragment();
			bpf.setArguments(promptInfo);
			bpf.show(activity.getSupportFragmentManager(), "active_dialog");
			break;
		case CREDENTIALS:
			CredentialsPromptFragment credPrompt = new CredentialsPromptFragment();
			credPrompt.setArguments(promptInfo);
			credPrompt.show(activity.getSupportFragmentManager(), "active_dialog");
			break;
		case NOTIFY:
			// NOTIFY uses the activity's own message display instead of a fragment.
			activity.showMessage(promptInfo.getString("message"), promptInfo.getString("title"), false);
			break;
		default:
		}
	}

	// Shows the prompt right away when an activity is in front, otherwise posts a notification.
	private void dispatchPrompt(PromptType type, Bundle promptInfo) {
		// The timestamp is whole seconds since the epoch cut to an int, e.g. 5,750 ms gives 5. It
		// is set at dispatch, so a prompt opened later from the notification keeps its dispatch
		// time.
		long millis = System.currentTimeMillis();
		promptInfo.putInt("timestamp", (int) (millis / 1000));
		if (BaseActivity.isCurrentActive()) {
			showDialog(BaseActivity.getCurrent(), type, promptInfo);
		} else {
			showNotification(type, promptInfo);
		}
	}
}
