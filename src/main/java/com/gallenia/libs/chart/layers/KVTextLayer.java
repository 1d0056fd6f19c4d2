/*
 * Draws label and value cells in a fixed row-by-column grid over the content rectangle, or a
 * single centred placeholder when showEmptyString(true) is set. Each addText call records a cell
 * position, an atom and an optional divider at the same index of three lists, and onDraw walks
 * them together. Cells are equal in size, and the orientation sets where the value goes relative
 * to the label.
 */
package com.gallenia.libs.chart.layers;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of label/value cells. Orientation 0 puts the label at the left of the cell and the value
 * at the right; 1 puts the label above the value.
 */
public class KVTextLayer extends ChartLayer
{

	public static class KVTextAtom
	{
		/**
		 * A prefix drawn just before the label, in its own colour.
		 */
		private String mExLabel = "";
		private int mExLabelColor = 0xff8a8a8a;
		private String mLabel;
		private int mLabelColor = 0xff8a8a8a;
		private String mText;
		private int mTextColor;

		public KVTextAtom(String label, String text, int textColor)
		{
			mLabel = label;
			mText = text;
			mTextColor = textColor;
		}

		public void setText(String text)
		{
			mText = text;
		}

		public void setTextColor(int color)
		{
			mTextColor = color;
		}

		public void setLabel(String label)
		{
			mLabel = label;
		}

		public void setLabelColor(int color)
		{
			mLabelColor = color;
		}

		public void setExLabel(String exLabel)
		{
			mExLabel = exLabel;
		}

		public void setExLabelColor(int color)
		{
			mExLabelColor = color;
		}
	}

	/** A line across the bottom of a cell. */
	public static class KVDivider
	{
		private int mColor;
		private float mHeight;

		public KVDivider(int color, float height)
		{
			mColor = color;
			mHeight = height;
		}
	}

	/**
	 * Placeholder drawn in place of the whole grid while empty mode is on.
	 */
	private static final String EMPTY_STRING = "暂无数据";

	private int mRow = 1;
	private int mCol = 1;
	private int mOrientation = 0;
	private boolean mShowEmpty = false;
	/**
	 * Parallel to mAtoms and mDividers: index i of all three lists describes the same cell.
	 */
	private List<int[]> mCells = new ArrayList<int[]>();
	private List<KVTextAtom> mAtoms = new ArrayList<KVTextAtom>();
	private List<KVDivider> mDividers = new ArrayList<KVDivider>();

	public void setRow(int row)
	{
		mRow = row;
	}

	public void setCol(int col)
	{
		mCol = col;
	}

	public void addText(int row, int col, KVTextAtom atom)
	{
		addText(row, col, atom, null);
	}

	public void addText(int row, int col, KVTextAtom atom, KVDivider divider)
	{
		// Row and col are zero-based cell indexes; the layer's row and column counts are not
		// checked here.
		mCells.add(new int[] { row, col });
		mAtoms.add(atom);
		mDividers.add(divider);
	}

	public void setOrientation(int orientation)
	{
		mOrientation = orientation;
	}

	public void showEmptyString(boolean show)
	{
		mShowEmpty = show;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Empty mode hides the grid but keeps the atoms, so turning it off shows them again.
		if (mShowEmpty)
		{
			mPaint.setTextAlign(Paint.Align.CENTER);
			mPaint.setColor(0xff8a8a8a);
			canvas.drawText(EMPTY_STRING, mContent.centerX(), centerBaseline(mPaint, mContent.centerY()), mPaint);
			return;
		}
		// Counts below 1 are treated as 1. For 300 px of width and 3 columns, w is 100, and a cell
		// in column 2 starts 200 px from the left.
		float w = mContent.width() / Math.max(1, mCol);
		float h = mContent.height() / Math.max(1, mRow);
		for (int i = 0; i < mAtoms.size(); i++)
		{
			KVTextAtom a = mAtoms.get(i);
			float left = mContent.left + mCells.get(i)[1] * w;
			float top = mContent.top + mCells.get(i)[0] * h;
			// With orientation 0, label and value share the cell's vertical centre. With any other
			// value, the label sits at a quarter of the cell height and the value at three
			// quarters.
			float labelY = mOrientation == 0 ? top + h / 2f : top + h / 4f;
			float textY = mOrientation == 0 ? labelY : top + h * 3f / 4f;
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setColor(a.mExLabelColor);
			canvas.drawText(a.mExLabel, left, centerBaseline(mPaint, labelY), mPaint);
			mPaint.setColor(a.mLabelColor);
			// The label starts where the prefix ends, measured with the same paint.
			canvas.drawText(a.mLabel, left + mPaint.measureText(a.mExLabel), centerBaseline(mPaint, labelY), mPaint);
			mPaint.setColor(a.mTextColor);
			if (mOrientation == 0)
			{
				// With orientation 0, the value is right-aligned to the cell's right edge.
				mPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(a.mText, left + w, centerBaseline(mPaint, textY), mPaint);
			}
			else
			{
				// The alignment is still LEFT from the label, so the value starts at the cell's
				// left edge.
				canvas.drawText(a.mText, left, centerBaseline(mPaint, textY), mPaint);
			}
			KVDivider d = mDividers.get(i);
			if (d != null)
			{
				mPaint.setColor(d.mColor);
				// The divider is drawn inside the cell, along its bottom edge, as tall as the
				// divider's height.
				canvas.drawRect(left, top + h - d.mHeight, left + w, top + h, mPaint);
			}
		}
	}
}
