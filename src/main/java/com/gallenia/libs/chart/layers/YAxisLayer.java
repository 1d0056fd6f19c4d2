/*
 * Draws mAxisCount labels from the max value at the top of the content down to the min at the
 * bottom. Each label comes from the format listener or from two-decimal formatting. measureWidth
 * uses the same labels, so a GroupLayer that places this layer on its left makes it wide enough
 * for the widest label. The range should therefore be set before the group is laid out.
 */
package com.gallenia.libs.chart.layers;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.DecimalFormat;

/**
 * Value labels from the max at the top to the min at the bottom.
 */
public class YAxisLayer extends ChartLayer
{

	public interface OnFormatDataListener
	{
		String onFormatData(float value);
	}

	private float mMaxValue = 0f;
	private float mMinValue = 0f;
	private int mAxisCount = 2;
	private Paint.Align mAlign = Paint.Align.RIGHT;
	private int mMinWidth = 0;
	/**
	 * Text whose measured width sets a lower limit on measureWidth.
	 */
	private String mMinWidthString = "";
	private OnFormatDataListener mFormatListener = null;
	/**
	 * Default format: two decimal places.
	 */
	private DecimalFormat mFormat = new DecimalFormat("0.00");

	public YAxisLayer()
	{
		noBorder();
		mColor = 0xff666666;
	}

	public void setMaxValue(float max)
	{
		mMaxValue = max;
	}

	public void setMinValue(float min)
	{
		mMinValue = min;
	}

	public void setAxisCount(int count)
	{
		mAxisCount = count;
	}

	public void setAlign(Paint.Align align)
	{
		mAlign = align;
	}

	public void setMinWidth(int width)
	{
		mMinWidth = width;
	}

	public void setMinWidthString(String s)
	{
		mMinWidthString = s;
	}

	public void setOnFormatDataListener(OnFormatDataListener l)
	{
		mFormatListener = l;
	}

	/** Value of label pos, 0 being the top (max) one. */
	public float getValue(int pos)
	{
		if (mAxisCount <= 1)
		{
			return mMaxValue;
		}
		// With max 100, min 0 and 5 labels, pos 1 is 75 and pos 4 is 0.
		return mMaxValue - pos * (mMaxValue - mMinValue) / (mAxisCount - 1);
	}

	private String label(int pos)
	{
		float v = getValue(pos);
		return mFormatListener != null ? mFormatListener.onFormatData(v) : mFormat.format(v);
	}

	@Override
	public float measureWidth()
	{
		// The widest of the min-width string and every label, plus the paddings, and never less
		// than mMinWidth.
		float w = mPaint.measureText(mMinWidthString);
		for (int i = 0; i < mAxisCount; i++)
		{
			w = Math.max(w, mPaint.measureText(label(i)));
		}
		return Math.max(mMinWidth, w + mPaddingLeft + mPaddingRight);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		mPaint.setTextAlign(mAlign);
		// The x anchor follows the alignment: right edge, centre or left edge of the content.
		float x = mAlign == Paint.Align.RIGHT ? mContent.right
				: mAlign == Paint.Align.CENTER ? mContent.centerX() : mContent.left;
		float half = textHeight(mPaint) / 2f;
		for (int i = 0; i < mAxisCount; i++)
		{
			mPaint.setColor(mColor);
			if (mDrawingListener != null)
			{
				mDrawingListener.onDrawing(mPaint, i);
			}
			// Labels are spaced evenly from top to bottom; a single label sits at the top.
			float y = mAxisCount <= 1 ? mContent.top : mContent.top + i * mContent.height() / (mAxisCount - 1);
			// the end labels stay inside the rectangle
			y = Math.max(mRect.top + half, Math.min(mRect.bottom - half, y));
			canvas.drawText(label(i), x, centerBaseline(mPaint, y), mPaint);
		}
	}
}
