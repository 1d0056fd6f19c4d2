/*
 * Stores one atom per item and supplies ValueLayer's hooks. The range covers low to high, or only
 * close in line mode, and close is the crosshair value. Each item is drawn as a candle or bar, or
 * as the line segment coming from the previous item. The inset is half a column width so that the
 * first and last columns stay inside the content.
 */
package com.gallenia.libs.chart.layers;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Candles (open, high, close, low), bars of single values, or a close line after change2Line.
 */
public class ColumnarLayer extends ValueLayer
{

	public static class ColumnarAtom
	{
		public float mOpen, mHigh, mClose, mLow;

		/** A bar from 0 to value. */
		public ColumnarAtom(float value)
		{
			// A value of -3 gives open 0, high 0, close -3 and low -3, so the body spans 0 down to
			// -3.
			this(0f, Math.max(0f, value), value, Math.min(0f, value));
		}

		public ColumnarAtom(float open, float high, float close, float low)
		{
			mOpen = open;
			mHigh = high;
			mClose = close;
			mLow = low;
		}
	}

	private List<ColumnarAtom> mValues = new ArrayList<ColumnarAtom>();
	private float mColumnarWidth = 5f;
	private boolean mAsLine = false;
	private float mLineWidth = 1f;
	private int mLineColor = 0xff3366cc;

	public void addValue(ColumnarAtom atom)
	{
		mValues.add(atom);
	}

	/** Replaces atom index, or appends it when index is the count. */
	public void setValue(int index, ColumnarAtom atom)
	{
		// Any other index is ignored.
		if (index >= 0 && index < mValues.size())
		{
			mValues.set(index, atom);
		}
		else if (index == mValues.size())
		{
			mValues.add(atom);
		}
	}

	public ColumnarAtom getValue(int index)
	{
		// ArrayList.get throws for an index outside 0 to count-1.
		return mValues.get(index);
	}

	public ColumnarAtom getLastValue()
	{
		return mValues.isEmpty() ? null : mValues.get(mValues.size() - 1);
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

	public void setColumnarWidth(float width)
	{
		mColumnarWidth = width;
	}

	public float getColumnarWidth()
	{
		return mColumnarWidth;
	}

	public void change2Line(boolean asLine)
	{
		mAsLine = asLine;
	}

	public void setLineWidth(int width)
	{
		mLineWidth = width;
	}

	public void setLineColor(int color)
	{
		mLineColor = color;
	}

	@Override
	protected float getInset()
	{
		return mColumnarWidth / 2f;
	}

	@Override
	protected float[] rangeOf(int i, float[] r)
	{
		ColumnarAtom a = mValues.get(i);
		// In line mode only close is plotted, so only close widens the range.
		return mAsLine ? widen(r, a.mClose, a.mClose) : widen(r, a.mLow, a.mHigh);
	}

	@Override
	protected float getCheckValue(int pos)
	{
		return mValues.get(pos).mClose;
	}

	@Override
	protected void drawItem(Canvas canvas, int pos, float x)
	{
		int start = getStart();
		if (mAsLine)
		{
			// A segment joins the previous item to this one, so the first shown item draws
			// nothing. Line mode uses mLineColor and does not call the drawing listener.
			if (pos > start)
			{
				mPaint.setColor(mLineColor);
				mPaint.setStrokeWidth(mLineWidth);
				canvas.drawLine(col2X(pos - 1 - start), value2Y(mValues.get(pos - 1).mClose), x,
						value2Y(mValues.get(pos).mClose), mPaint);
			}
			return;
		}
		// The colour is reset for each item before the listener runs, so the listener's colour for
		// one item does not carry over to the next.
		mPaint.setColor(mColor);
		if (mDrawingListener != null)
		{
			mDrawingListener.onDrawing(mPaint, pos);
		}
		drawOneColumnar(pos, x, canvas, mValues.get(pos));
	}

	/** Draws the atom of item pos centred on x with the paint as the listener left it. */
	protected void drawOneColumnar(int pos, float x, Canvas c, ColumnarAtom atom)
	{
		mPaint.setStrokeWidth(mStrokeWidth);
		// The wick runs from high to low, and the body then covers open to close.
		c.drawLine(x, value2Y(atom.mHigh), x, value2Y(atom.mLow), mPaint);
		float top = value2Y(Math.max(atom.mOpen, atom.mClose));
		// A flat body where open equals close would have zero height, so bottom is pushed to top +
		// 1 to keep a visible line.
		float bottom = Math.max(value2Y(Math.min(atom.mOpen, atom.mClose)), top + 1f);
		c.drawRect(x - mColumnarWidth / 2f, top, x + mColumnarWidth / 2f, bottom, mPaint);
	}
}
