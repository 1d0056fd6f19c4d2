/*
 * Holds the top-level layers, sizes them in one column on every layout, draws them in the order
 * they were added, and turns touches into layer crosshair events or zoom events. Layers added
 * before the first onLayout wait for it, while later additions are laid out at once. The touch
 * state is a single crosshair target (mTouchLayer and mTouchPos) and a zoom in progress (mZooming,
 * mZoomStart and mScale). A second finger ends any crosshair before zooming starts, and lifting
 * any finger ends both.
 */
package com.gallenia.libs.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gallenia.libs.chart.layers.ChartLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Layers stacked top to bottom: text and x axis layers take the height of their text, the others
 * share the rest by their height percent. A touch on a layer with an OnActionListener moves its
 * crosshair; two fingers zoom.
 */
public class ChartView extends View
{

	public interface OnZoomActionListener
	{
		void onStartZoom();

		/** scale is relative to the distance of the fingers when the gesture started. */
		void onZooming(float scale);

		void onFinishZoom(float scale);
	}

	private List<ChartLayer> mLayers = new ArrayList<ChartLayer>();
	/**
	 * Set after the first onLayout, when the view first has a real size; until then addLayer does
	 * not lay layers out.
	 */
	private boolean mLayouted = false;
	private OnZoomActionListener mZoomListener = null;
	private boolean mZooming = false;
	/**
	 * Distance between the two fingers when the zoom began, kept at 1 or more so the ACTION_MOVE
	 * division never divides by zero.
	 */
	private float mZoomStart = 1f;
	private float mScale = 1f;
	private ChartLayer mTouchLayer = null;
	/**
	 * Last item reported to the touched layer, so that moves fire only when the item under the
	 * finger changes.
	 */
	private int mTouchPos = -1;

	public ChartView(Context context)
	{
		super(context);
	}

	public ChartView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void addLayer(ChartLayer layer)
	{
		mLayers.add(layer);
		if (mLayouted)
		{
			forceAdjustLayers();
		}
	}

	public int getLayerCount()
	{
		return mLayers.size();
	}

	/** The layer with this tag, searched through the nested layers too. */
	public ChartLayer getLayerByTag(Object tag)
	{
		// The tag must not be null because tag.equals is called on it. The search is depth first,
		// with each container ahead of its children, and the first match is returned.
		for (ChartLayer l : allLayers())
		{
			if (tag.equals(l.getTag()))
			{
				return l;
			}
		}
		return null;
	}

	private List<ChartLayer> allLayers()
	{
		List<ChartLayer> all = new ArrayList<ChartLayer>();
		for (ChartLayer l : mLayers)
		{
			l.collectLayers(all);
		}
		return all;
	}

	public boolean hasLayouted()
	{
		return mLayouted;
	}

	public boolean isInZooming()
	{
		return mZooming;
	}

	public void setOnZoomActionListener(OnZoomActionListener l)
	{
		mZoomListener = l;
	}

	/** Lays the layer rectangles out again, after a change of data, range or paddings. */
	public void forceAdjustLayers()
	{
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float top = getPaddingTop();
		float rest = getHeight() - getPaddingBottom() - top;
		float percents = 0;
		for (ChartLayer l : mLayers)
		{
			// First pass: fixed heights are taken from the rest, and height percents are summed
			// only for layers that measure 0 or less. For a height of 300, a 20 px text layer and
			// layers with percents 1 and 0.5, rest becomes 280, percents becomes 1.5, and the two
			// layers get about 186.7 and 93.3.
			float h = l.measureHeight();
			rest -= h;
			percents += h > 0 ? 0 : l.getHeightPercent();
		}
		// When the fixed heights overflow the view, the percent layers get height 0 instead of a
		// negative height.
		rest = Math.max(0, rest);
		for (ChartLayer l : mLayers)
		{
			float h = l.measureHeight();
			if (h <= 0)
			{
				h = percents > 0 ? rest * l.getHeightPercent() / percents : 0;
			}
			l.layout(new RectF(left, top, right, top + h));
			top += h;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// The layers are laid out before the flag is set, so any addLayer call after this relays
		// out the whole column.
		forceAdjustLayers();
		mLayouted = true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		for (ChartLayer l : mLayers)
		{
			l.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mTouchLayer = null;
			// Only layers whose getPosAt can return an item are touch targets, which in practice
			// means value layers. Containers return -1 and are skipped even though they come first
			// in the list.
			for (ChartLayer l : allLayers())
			{
				if (l.isShow() && l.getOnActionListener() != null && l.getRect().contains(event.getX(), event.getY())
						&& l.getPosAt(event.getX()) >= 0)
				{
					mTouchLayer = l;
					break;
				}
			}
			// With no crosshair target and no zoom listener, the touch goes to View's default
			// handling, so a parent can still scroll.
			if (mTouchLayer == null && mZoomListener == null)
			{
				return super.onTouchEvent(event);
			}
			// Keeps the parent from intercepting the rest of the gesture, for example by
			// scrolling, while the crosshair or zoom is active.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (mTouchLayer != null)
			{
				mTouchPos = mTouchLayer.getPosAt(event.getX());
				mTouchLayer.setCheckPos(mTouchPos);
				mTouchLayer.getOnActionListener().onActionDown(mTouchPos);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the arrival of the second finger starts a zoom. The crosshair ends first, so
			// its listener gets onActionUp before onStartZoom.
			if (event.getPointerCount() == 2 && mZoomListener != null)
			{
				endTouch();
				mZooming = true;
				mZoomStart = Math.max(1f, spacing(event));
				mScale = 1f;
				mZoomListener.onStartZoom();
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mZooming)
			{
				// The scale is relative to the starting distance: fingers 200 px apart that move
				// to 300 px give 1.5.
				mScale = spacing(event) / mZoomStart;
				mZoomListener.onZooming(mScale);
				invalidate();
			}
			else if (mTouchLayer != null)
			{
				int pos = mTouchLayer.getPosAt(event.getX());
				if (pos >= 0 && pos != mTouchPos)
				{
					mTouchPos = pos;
					mTouchLayer.setCheckPos(pos);
					mTouchLayer.getOnActionListener().onActionMove(pos);
					invalidate();
				}
			}
			return true;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any finger lifting, including a third one, ends the zoom and reports the last scale.
			if (mZooming)
			{
				mZooming = false;
				mZoomListener.onFinishZoom(mScale);
				invalidate();
			}
			endTouch();
			return true;
		}
		return true;
	}

	private void endTouch()
	{
		if (mTouchLayer != null)
		{
			mTouchLayer.setCheckPos(-1);
			mTouchLayer.getOnActionListener().onActionUp();
			mTouchLayer = null;
			invalidate();
		}
	}

	/**
	 * Straight-line distance between pointers 0 and 1, so it needs at least two pointers.
	 */
	private static float spacing(MotionEvent event)
	{
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
