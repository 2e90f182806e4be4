package app.session.jump;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import app.session.model.Jump;
import app.session.model.JumpList;
import app.util.events.Lifecycle;

import com.lantarex.android.ui.lists.SelectableItemListAdapter;
import com.lantarex.thinrep.android.R;

/**
 * A simple list adapter for viewing and selecting jumps, using the refresh icon.
 */
public class RefreshListAdapter extends SelectableItemListAdapter<Jump> {


	/**
	 * RefreshListAdapter constructor.
	 *
	 * @param context   The context the adapter runs in.
	 * @param lifecycle The lifecycle the adapter's listeners are bound to.
	 * @param listView  The list view that this adapter should contain.
	 * @param jumps     The jump list shown by this adapter.
	 */
	public RefreshListAdapter(Context context, Lifecycle lifecycle, ListView listView, JumpList jumps) {
		// The refresh drawable is given as each item's button icon.
		super(context, lifecycle, listView, jumps, context.getResources().getDrawable(R.drawable.ic_refresh_black_24dp));
	}

	/**
	 * Button clicks are ignored here.
	 */
	@Override
	public void onItemButtonClick(View view, Jump item) {
	}
}
