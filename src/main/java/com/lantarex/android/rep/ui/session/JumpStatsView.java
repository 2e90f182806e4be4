/*
 * Builds a vertical stack of label and value text views describing one session, and keeps its
 * first two rows showing live queue and total times. Each row is two TextViews appended in order,
 * label first and then value. A row is only added when its value text is non-empty, so the two
 * placeholder rows always become children 0 to 3. updateTimes rewrites those four children by
 * position. A handler then repeats that every 300 ms for as long as the view is still reachable.
 */
package com.lantarex.android.rep.ui.session;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.session.model.ThinSession;
import app.codec.tuple.Pair;

import com.lantarex.thinrep.android.R;

import java.lang.ref.WeakReference;

public class JumpStatsView extends LinearLayout {
    private ThinSession session;

    public JumpStatsView(Context context, ThinSession session) {
        super(context);
        this.session = session;
        setOrientation(LinearLayout.VERTICAL);
        int rowNum = 0;
        // The placeholders must be added first, because updateTimes addresses children 0 to 3 by
        // index; the text "empty" is non-empty, so both rows are always created.
        rowNum = addRow("empty", "empty", rowNum); // placeholder row for the queue time
        rowNum = addRow("empty", "empty", rowNum); // placeholder row for the total time
        rowNum = addStatRow(this.session.getPriority(), rowNum);
        rowNum = addStatRow(this.session.getPublicIp(), rowNum);
        rowNum = addStatRow(this.session.getOsValue(), rowNum);
        rowNum = addStatRow(this.session.getComputerValue(), rowNum);
        rowNum = addStatRow(this.session.getPlatformValue(), rowNum);
        rowNum = addStatRow(this.session.getPublicSite(), rowNum);
        rowNum = addStatRow(this.session.getLanguage(), rowNum);
        rowNum = addStatRow(this.session.getIssue(), rowNum);
        rowNum = addStatRow(this.session.getSkills(), rowNum);
        // Fills the four time children at once, so they are not left showing "empty" until the
        // handler's first message arrives.
        updateTimes();
        RefreshHandler handler = new RefreshHandler(this);
        // Message 0 is handled right away; each handling then posts the next one 300 ms later,
        // which starts the refresh loop.
        handler.sendEmptyMessage(0);
    }

    private int addStatRow(Pair<String, String> stat, int index) {
        return addRow(stat.getFirst(), stat.getSecond(), index);
    }

    /**
     * Returns rowNum plus 1 when a label/value pair was appended, or rowNum unchanged when text is
     * null or empty. For example, a stat whose second value is "" adds no views, and the count
     * stays at its input. Views are always appended at the end; rowNum only counts them.
     */
    private int addRow(String left, String text, int rowNum) {
        if (text != null && 0 < text.length()) {
            TextView labelView = new TextView(getContext());
            labelView.setTextAppearance(getContext(), R.style.TextAppearance_Lantarex_ClientListItemChildLabel);
            labelView.setText(left);
            addView(labelView);

            TextView rowView = new TextView(getContext());
            labelView.setLayoutParams(new TableRow.LayoutParams());
            rowView.setTextAppearance(getContext(), R.style.TextAppearance_Lantarex_ClientListItemChildText);
            rowView.setText(text);
            addView(rowView);
            rowNum++;
        }
        return rowNum;
    }

    private static class RefreshHandler extends Handler {
        /**
         * Only a weak reference is held, so queued messages do not keep a detached view alive.
         */
        WeakReference<JumpStatsView> statsView;

        RefreshHandler(JumpStatsView statsView) {
            this.statsView = new WeakReference<JumpStatsView>(statsView);
        }

        @Override
        public void handleMessage(Message msg) {
            JumpStatsView reference = statsView.get();
            // Once the view has been collected, no further message is posted, which ends the 300
            // ms loop.
            if (null != reference) {
                reference.updateTimes();
                sendEmptyMessageDelayed(0, 300);
            }
        }
    }

    /**
     * Children 0 and 2 get the queue and total labels, and children 1 and 3 get the age texts read
     * fresh from the session, so each call shows the current ages.
     */
    private void updateTimes() {
        TextView queueTime = (TextView)this.getChildAt(0);
        queueTime.setText(getContext().getString(R.string.jumpstat_time_queue));
        this.getChildAt(0).setVisibility(View.VISIBLE);

        queueTime = (TextView)this.getChildAt(1);
        queueTime.setText(session.getOwnedAgeText());
        this.getChildAt(1).setVisibility(View.VISIBLE);

        queueTime = (TextView)this.getChildAt(2);
        queueTime.setText(getContext().getString(R.string.jumpstat_time_total));
        this.getChildAt(2).setVisibility(View.VISIBLE);

        queueTime = (TextView)this.getChildAt(3);
        queueTime.setText(session.getCreatedAgeText());
        this.getChildAt(3).setVisibility(View.VISIBLE);
    }
}
