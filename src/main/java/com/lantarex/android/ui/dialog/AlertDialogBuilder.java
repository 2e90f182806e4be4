/*
 * Assembles an AlertDialog around a custom content layout. The chained setters store the title,
 * message, an optional custom view or item list and an optional button bar in fields. create()
 * inflates the title and content layouts, fills or hides each part, and hands the result to an
 * androidx AlertDialog.Builder. The standard button setters go straight to that wrapped builder
 * and only set hasButtons, which create() then uses for padding and the bottom scroll indicator.
 * setupScrolling and updateIndicators show scroll indicators natively on API 23 and up, and
 * through the layout's indicator views on older releases.
 */
package com.lantarex.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ButtonBarLayout;
import androidx.core.widget.NestedScrollView;

import androidx.core.view.ViewCompat;

import com.lantarex.android.ui.LayoutIds;
import com.lantarex.android.ui.ResId;
import com.lantarex.android.ui.lists.ExpandableHeightListView;

public class AlertDialogBuilder
{
	private CharSequence			title;
	private CharSequence			message;
	private Drawable				icon;

	/**
	 * Called with the dialog and the clicked position; create() only wires it when setItems
	 * supplied the list.
	 */
	private OnClickListener			itemClickListener;
	private View					customView;
	private ButtonBarLayout			buttonBar;
	/**
	 * Stays false by default and is applied with setCanceledOnTouchOutside after the dialog is
	 * created.
	 */
	private boolean					cancelable;

	private AlertDialog.Builder	builder;
	private LayoutInflater			inflater;
	/**
	 * Set by every button setter and by setButtonBar. create() uses it to request the bottom
	 * scroll indicator and to skip the bottom padding.
	 */
	private boolean					hasButtons				= false;
	private ListView				listView;

	protected Context				context;

	public AlertDialogBuilder(Context context)
	{
		builder = new AlertDialog.Builder(context);
		init(context);
	}

	public AlertDialogBuilder setTitle(CharSequence title)
	{
		this.title = title;
		return this;
	}

	public AlertDialogBuilder setTitle(int resId)
	{
		return setTitleRes(resId);
	}

	public AlertDialogBuilder setTitleRes(int resId)
	{
		this.title = context.getString(resId);
		return this;
	}

	public AlertDialogBuilder setMessageRes(int resId)
	{
		this.message = context.getString(resId);
		return this;
	}

	/**
	 * The callers read the buttons back by these places: setNeutralButtonRes gives BUTTON_POSITIVE,
	 * setPositiveButtonRes and setPositiveButton(CharSequence) BUTTON_NEGATIVE, setNegativeButtonRes
	 * and setNegativeButton(CharSequence) BUTTON_NEUTRAL. The int overloads of setPositiveButton and
	 * setNegativeButton give the button they name.
	 */
	public AlertDialogBuilder setNeutralButtonRes(int resId, OnClickListener listener)
	{
		builder.setPositiveButton(resId, listener);
		hasButtons = true;
		return this;
	}

