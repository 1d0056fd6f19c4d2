/*
 * Renders the demo MainActivity's whole window into a bitmap and checks that each chart drew its
 * colours in the expected region. It does this by counting pixels near a colour, a count helper
 * that ChartRulesTest also uses. When the chart.shot system property names a file, the rendered
 * window is also saved there as a PNG.
 */
package com.gallenia.libs.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartDemoTest
{

	/** Pixels in r of bitmap b near colour c. */
	static int count(Bitmap b, Rect r, int c)
	{
		int n = 0;
		// Clamps the rectangle to the bitmap, so a region partly off the edge counts only real
		// pixels, and an empty rectangle gives 0.
		for (int y = Math.max(0, r.top); y < Math.min(b.getHeight(), r.bottom); y++)
		{
			for (int x = Math.max(0, r.left); x < Math.min(b.getWidth(), r.right); x++)
			{
				int p = b.getPixel(x, y);
				// Near means the summed RGB differences are under 90, with alpha ignored;
				// 0xff3366cc against pure blue gives 51+102+51 = 204, so it is not counted.
				if (Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c))
						+ Math.abs(Color.blue(p) - Color.blue(c)) < 90)
				{
					n++;
				}
			}
		}
		return n;
	}

	static Rect rectOf(View v, View root)
	{
		int[] a = new int[2], o = new int[2];
		v.getLocationInWindow(a);
		root.getLocationInWindow(o);
		// Window positions are made relative to the root, matching the bitmap drawn from the
		// root's top left.
		return new Rect(a[0] - o[0], a[1] - o[1], a[0] - o[0] + v.getWidth(), a[1] - o[1] + v.getHeight());
	}

	@Test
	public void demoDrawsBothCharts() throws Exception
	{
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = a.getWindow().getDecorView().getRootView();
		// Sized after setup() has laid out the window, so the root has its real width and height.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		String shot = System.getProperty("chart.shot");
		if (shot != null)
		{
			try (FileOutputStream o = new FileOutputStream(shot))
			{
				b.compress(Bitmap.CompressFormat.PNG, 100, o);
			}
		}
		ChartView cv1 = (ChartView) a.findViewById(R.id.chartview1);
		ChartView cv2 = (ChartView) a.findViewById(R.id.chartview2);
		assertEquals(4, cv1.getLayerCount());
		Rect r1 = rectOf(cv1, root);
		// The title is expected in the top 20 px of the first chart and the plots from 40 px down.
		Rect title = new Rect(r1.left, r1.top, r1.right, r1.top + 20);
		Rect plots = new Rect(r1.left, r1.top + 40, r1.right, r1.bottom);
		// the title's three colours, the red and the default blue line, the blue bars
		assertTrue(count(b, title, Color.RED) > 10);
		assertTrue(count(b, title, Color.GREEN) > 10);
		assertTrue(count(b, title, Color.BLUE) > 10);
		assertTrue(count(b, plots, Color.RED) > 50);
		// 0xff3366cc is the default blue shared by the line and the bars, so it needs many pixels.
		assertTrue(count(b, plots, 0xff3366cc) > 500);
		// the key/value grid: red values
		assertTrue(count(b, rectOf(cv2, root), Color.RED) > 50);
	}
}
