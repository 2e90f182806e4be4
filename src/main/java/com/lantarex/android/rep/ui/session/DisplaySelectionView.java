/*
 * Draws a scaled map of ScreenShareController's regions and lets a tap choose one of them. The
 * constructor creates the paints and subscribes to regionSignal, which resizes rects to the region
 * count and redraws. onMeasure sizes the view to the active region's shape within half the screen.
 * onDraw recomputes one rectangle per region and records rectangle-to-region pairs in
 * rectToDisplay. handleTap searches those pairs, so taps do nothing until the view has been drawn.
 */
package com.lantarex.android.rep.ui.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.screenshare.session.ScreenShareController;
import app.screenshare.session.SharedRegion;
import app.util.events.Lifecycle;
import app.util.events.VoidCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.thinrep.android.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Draws each shared region as a scaled rectangle, highlights the requested one and marks the
 * primary with "P". Tapping a rectangle passes its region to selectRegion.
 */
@SuppressLint("ViewConstructor")
public class DisplaySelectionView extends View implements View.OnTouchListener
{
	private Paint background = new Paint();
	private Paint border = new Paint();
	private Paint selected = new Paint();
	private Paint text = new Paint();
	
	/**
	 * Holds one reusable Rect per region index; onDraw expects its length to match
	 * getRegions().size(), which resetRects keeps in step.
	 */
	private Rect[] rects;
	private ScreenShareController model;
	/**
	 * Entries are rebuilt on every draw. Because it is linked, handleTap tests the rectangles in
	 * drawing order and the first hit wins. Rect equality compares coordinates, so two regions
	 * with identical scaled rectangles share one key, and the later region replaces the earlier
	 * one.
	 */
	private LinkedHashMap<Rect, SharedRegion> rectToDisplay = new LinkedHashMap<Rect, SharedRegion>();
	private DisplayMetrics metrics = new DisplayMetrics();
	
	public DisplaySelectionView(RepActivity activity, Lifecycle lifecycle)
	{
		super(activity);
		
		model = activity.getServer().getScreenShareController();
		
		resetRects();
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		
		background.setAntiAlias(true);
		background.setColor(Color.GRAY);
		
		border.setAntiAlias(true);
		border.setColor(Color.WHITE);
		border.setStyle(Paint.Style.STROKE);
		
		selected.setColor(getResources().getColor(R.color.orange));
		selected.setAntiAlias(true);
		
		text.setColor(Color.WHITE);
		text.setAntiAlias(true);
		text.setTextSize(getResources().getDimensionPixelSize(R.dimen.display_selection_text_size));

		// The subscription lasts as long as the lifecycle passed in by the caller.
		model.regionSignal.subscribe(lifecycle, new VoidCallback() {
			@Override
			public void invoke() {
				resetRects();
				invalidate();
			}
		});
	}

	@Override
	public void onDraw(Canvas c)
	{
		ArrayList<SharedRegion> displays = model.getRegions();
		SharedRegion active = model.getActiveRegion();
		SharedRegion primary = model.getPrimaryRegion();
		SharedRegion requested = model.getRequestedRegion();
		
		// The scale fits the active region into the view; a 960x540 view over a 1920x1080 region
		// gives 0.5, so a region starting at x 1920 is drawn from left 960.
		float displayScale = Math.min(((float)getWidth()) / active.getRegion().getWidth(), ((float)getHeight()) / active.getRegion().getHeight());
		
		rectToDisplay.clear();
		
		for(int i = 0 ; i < displays.size() ; i++)
		{
			SharedRegion region = displays.get(i);
			Rect r = rects[i];
			
			r.left = (int)(region.getRegion().getMinX() * displayScale);
			r.top = (int)(region.getRegion().getMinY() * displayScale);
			r.right = (int)(r.left + region.getRegion().getWidth() * displayScale);
			r.bottom = (int)(r.top + region.getRegion().getHeight() * displayScale);
			
			// Fills the rectangle and then outlines it.
			c.drawRect(r, background);
			c.drawRect(r, border);
			
			if(requested != null)
			{
				// Regions are matched by screen equality, not object identity; the requested one
				// is repainted in the selected colour, and its border is drawn again on top.
				if(region.getScreen().equals(requested.getScreen()))
				{
					c.drawRect(r, selected);
					c.drawRect(r, border);
				}
			}
			
			if(primary != null)
			{
				// Paint's default left alignment starts the "P" at the rectangle's centre.
				if(region.getScreen().equals(primary.getScreen()))
					c.drawText("P", r.centerX(), r.centerY(), text);
			}
			
			rectToDisplay.put(r, region);
		}
	}
	
	@Override
	public void onMeasure(int widthMeasure, int heightMeasure)
	{
		SharedRegion active = model.getActiveRegion();

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);

		// The view ignores the measure specs and uses half of the default display in each
		// direction.
		int maxWidth = (int) (metrics.widthPixels / 2);
		int maxHeight = (int) (metrics.heightPixels / 2);

		// On a 1080x1920 screen with a 1920x1080 active region, the scale is min(540/1920,
		// 960/1080) = 0.28125, which gives 540x303 after the int cast.
		float displayScale = Math.min(((float) maxWidth) / active.getRegion().getWidth(), ((float) maxHeight) / active.getRegion().getHeight());

		int width = (int) (active.getRegion().getWidth() * displayScale);
		int height = (int) (active.getRegion().getHeight() * displayScale);
		
		setMeasuredDimension(width, height);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Masking drops the pointer-index bits, so multi-touch events compare by action alone.
		int actionCode = event.getAction() & MotionEvent.ACTION_MASK;

		// Only the initial down is handled; returning true for a hit consumes the gesture.
		if (actionCode == MotionEvent.ACTION_DOWN)
			return handleTap((int) event.getX(), (int) event.getY());
		
		return false;
	}
	
	/**
	 * x and y are view pixels, the same space as the rectangles stored by onDraw. A miss returns
	 * false so the event can go elsewhere.
	 */
	public boolean handleTap(int x, int y)
	{
		for(Rect r : rectToDisplay.keySet())
		{
			if(r.contains(x, y))
			{
				model.selectRegion(rectToDisplay.get(r));
				
				// Redraws so the highlight reflects the model after selectRegion.
				invalidate();
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Allocates fresh empty rectangles; their coordinates are filled in by the next onDraw.
	 */
	private void resetRects()
	{
		rects = new Rect[model.getRegionCount()];
		
		for(int i = 0 ; i < rects.length ; i++)
		{
			rects[i] = new Rect();
		}
	}
}
