/*
 * Holds a series of floats and supplies ValueLayer's hooks. With a floor set, values at or below
 * it are dropped from the range, and every segment touching them is skipped, which leaves gaps in
 * the line. Each shown item draws the segment from the previous item to itself.
 */
package com.gallenia.libs.chart.layers;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * A polyline through the shown values.
 */
public class LineLayer extends ValueLayer
{

	private List<Float> mValues = new ArrayList<Float>();
	private boolean mHasFloor = false;
	private float mFloor = 0f;
	private boolean mFloorIncluded = false;

	public void addValue(float v)
	{
		mValues.add(v);
	}

	/** Replaces value index, or appends it when index is the count. */
	public void setValue(int index, float v)
	{
		if (index >= 0 && index < mValues.size())
		{
			mValues.set(index, v);
		}
		else if (index == mValues.size())
		{
			mValues.add(v);
		}
	}

	public float getValue(int index)
	{
		return mValues.get(index);
	}

	public float getLastValue()
	{
		// Returns 0 when empty, the same as a stored 0.
		return mValues.isEmpty() ? 0f : mValues.get(mValues.size() - 1);
	}

	@Override
	public int getValueCount()
	{
		return mValues.size();
	}

	public void clear()
	{
		mValues.clear();
	}

	/** Values below the floor (and at it unless included) are neither drawn nor counted. */
	public void setFloorValue(float floor, boolean included)
	{
		mHasFloor = true;
		mFloor = floor;
		mFloorIncluded = included;
	}

	private boolean isValid(float v)
	{
		// With floor 0 not included, 0 is invalid and 0.1 is valid; with it included, 0 is also
		// valid. Without a floor, every value is valid.
		return !mHasFloor || v > mFloor || (mFloorIncluded && v == mFloor);
	}

	@Override
	protected float[] rangeOf(int i, float[] r)
	{
		float v = mValues.get(i);
		// Invalid values leave r unchanged, so a window of only invalid values gives a null range.
		return isValid(v) ? widen(r, v, v) : r;
	}

	@Override
	protected float getCheckValue(int pos)
	{
		// The crosshair uses the stored value even when it is below the floor.
		return mValues.get(pos);
	}

	@Override
	protected void drawItem(Canvas canvas, int pos, float x)
	{
		int start = getStart();
		// The first shown item has nothing before it, and a segment needs both of its ends to be
		// valid.
		if (pos == start || !isValid(mValues.get(pos)) || !isValid(mValues.get(pos - 1)))
		{
			return;
		}
		mPaint.setColor(mColor);
		mPaint.setStrokeWidth(mStrokeWidth);
		if (mDrawingListener != null)
		{
			mDrawingListener.onDrawing(mPaint, pos);
		}
		canvas.drawLine(col2X(pos - 1 - start), value2Y(mValues.get(pos - 1)), x, value2Y(mValues.get(pos)), mPaint);
	}
}
