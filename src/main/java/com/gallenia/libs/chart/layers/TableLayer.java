/*
 * Places children in a grid of equal cells over the content rectangle, at the row and column given
 * when each child is added. Positions and children sit at the same index in two lists. Each
 * addLayer call, and each layout of the table, lays every child out again from the current content
 * size. setRow and setCol do not lay children out, so they take effect at the next addLayer or
 * layout.
 */
package com.gallenia.libs.chart.layers;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Children in a grid of equal cells.
 */
public class TableLayer extends ChartLayer
{

	private int mRow = 1;
	private int mCol = 1;
	private List<int[]> mCells = new ArrayList<int[]>();
	private List<ChartLayer> mLayers = new ArrayList<ChartLayer>();

	public void setRow(int row)
	{
		mRow = row;
	}

	public void setCol(int col)
	{
		mCol = col;
	}

	public void addLayer(int row, int col, ChartLayer layer)
	{
		mCells.add(new int[] { row, col });
		mLayers.add(layer);
		onLayout();
	}

	@Override
	protected void onLayout()
	{
		// Counts below 1 are treated as 1. For 200 by 100 of content with 2 columns and 2 rows,
		// cell (1, 1) spans 100 to 200 across and 50 to 100 down.
		float w = mContent.width() / Math.max(1, mCol);
		float h = mContent.height() / Math.max(1, mRow);
		for (int i = 0; i < mLayers.size(); i++)
		{
			float left = mContent.left + mCells.get(i)[1] * w;
			float top = mContent.top + mCells.get(i)[0] * h;
			mLayers.get(i).layout(new RectF(left, top, left + w, top + h));
		}
	}

	@Override
	public void collectLayers(List<ChartLayer> out)
	{
		out.add(this);
		for (ChartLayer l : mLayers)
		{
			l.collectLayers(out);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		for (ChartLayer l : mLayers)
		{
			l.draw(canvas);
		}
	}
}
