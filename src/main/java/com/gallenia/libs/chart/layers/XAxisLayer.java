/*
 * Draws its labels across the content width, from a left edge that can be pushed right by a
 * minimum left padding. The first label ends at that left edge, the last at the right edge, and
 * the rest are centred between them. Its height in ChartView is one text line plus its top and
 * bottom paddings.
 */
package com.gallenia.libs.chart.layers;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels spread evenly under the plot, the first at the left of the plot, the last at the right.
 */
public class XAxisLayer extends ChartLayer
{

	private List<String> mValues = new ArrayList<String>();
	private int mMinLeftPadding = 0;

	public XAxisLayer()
	{
		noBorder();
		mColor = 0xff666666;
	}

	public void addValue(String label)
	{
		mValues.add(label);
	}

	public void setMinLeftPadding(int padding)
	{
		mMinLeftPadding = padding;
	}

	@Override
	public float measureHeight()
	{
		return textHeight(mPaint) + mPaddingTop + mPaddingBottom;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int n = mValues.size();
		// The left edge is the larger of the content left and the rectangle's left plus
		// mMinLeftPadding.
		float left = Math.max(mContent.left, mRect.left + mMinLeftPadding);
		float y = centerBaseline(mPaint, mContent.centerY());
		for (int i = 0; i < n; i++)
		{
			mPaint.setColor(mColor);
			if (mDrawingListener != null)
			{
				mDrawingListener.onDrawing(mPaint, i);
			}
			// With 3 labels, a left of 40 and a right of 240, the labels sit at 40, 140 and 240. A
			// single label sits at the left.
			float x = n == 1 ? left : left + i * (mContent.right - left) / (n - 1);
			// The end labels are aligned inward so they stay inside the plot edges.
			mPaint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == n - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
			canvas.drawText(mValues.get(i), x, y, mPaint);
		}
	}
}
