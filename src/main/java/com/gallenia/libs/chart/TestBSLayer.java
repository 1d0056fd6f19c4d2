/*
 * Columnar layer that keeps the default column drawing and then labels each column with "S" at its
 * high value and "B" just below its low value.
 */
package com.gallenia.libs.chart;

import android.graphics.Canvas;

import com.gallenia.libs.chart.layers.ColumnarLayer;

public class TestBSLayer extends ColumnarLayer
{

	@Override
	protected void drawOneColumnar(int drawFirst,float x, Canvas c, ColumnarAtom atom)
	{
		super.drawOneColumnar(drawFirst,x, c, atom);
		// Text starts at the column's left edge. For example, a width of 10 at x = 100 gives left
		// = 95.
		float left = x-this.getColumnarWidth()/2f;
		float right = x+ this.getColumnarWidth()/2f;
		float top = this.value2Y(atom.mHigh);
		float bottom = this.value2Y(atom.mLow);
		c.drawText("S", left, top, this.getPaint());
		// The baseline is 10 px below the low point.
		c.drawText("B", left, bottom+10, this.getPaint());
		
	}

}
