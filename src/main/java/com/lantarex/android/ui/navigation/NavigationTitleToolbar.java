package com.lantarex.android.ui.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.util.Dimens;

import com.lantarex.android.ui.AttrRes;
import com.lantarex.android.ui.DrawableRes;
import com.lantarex.android.ui.StyleIds;

/**
 * Toolbar whose title is followed by an arrow; the title area is clickable.
 */
public class NavigationTitleToolbar extends Toolbar {
	private LinearLayout contentLayout;
	private TextView titleView;
	
	public NavigationTitleToolbar(Context context) {
		super(context);
		
		initViews();
	}

	public NavigationTitleToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initViews();
	}

	public NavigationTitleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initViews();
	}
	
	/**
	 * Called from every constructor so both fields exist before any listener is set (titleView may
	 * exist already, see setTitle). The title and arrow share one horizontal LinearLayout added as
	 * a custom child of the toolbar.
	 */
	private void initViews() {
		contentLayout = new LinearLayout(getContext());
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		if (titleView == null) {
			titleView = new TextView(getContext());
		}
		titleView.setTextAppearance(getContext(), StyleIds.TextAppearance_Lantarex_Widget_Toolbar_Title);
		int paddingRight = Dimens.dp2;
		// Keeps the toolbar's own left, top and bottom padding, but uses only a 2dp right gap so
		// the arrow sits right next to the text.
		titleView.setPadding(getPaddingLeft(), getPaddingTop(), paddingRight, getPaddingBottom());
		contentLayout.addView(titleView);
		
		ImageView arrowView = new ImageView(getContext());
		arrowView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		arrowView.setLayoutParams(new LinearLayout.LayoutParams(Dimens.dp24, ViewGroup.LayoutParams.MATCH_PARENT));
		arrowView.setPadding(0, Dimens.dp2, 0, Dimens.dp2);
		arrowView.setImageResource(DrawableRes.ic_double_arrow_right_white_24dp);
		contentLayout.addView(arrowView);
		
		// resolveRefs is true, so resourceId holds the theme's borderless ripple drawable, not a
		// reference to it.
		TypedValue outValue = new TypedValue();
		getContext().getTheme().resolveAttribute(AttrRes.selectableItemBackgroundBorderless, outValue, true);
		contentLayout.setBackgroundResource(outValue.resourceId);
		contentLayout.setPadding(Dimens.dp8, Dimens.dp8, Dimens.dp8, Dimens.dp8);
		
		addView(contentLayout);
	}
	
	/**
	 * Set on the whole content layout, so taps on either the title or the arrow fire it.
	 */
	public void setOnNavigationClickListener(View.OnClickListener clickListener) {
		contentLayout.setOnClickListener(clickListener);
	}
	
	@Override
	public void setTitle(int resId) {
		setTitle(getContext().getString(resId));
	}
	
	/**
	 * Titles go to titleView, not to the toolbar's built-in title. Toolbar's constructor sets a
	 * layout's title before initViews runs, so titleView is made here then.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (titleView == null) {
			titleView = new TextView(getContext());
		}
		titleView.setText(title);
	}
}
