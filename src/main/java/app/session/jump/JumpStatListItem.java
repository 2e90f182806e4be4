/*
 * Fills an info table with label and value rows for one JumpDetails. Fields named in two static
 * maps come first, in the order of the item's entries, followed by uptime, online or offline time,
 * last access and password rows. rowCount is passed through each addResourceRow call and returned
 * by it, and the final count goes to hideRowsFrom.
 */
package app.session.jump;

import android.content.Context;

import app.thin.message.JumpStatField;
import app.session.model.JumpDetails;

import com.lantarex.android.ui.lists.InfoTableView;
import com.lantarex.thinrep.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

public class JumpStatListItem extends InfoTableView<JumpDetails> {
	
	/**
	 * Fields shown with their raw text value; an EnumMap keyed by field, holding string resource
	 * ids.
	 */
	public static final Map<JumpStatField, Integer> thinJumpStatLabels;
	/**
	 * Flag fields whose value is shown as the yes or no string instead of its raw text.
	 */
	public static final Map<JumpStatField, Integer> consoleFlagLabels;
	static {
		thinJumpStatLabels = new EnumMap<JumpStatField, Integer>(JumpStatField.class);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatName, R.string.jumpstat_name);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatComputerName, R.string.jumpstat_computer_name);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatComments, R.string.jumpstat_comment);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatGroup, R.string.jumpstat_queue);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatTag, R.string.jumpstat_tag);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatOsDisplayName, R.string.jumpstat_os);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatStatus, R.string.jumpstat_status);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatConsoleUser, R.string.jumpstat_console_user);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatTypeName, R.string.jumpstat_type);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatAuthorizationRequests, R.string.jumpstat_authorization);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatJumpoint, R.string.jumpstat_jumpoint);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatJumpPolicy, R.string.jumpstat_jump_policy);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatUnattendedSessionPolicy, R.string.jumpstat_unattended_session_policy);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatAttendedSessionPolicy, R.string.jumpstat_attended_session_policy);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatPublicIP, R.string.jumpstat_public_ip);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatPrivateIP, R.string.jumpstat_private_ip);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatInstallMode, R.string.jumpstat_install_mode);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatCpuUsage, R.string.jumpstat_cpu_usage);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatDiskUsage, R.string.jumpstat_disk_usage);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatProtocol, R.string.jumpstat_protocol);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatPort, R.string.jumpstat_port);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatTerminalType, R.string.jumpstat_terminal);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatKeepAlive, R.string.jumpstat_keep_alive);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatDisplaySize, R.string.jumpstat_display_size);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatDomain, R.string.jumpstat_domain);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatQuality, R.string.jumpstat_quality);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatUrl, R.string.jumpstat_url);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatApplicationInfo, R.string.jumpstat_application_info);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatApplicationSQLHost, R.string.jumpstat_application_sqlhost);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatApplicationSQLPort, R.string.jumpstat_application_sqlport);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatApplicationSQLDatabase, R.string.jumpstat_application_sqldatabase);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatApplicationCustomName, R.string.jumpstat_application_customname);
		thinJumpStatLabels.put(JumpStatField.thinJumpStatApplicationCustomArgs, R.string.jumpstat_application_customargs);
		
		consoleFlagLabels = new EnumMap<JumpStatField, Integer>(JumpStatField.class);
		consoleFlagLabels.put(JumpStatField.thinJumpStatConsoleSession, R.string.jumpstat_console_session);
		consoleFlagLabels.put(JumpStatField.thinJumpStatIgnoreUntrustedCert, R.string.jumpstat_ignore_untrusted_cert);
		consoleFlagLabels.put(JumpStatField.thinJumpStatVerifyCertificate, R.string.jumpstat_verify_cert);
		consoleFlagLabels.put(JumpStatField.thinJumpStatIsQuiet, R.string.jumpstat_is_quiet);
	}
	
	public JumpStatListItem(Context context, JumpDetails item) {
		super(context, item);
	}

	@Override
	public void setItem(JumpDetails item) {
		String yesStr = getResources().getString(R.string.yes);
		String noStr = getResources().getString(R.string.no);
		// Counts the rows filled so far; each addResourceRow call receives it and returns the next
		// count.
		int rowCount = 0;

		// Standard listed fields
		for (Map.Entry<JumpStatField, String> entry : item.getEntries()) {
			JumpStatField key = entry.getKey();
			String value = entry.getValue();

			// A text field is skipped when its value is null or empty, so it adds no blank row.
			if (thinJumpStatLabels.containsKey(key) && (value != null) && (value.length() > 0)) {
				rowCount = addResourceRow(thinJumpStatLabels.get(key), value, rowCount);
			} else if (consoleFlagLabels.containsKey(key)) {
				Integer resource = consoleFlagLabels.get(key);
				// Only the exact string "1" shows yes; any other value, null included, shows no,
				// so a flag field always gets a row.
				value = "1".equals(value) ? yesStr : noStr;
				rowCount = addResourceRow(resource, value, rowCount);
			}
   	    }

		// Uptime and online state are added after the listed fields
		String str = item.getUptime();
		if (str != null) {
			rowCount = addResourceRow(R.string.jumpstat_uptime, str, rowCount);
		}

		str = item.getOnlineSince();
		if (str != null) {
			// The prefix check has no trailing space but the strip does; for example, "Online
			// Since 3 days" becomes "3 days".
			if (str.startsWith("Online Since")) {
				rowCount = addResourceRow(R.string.jumpstat_online_since,
						str.replaceFirst("Online Since ", ""), rowCount);
			} else {
				// Any other text counts as offline; if it lacks the "Offline Since " prefix, it is
				// shown unchanged.
				rowCount = addResourceRow(R.string.jumpstat_offline_since,
						str.replaceFirst("Offline Since ", ""), rowCount);
			}
		}

		str = item.getLastAccessed();
		if (str != null) {
			// The value is read as seconds since the epoch; a string that is not a number throws
			// NumberFormatException out of setItem.
			long timeInSeconds = Long.parseLong(str);
			// Zero is shown as the never string rather than as an epoch date.
			if (timeInSeconds == 0) {
				rowCount = addResourceRow(R.string.jumpstat_last_accessed,
						getContext().getString(R.string.never), rowCount);
			} else {
				// A 12-hour clock with an AM/PM marker, in the device's default locale and time
				// zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
				// Seconds are turned into milliseconds for Date; for example, 60 becomes 60,000
				// ms, one minute after the epoch.
				rowCount = addResourceRow(R.string.jumpstat_last_accessed,
						dateFormat.format(new Date(timeInSeconds * 1000)), rowCount);
			}
		}

		Boolean isPasswordRequired = item.isPasswordProtected();
		Boolean isPrompted = item.isPromptForPassword();
		// When both values are present, the row shows the password-required value; the prompt
		// value is used only when that one is null, and two nulls add no row.
		if (isPasswordRequired != null && isPrompted != null) {
			rowCount = addResourceRow(R.string.password, !isPasswordRequired ? noStr : yesStr, rowCount);
		} else if (isPrompted != null) {
			rowCount = addResourceRow(R.string.password, !isPrompted ? noStr : yesStr, rowCount);
		}
		
		// Receives the number of rows written by this call, for example 5 when five rows were
		// added.
		hideRowsFrom(rowCount);
	}
}
