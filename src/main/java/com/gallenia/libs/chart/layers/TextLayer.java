/*
 * Draws its segments one after another on a single line, each in its own colour. The total
 * measured width positions the run left, centred or right in the content. The layer's fixed height
 * in ChartView is one text line plus its top and bottom paddings.
 */
package com.gallenia.libs.chart.layers;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of text segments, each in its own colour.
 */
public class TextLayer extends ChartLayer
{

	public static class TextAtom
	{
		private String mText;
		private int mColor;

		public TextAtom(String text, int color)
		{
			mText = text;
			mColor = color;
		}

		public void setText(String text)
		{
			mText = text;
		}

		public void setTextColor(int color)
		{
			mColor = color;
		}
	}

	private List<TextAtom> mAtoms = new ArrayList<TextAtom>();
	private Paint.Align mAlign = Paint.Align.LEFT;

	public TextLayer()
	{
		noBorder();
	}

	public void addText(TextAtom atom)
	{
		mAtoms.add(atom);
	}

	public void setAlign(Paint.Align align)
	{
		mAlign = align;
	}

	@Override
	public float measureHeight()
	{
		return textHeight(mPaint) + mPaddingTop + mPaddingBottom;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Each segment is drawn from its left edge, so the paint is forced to LEFT whatever
		// alignment it had.
		mPaint.setTextAlign(Paint.Align.LEFT);
		float width = 0;
		for (TextAtom a : mAtoms)
		{
			width += mPaint.measureText(a.mText);
		}
		float x = mContent.left;
		if (mAlign == Paint.Align.RIGHT)
		{
			// For 200 px of content with 80 px of text, right alignment starts the run 80 px from
			// the right edge.
			x = mContent.right - width;
		}
		else if (mAlign == Paint.Align.CENTER)
		{
			x = mContent.centerX() - width / 2f;
		}
		float y = centerBaseline(mPaint, mContent.centerY());
		for (TextAtom a : mAtoms)
		{
			mPaint.setColor(a.mColor);
			canvas.drawText(a.mText, x, y, mPaint);
			// Advances by the width just drawn, which places the next segment directly after it.
			x += mPaint.measureText(a.mText);
		}
	}
}
