package com.gallenia.libs.chart.layers;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Children overlaid in the same rectangle, drawn in the order added.
 */
public class StackLayer extends ChartLayer
{

	private List<ChartLayer> mLayers = new ArrayList<ChartLayer>();

	public void addLayer(ChartLayer layer)
	{
		mLayers.add(layer);
		// Laid out in the current content at once. onLayout re-lays out every child later.
		layer.layout(mContent);
	}

	/** {min, max} over the shown value children, applied to all of them; null when none has a value. */
	public float[] calMinAndMaxValue()
	{
		float[] r = null;
		for (ChartLayer l : mLayers)
		{
			// Hidden children don't widen the range, but every value child gets it, so the shown
			// ones share one scale.
			if (l.isShow() && l instanceof ValueLayer)
			{
				float[] one = ((ValueLayer) l).calMinAndMaxValue();
				if (one != null)
				{
					// Example: {0, 10} and {5, 20} give {0, 20}.
					r = ValueLayer.widen(r, one[0], one[1]);
				}
			}
		}
		if (r != null)
		{
			for (ChartLayer l : mLayers)
			{
				if (l instanceof ValueLayer)
				{
					((ValueLayer) l).setMinValue(r[0]);
					((ValueLayer) l).setMaxValue(r[1]);
				}
			}
		}
		return r;
	}

	@Override
	protected void onLayout()
	{
		for (ChartLayer l : mLayers)
		{
			l.layout(mContent);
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
