/*
 * Shows a session's details in a table whose first two rows, the time in queue and the total age,
 * are rewritten every 300 ms. setItem fills the remaining rows from the session's label/value
 * pairs and hides rows left over from a previous session, so a row view can be reused.
 */
package app.session.item;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import app.codec.tuple.Pair;
import app.session.model.ThinSession;

import com.lantarex.android.ui.lists.InfoTableView;
import com.lantarex.thinrep.android.R;

import java.lang.ref.WeakReference;

public class StatsRowView extends InfoTableView<ThinSession> {

	/**
	 * Holds the row only weakly so the message loop does not keep it alive; once the row has been
	 * collected, the loop stops.
	 */
	private static class RefreshHandler extends Handler {
		WeakReference<StatsRowView> owner;

		RefreshHandler(StatsRowView owner) {
			this.owner = new WeakReference<StatsRowView>(owner);
		}
		
		@Override
		public void handleMessage(Message msg) {
			StatsRowView row = owner.get();
			if(row != null) {
				row.updateStats();
				// Re-posts itself every 300 ms for as long as the row exists.
				sendEmptyMessageDelayed(0, 300);
			}
		}

	}

	
	private ThinSession item;

	public StatsRowView(Context context, ThinSession item) {
		super(context, item);
		
		new RefreshHandler(this).sendEmptyMessage(0);
	}

	/**
	 * Rewrites rows 0 and 1, which setItem reserves with placeholder text.
	 */
	private void updateStats() {
		int r = 0;
		
		TableRow row = (TableRow)table.getChildAt(r++);
		((TextView) row.getChildAt(0)).setText(getContext().getString(R.string.jumpstat_time_queue));
		((TextView) row.getChildAt(1)).setText(item.getOwnedAgeText());
		row.setVisibility(View.VISIBLE);

		row = (TableRow)table.getChildAt(r++);
		((TextView) row.getChildAt(0)).setText(getContext().getString(R.string.jumpstat_time_total));
		((TextView) row.getChildAt(1)).setText(item.getCreatedAgeText());
		row.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setItem(ThinSession item) {
		this.item = item;

		int row = 0;
		// Two placeholder rows take indexes 0 and 1 for updateStats to fill.
		row = addRow("empty", "empty", row);
		row = addRow("empty", "empty", row);
		
		// addRow returns the next free index, so the rows follow this order.
		row = addPair(item.getPriority(), row);
		row = addPair(item.getPublicIp(), row);
		row = addPair(item.getNameValue(), row);
		row = addPair(item.getComputerValue(), row);
		row = addPair(item.getOsValue(), row);
		row = addPair(item.getPublicSite(), row);
		row = addPair(item.getLanguage(), row);
		row = addPair(item.getIssue(), row);
		row = addPair(item.getSkills(), row);

		// Hides rows past the last one written, left from a session that filled more rows.
		hideRowsFrom(row);

		updateStats();
	}

	/**
	 * The pair's first value is the label and its second is the value shown.
	 */
	private int addPair(Pair<String, String> data, int row) {
		return addRow(data.getFirst(), data.getSecond(), row);
	}

}
