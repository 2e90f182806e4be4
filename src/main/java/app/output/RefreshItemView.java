/*
 * Shows a TableResult as a list row with a refresh-icon button drawn from app resources; its
 * onButtonClick override does nothing, so the row adds no click behaviour of its own.
 */
package app.output;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import app.session.model.TableResult;
import app.session.model.ThinSession;

import com.lantarex.android.ui.lists.SubItemButtonView;
import com.lantarex.thinrep.android.R;

@SuppressLint("ViewConstructor")
public class RefreshItemView extends SubItemButtonView<TableResult>
{
	public RefreshItemView(Context ctx, ThinSession session, TableResult item)
	{
		super(ctx, item, ctx.getResources().getDrawable(R.drawable.ic_refresh_white_24dp));
	}

	@Override
	public void onButtonClick(View v, TableResult item) {}
}
