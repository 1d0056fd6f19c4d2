package com.gallenia.libs.chart.layers;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Base of the layers that plot a series: a value range mapped to the height, and the last
 * maxCount items spread over the width.
 */
public abstract class ValueLayer extends ChartLayer
{

	protected float mMaxValue = 0f;
	protected float mMinValue = 0f;
	protected int mMaxCount = 0;
	protected float mStrokeWidth = 1f;
	private int mHGrid = 0;
	private int mVGrid = 0;
	private float mCheckWidth = 1f;
	private int mCheckPos = -1;
	private Paint mGridPaint = new Paint();

	public ValueLayer()
	{
		mGridPaint.setColor(0xffdddddd);
	}

	public void setMaxValue(float max)
	{
		mMaxValue = max;
	}

	public void setMinValue(float min)
	{
		mMinValue = min;
	}

	public void setMaxCount(int count)
	{
		mMaxCount = count;
	}

	public void showHGrid(int n)
	{
		mHGrid = n;
	}

	public void showVGrid(int n)
	{
		mVGrid = n;
	}

	public void setStrokeWidth(float width)
	{
		mStrokeWidth = width;
	}

	public void setCheckWidth(int width)
	{
		mCheckWidth = width;
	}

	public abstract int getValueCount();

	/** {min, max} over the shown items, or null when there is none; the range is applied too. */
	public float[] calMinAndMaxValue()
	{
		// Only the shown items, from getStart() on, set the range.
		float[] r = null;
		int start = getStart();
		for (int i = start; i < getValueCount(); i++)
		{
			r = rangeOf(i, r);
		}
		if (r != null)
		{
			setMinValue(r[0]);
			setMaxValue(r[1]);
		}
		return r;
	}

	/** Widens r (null at first) by item i. */
	protected abstract float[] rangeOf(int i, float[] r);

	protected static float[] widen(float[] r, float min, float max)
	{
		if (r == null)
		{
			return new float[] { min, max };
		}
		r[0] = Math.min(r[0], min);
		r[1] = Math.max(r[1], max);
		return r;
	}

	/** Index of the first shown item: the last maxCount items are shown. */
	protected int getStart()
	{
		// Example: 120 values with maxCount 100 start at 20. maxCount 0 shows everything from 0.
		return Math.max(0, getValueCount() - getCapacity());
	}

	protected int getCapacity()
	{
		// maxCount 0 or less means as many columns as values.
		return mMaxCount > 0 ? mMaxCount : getValueCount();
	}

	/** Distance from the content edges to the first and last item centres. */
	protected float getInset()
	{
		return 0f;
	}

	/** x of the item shown in column col. */
	protected float col2X(int col)
	{
		float inset = getInset();
		int cap = getCapacity();
		// A single column sits at the left inset, which also avoids dividing by zero.
		if (cap <= 1)
		{
			return mContent.left + inset;
		}
		// Columns are spaced by capacity, not by the shown count, so fewer items fill only the
		// left part. Example: width 100, inset 5 and capacity 10 give a 10 px step, so column 3 is
		// at 35.
		return mContent.left + inset + col * (mContent.width() - 2 * inset) / (cap - 1);
	}

	protected float value2Y(float v)
	{
		// An empty or flat range puts every value on the middle line.
		if (mMaxValue <= mMinValue)
		{
			return mContent.centerY();
		}
		// Example: range 0 to 10 with content from 0 to 100 puts 2.5 at y 75.
		return mContent.bottom - (v - mMinValue) * mContent.height() / (mMaxValue - mMinValue);
	}

	@Override
	public int getPosAt(float x)
	{
		int n = getValueCount() - getStart();
		if (n <= 0)
		{
			return -1;
		}
		int cap = getCapacity();
		int col = 0;
		if (cap > 1)
		{
			float step = (mContent.width() - 2 * getInset()) / (cap - 1);
			// Rounds to the nearest column, then clamps to the shown items, so a touch past either
			// end picks the end item.
			col = step > 0 ? Math.round((x - col2X(0)) / step) : 0;
		}
		return getStart() + Math.max(0, Math.min(n - 1, col));
	}

	@Override
	public void setCheckPos(int pos)
	{
		mCheckPos = pos;
	}

	/** Value whose height the horizontal crosshair line takes. */
	protected abstract float getCheckValue(int pos);

	@Override
	protected void onDraw(Canvas canvas)
	{
		for (int i = 1; i <= mHGrid; i++)
		{
			// n grid lines cut the height into n + 1 equal bands, leaving the edges undrawn.
			float y = mContent.top + i * mContent.height() / (mHGrid + 1);
			canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
		}
		for (int i = 1; i <= mVGrid; i++)
		{
			float x = mContent.left + i * mContent.width() / (mVGrid + 1);
			canvas.drawLine(x, mContent.top, x, mContent.bottom, mGridPaint);
		}
		int start = getStart();
		for (int i = start; i < getValueCount(); i++)
		{
			drawItem(canvas, i, col2X(i - start));
		}
		// The crosshair is drawn only when the checked item is among the shown ones.
		if (mCheckPos >= start && mCheckPos < getValueCount())
		{
			float x = col2X(mCheckPos - start);
			float y = value2Y(getCheckValue(mCheckPos));
			mPaint.setColor(0xff555555);
			mPaint.setStrokeWidth(mCheckWidth);
			canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
			canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
		}
	}

	protected abstract void drawItem(Canvas canvas, int pos, float x);
}