	private void init(Context context)
	{
		// context is stored here because setTitleRes, setMessageRes, setItems and create() all
		// need it.
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public AlertDialogBuilder setNegativeButton(CharSequence text, OnClickListener listener)
	{
		builder.setNeutralButton(text, listener);
		hasButtons = true;
		return this;
	}

	public AlertDialogBuilder setNegativeButton(int resId, OnClickListener listener)
	{
		builder.setNegativeButton(resId, listener);
		hasButtons = true;
		return this;
	}

	public View inflate(int resId)
	{
		// With no parent, the layout's root layout params are not applied until the view is added
		// somewhere, as setView and create() do.
		return inflater.inflate(resId, null);
	}

	public AlertDialogBuilder setNegativeButtonRes(int resId, OnClickListener listener)
	{
		builder.setNeutralButton(resId, listener);
		hasButtons = true;
		return this;
	}

	public AlertDialogBuilder setMessage(CharSequence message)
	{
		this.message = message;
		return this;
	}

	public AlertDialogBuilder setMessage(int resId)
	{
		return setMessageRes(resId);
	}

	public AlertDialogBuilder setView(View view)
	{
		customView = view;
		// Clearing listView stops create() from wiring an item click listener to a list that is no
		// longer shown.
		listView = null;
		return this;
	}

	public AlertDialogBuilder setCanceledOnTouchOutside(boolean value)
	{
		this.cancelable = value;
		return this;
	}

	public AlertDialogBuilder setPositiveButtonRes(int resId, OnClickListener listener)
	{
		builder.setNegativeButton(resId, listener);
		hasButtons = true;
		return this;
	}

	public AlertDialogBuilder setPositiveButton(CharSequence text, OnClickListener listener)
	{
		builder.setNegativeButton(text, listener);
		hasButtons = true;
		return this;
	}

	public AlertDialogBuilder setPositiveButton(int resId, OnClickListener listener)
	{
		builder.setPositiveButton(resId, listener);
		hasButtons = true;
		return this;
	}

	public AlertDialogBuilder setButtonBar(ButtonBarLayout buttonBar)
	{
		this.buttonBar = buttonBar;
		hasButtons = true;
		return this;
	}

	/**
	 * Builds a list of plain text rows that becomes the custom view, replacing any earlier one.
	 * Its clicks are wired in create() because the dialog they pass does not exist yet.
	 */
	public AlertDialogBuilder setItems(CharSequence[] items, OnClickListener listener)
	{
		ViewGroup.LayoutParams listLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ExpandableHeightListView listView = new ExpandableHeightListView(context);
		listView.setExpanded(true);
		listView.setLayoutParams(listLayoutParams);
		ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, android.R.id.text1, items);
		this.listView = listView;
		itemClickListener = listener;
		listView.setAdapter(arrayAdapter);
		customView = listView;
		return this;
	}

	public AlertDialogBuilder setCancelable(boolean value)
	{
		// Goes straight to the wrapped builder, unlike setCanceledOnTouchOutside, which is stored
		// and applied in create().
		builder.setCancelable(value);
		return this;
	}

