/*
 * Splits its content rectangle into two side-by-side children. The left child gets the width it
 * measures and the right child gets what remains. Setting a child lays both out again inside the
 * current content rectangle, and a later layout of the group repeats this. collectLayers lists the
 * group and then each child, so ChartView can search and hit-test the children.
 */
package com.gallenia.libs.chart.layers;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.List;

/**
 * An axis on the left, as wide as it needs, and a plot taking the rest of the width.
 */
public class GroupLayer extends ChartLayer
{

	private ChartLayer mLeft = null;
	private ChartLayer mRight = null;

	public GroupLayer()
	{
		noBorder();
	}

	public void setLeftLayer(ChartLayer layer)
	{
		mLeft = layer;
		// Before the group's own first layout, mContent is the empty rectangle from ChartLayer, so
		// the child gets an empty rectangle until then.
		onLayout();
	}

	public void setRightLayer(ChartLayer layer)
	{
		mRight = layer;
		onLayout();
	}

	public void setHeightPercent(float percent)
	{
		mHeightPercent = percent;
	}

	@Override
	protected void onLayout()
	{
		float x = mContent.left;
		if (mLeft != null)
		{
			// Clamped to the right edge, so a left child wider than the group leaves the right
			// child zero wide.
			x = Math.min(mContent.right, x + mLeft.measureWidth());
			mLeft.layout(new RectF(mContent.left, mContent.top, x, mContent.bottom));
		}
		if (mRight != null)
		{
			mRight.layout(new RectF(x, mContent.top, mContent.right, mContent.bottom));
		}
	}

	@Override
	public void collectLayers(List<ChartLayer> out)
	{
		out.add(this);
		if (mLeft != null)
		{
			mLeft.collectLayers(out);
		}
		if (mRight != null)
		{
			mRight.collectLayers(out);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mLeft != null)
		{
			mLeft.draw(canvas);
		}
		if (mRight != null)
		{
			mRight.draw(canvas);
		}
	}
}
