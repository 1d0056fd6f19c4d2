/*
 * Checks chart layer rules directly, without the demo screen. It tests the min and max range a
 * StackLayer builds from its shown layers, and tag lookup through nested StackLayer and
 * GroupLayer. It also tests whether a ColumnarLayer draws as candle bodies or as a close line. The
 * drawing test renders into a 200x100 bitmap and counts colours with ChartDemoTest.count.
 */
package com.gallenia.libs.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.gallenia.libs.chart.layers.ColumnarLayer;
import com.gallenia.libs.chart.layers.ColumnarLayer.ColumnarAtom;
import com.gallenia.libs.chart.layers.GroupLayer;
import com.gallenia.libs.chart.layers.LineLayer;
import com.gallenia.libs.chart.layers.StackLayer;
import com.gallenia.libs.chart.layers.TextLayer;
import com.gallenia.libs.chart.layers.YAxisLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartRulesTest
{

	@Test
	public void rangeComesFromShownValuesOfShownLayers()
	{
		LineLayer ma = new LineLayer();
		// Only the last three values count, so of 50, 0, 7, 6 the range sees 0, 7, 6.
		ma.setMaxCount(3);
		// With the floor at 0, the 0 is left out, so the line adds 6 to 7 and the candle widens it
		// to 5.5 to 8.
		ma.setFloorValue(0f, false);
		for (float v : new float[] { 50f, 0f, 7f, 6f })
		{
			ma.addValue(v);
		}
		ColumnarLayer kline = new ColumnarLayer();
		kline.addValue(new ColumnarAtom(6.5f, 8f, 6.2f, 5.5f));
		LineLayer hidden = new LineLayer();
		hidden.addValue(100f);
		hidden.show(false);
		StackLayer stack = new StackLayer();
		stack.addLayer(ma);
		stack.addLayer(kline);
		stack.addLayer(hidden);
		// 50 is out of the last three, 0 is at the floor, the hidden 100 is not counted
		assertArrayEquals(new float[] { 5.5f, 8f }, stack.calMinAndMaxValue(), 0f);
		// A stack with no layers gives null rather than an array.
		assertNull(new StackLayer().calMinAndMaxValue());
	}

	@Test
	public void tagLookupSearchesNestedLayers()
	{
		ChartView cv = new ChartView(RuntimeEnvironment.getApplication());
		TextLayer text = new TextLayer();
		text.setTag("text");
		cv.addLayer(text);
		ColumnarLayer index0 = new ColumnarLayer();
		index0.setTag("index0");
		StackLayer stack = new StackLayer();
		stack.setTag("stack");
		stack.addLayer(index0);
		GroupLayer group = new GroupLayer();
		group.setLeftLayer(new YAxisLayer());
		group.setRightLayer(stack);
		cv.addLayer(group);
		// Lookup reaches through the group's right layer into the stack, while getLayerCount
		// counts only the two top-level layers.
		assertSame(index0, cv.getLayerByTag("index0"));
		assertSame(stack, cv.getLayerByTag("stack"));
		assertSame(text, cv.getLayerByTag("text"));
		assertNull(cv.getLayerByTag("index1"));
		assertEquals(2, cv.getLayerCount());
	}

	@Test
	public void candlesOrCloseLine()
	{
		ChartView cv = new ChartView(RuntimeEnvironment.getApplication());
		ColumnarLayer kline = new ColumnarLayer();
		// With no border colour, the bodies show only the layer colour, and the green line colour
		// marks the close line when it is drawn.
		kline.setBorderColor(0);
		kline.setColumnarWidth(20);
		kline.setLineColor(0xff00ff00);
		kline.setColor(0xffff0000);
		kline.addValue(new ColumnarAtom(1f, 4f, 3f, 0f));
		kline.addValue(new ColumnarAtom(3f, 4f, 1f, 0f));
		// The range 0 to 4 over 100 px gives 25 px per unit, so the values 1 and 3 sit at y 75 and
		// y 25.
		kline.calMinAndMaxValue();
		cv.addLayer(kline);
		cv.layout(0, 0, 200, 100);

		Bitmap candles = draw(cv);
		Rect all = new Rect(0, 0, 200, 100);
		// two bodies 20 wide and 50 high in the layer colour, no line
		assertTrue(ChartDemoTest.count(candles, all, 0xffff0000) >= 2 * 20 * 49);
		assertEquals(0, ChartDemoTest.count(candles, all, 0xff00ff00));

		kline.change2Line(true);
		Bitmap line = draw(cv);
		assertEquals(0, ChartDemoTest.count(line, all, 0xffff0000));
		// the close line runs from (10, 25) down to (190, 75)
		assertTrue(ChartDemoTest.count(line, new Rect(95, 45, 105, 55), 0xff00ff00) > 0);
	}

	private static Bitmap draw(ChartView cv)
	{
		// Same size as the layout, so bitmap coordinates match the chart's.
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		cv.draw(new Canvas(b));
		return b;
	}
}