	/**
	 * Builds the content in order: outer vertical layout, inflated content, title placement,
	 * message, custom view, button bar, paddings and scroll indicators. It then creates the dialog
	 * and attaches the item listener.
	 */
	public AlertDialog create()
	{
		final LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Inflated without attaching, because where the title goes depends on the custom view.
		final LinearLayout title = (LinearLayout)inflater.inflate(LayoutIds.dialog_alert_title, content, false);
		inflater.inflate(LayoutIds.dialog_alert_content, content, true);
		NestedScrollView contentScroller = content.findViewById(ResId.alert_content_scroller);
		LinearLayout contentScrollLayout = content.findViewById(ResId.alert_content_scroll_layout);

		boolean titleOrIconPresent = false;
		
		if (this.title != null)
		{
			((TextView)title.findViewById(ResId.alert_title_text)).setText(this.title);
			titleOrIconPresent = true;
		}
		else
		{
			title.findViewById(ResId.alert_title_text).setVisibility(View.GONE);
		}

		if (icon != null)
		{
			((ImageView)title.findViewById(ResId.alert_title_icon)).setImageDrawable(icon);
			titleOrIconPresent = true;
		}
		else
		{
			title.findViewById(ResId.alert_title_icon).setVisibility(View.GONE);
		}
		
		if (!titleOrIconPresent)
		{
			// display top padding instead
			content.findViewById(ResId.alert_content_message_top_padding).setVisibility(View.VISIBLE);
		}

		boolean titleAttached = false;

		if (titleOrIconPresent)
		{
			// a list keeps the title outside of the scrolling content
			if (customView instanceof ListView)
			{
				// Index 0 puts the title above the scroller in the outer layout, and titleAttached
				// then requests a top scroll indicator. In every other case the title scrolls with
				// the content.
				content.addView(title, 0);
				titleAttached = true;
			}
			else
			{
				contentScrollLayout.addView(title, 0);
			}
		}

		if (message != null)
		{
			((TextView)content.findViewById(ResId.alert_content_message)).setText(message);
		}
		else
		{
			content.findViewById(ResId.alert_content_message).setVisibility(View.GONE);
		}

		if (customView != null)
		{
			((FrameLayout)content.findViewById(ResId.alert_content_custom_view)).addView(customView);
		}
		else
		{
			content.findViewById(ResId.alert_content_custom_view).setVisibility(View.GONE);
		}

		if (buttonBar != null)
		{
			buttonBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Added last, so the bar sits below the scroller and outside it.
			content.addView(buttonBar);
		}

		// The spacing between message and custom view is shown only when both exist.
		if (message != null && customView != null)
		{
			content.findViewById(ResId.alert_content_custom_view_padding_top).setVisibility(View.VISIBLE);
		}

		// Without buttons, bottom padding follows a lone message or a non-list custom view; a list
		// gets none, and so does a dialog with neither.
		if (!hasButtons)
		{
			if (message != null && customView == null)
			{
				content.findViewById(ResId.alert_content_custom_view_padding_bottom).setVisibility(View.VISIBLE);
			}
			else if (customView != null && !(customView instanceof ListView))
			{
				content.findViewById(ResId.alert_content_custom_view_padding_bottom).setVisibility(View.VISIBLE);
			}
		}

		// check for scrolling
		setupScrolling(content, contentScroller, (titleAttached ? View.SCROLL_INDICATOR_TOP : 0) | (hasButtons ? View.SCROLL_INDICATOR_BOTTOM : 0), View.SCROLL_INDICATOR_TOP | View.SCROLL_INDICATOR_BOTTOM);

		builder.setView(content);
		// The dialog exists only after builder.create(), so the touch-outside setting and the item
		// listener are applied afterwards.
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(cancelable);

		if (listView != null && itemClickListener != null)
		{
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// position is the row index into the items array given to setItems.
					itemClickListener.onClick(dialog, position);
				}
			});
		}

		return dialog;
	}

	/**
	 * scrollIndicators picks the edges that get an indicator, and scrollIndicatorMask names the
	 * edges it may change. create() passes top when the title sits outside the scroller and bottom
	 * when there are buttons, so a titled list with buttons gives 1|2 = 3 and a dialog with
	 * neither gives 0.
	 */
	@SuppressWarnings("deprecation")//SDK_INT is checked before use
	private void setupScrolling(final ViewGroup content, final NestedScrollView contentScroller, final int scrollIndicators, final int scrollIndicatorMask)
	{
		View upIndicator = content.findViewById(ResId.alert_scroll_indicator_up);
		View downIndicator = content.findViewById(ResId.alert_scroll_indicator_down);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		
		{
			// On API 23 and up the scroller draws its own indicators, so the layout's indicator
			// views are removed.
			ViewCompat.setScrollIndicators(contentScroller, scrollIndicators, scrollIndicatorMask);

			if (upIndicator != null)
			{
				content.removeView(upIndicator);
			}
			if (downIndicator != null)
			{
				content.removeView(downIndicator);
			}
		}
		else
		{
			if (upIndicator != null && (scrollIndicators & View.SCROLL_INDICATOR_TOP) == 0)
			{ // SCROLL_INDICATOR_TOP = 1
				content.removeView(upIndicator);
				upIndicator = null;
			}
			if (downIndicator != null && (scrollIndicators & View.SCROLL_INDICATOR_BOTTOM) == 0)
			{ // SCROLL_INDICATOR_BOTTOM = 2
				content.removeView(downIndicator);
				downIndicator = null;
			}

			// The remaining indicator views are kept only when there is a message or custom view
			// to scroll. They are updated on every scroll change and once after the first layout
			// through post.
			if (upIndicator != null || downIndicator != null)
			{
				if (message != null || customView != null)
				{
					final View shownUpIndicator = upIndicator;
					final View shownDownIndicator = downIndicator;

					contentScroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
					{
						@Override
						public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
						{
							updateIndicators(v, shownUpIndicator, shownDownIndicator);
						}
					});

					contentScroller.post(new Runnable()
					{
						@Override
						public void run()
						{
							updateIndicators(contentScroller, shownUpIndicator, shownDownIndicator);
						}
					});
				}
				else
				{
					// With neither a message nor a custom view there is nothing to scroll, so the
					// requested indicators are removed too.
					if (upIndicator != null)
					{
						content.removeView(upIndicator);
					}
					if (downIndicator != null)
					{
						content.removeView(downIndicator);
					}
				}
			}
		}
	}

	/**
	 * canScrollVertically with -1 tests for content above and with 1 for content below. INVISIBLE
	 * keeps each indicator's space, so toggling it does not shift the layout.
	 */
	private void updateIndicators(View scrollView, View upIndicator, View downIndicator)
	{
		if (upIndicator != null)
		{
			upIndicator.setVisibility(ViewCompat.canScrollVertically(scrollView, -1) ? View.VISIBLE : View.INVISIBLE);
		}
		if (downIndicator != null)
		{
			downIndicator.setVisibility(ViewCompat.canScrollVertically(scrollView, 1) ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
