/*
 * Builds a demo screen from two chart views, each filled with layers. The first chart gets a
 * colored title row, then two groups that each pair a right-aligned Y axis (0 to 100, 5 divisions)
 * with plotted data: two random-value lines in a stack, then a custom columnar layer. A row of
 * X-axis labels goes under them. The second chart gets a two-row, three-column key-value grid.
 * Each view calls postInvalidate after its layers are added, and pinch zoom on the first chart
 * rescales the column width, with mScale carrying the zoom from earlier gestures.
 */
package com.gallenia.libs.chart;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.gallenia.libs.chart.ChartView.OnZoomActionListener;
import com.gallenia.libs.chart.layers.ColumnarLayer.ColumnarAtom;
import com.gallenia.libs.chart.layers.GroupLayer;
import com.gallenia.libs.chart.layers.KVTextLayer;
import com.gallenia.libs.chart.layers.KVTextLayer.KVTextAtom;
import com.gallenia.libs.chart.layers.LineLayer;
import com.gallenia.libs.chart.layers.StackLayer;
import com.gallenia.libs.chart.layers.TextLayer;
import com.gallenia.libs.chart.layers.XAxisLayer;
import com.gallenia.libs.chart.layers.YAxisLayer;

public class MainActivity extends Activity
{

	private ChartView mChartView1 = null;
	private ChartView mChartView2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// findViewById returns null when the layout has no view with this id, so each chart setup
		// below is guarded by a null check.
		mChartView1 = (ChartView) findViewById(R.id.chartview1);
		if (mChartView1 != null)
		{
			{
				TextLayer titleTextLayer = new TextLayer();
				titleTextLayer.addText(new TextLayer.TextAtom("红色", Color.RED));
				titleTextLayer.addText(new TextLayer.TextAtom("蓝色", Color.BLUE));
				titleTextLayer.addText(new TextLayer.TextAtom("绿色", Color.GREEN));
				titleTextLayer.setTextSize(20);
				titleTextLayer.setAlign(Align.LEFT);
				mChartView1.addLayer(titleTextLayer);
			}

			{
				YAxisLayer yLeftAxis = new YAxisLayer();
				// The fixed 0 to 100 range covers every sample below, because each one is
				// Math.random() times 100 cast to int, which gives 0 to 99.
				yLeftAxis.setAxisCount(5);
				yLeftAxis.setMaxValue(100f);
				yLeftAxis.setMinValue(0f);
				yLeftAxis.setAlign(Align.RIGHT);
				yLeftAxis.setMinWidth(50);
				yLeftAxis.setPaddings(5, 10, 5, 10);

				StackLayer stack = new StackLayer();
				stack.setPaddings(10, 10, 10, 10);
				LineLayer line = new LineLayer();
				// 30 matches the 30 values the loop adds to each line.
				line.setMaxCount(30);
				LineLayer line2 = new LineLayer();
				line2.setMaxCount(30);
				line2.setColor(Color.RED);

				for (int i = 0; i < 30; i++)
				{
					int v = (int) (Math.random() * 100f);
					line.addValue(v);
					v = (int) (Math.random() * 100f);
					line2.addValue(v);
				}
				stack.addLayer(line);
				stack.addLayer(line2);
				// Runs only after both lines are added, so every value of both series is present
				// when it is called.
				stack.calMinAndMaxValue();

				GroupLayer group = new GroupLayer();
				group.setLeftLayer(yLeftAxis);
				group.setRightLayer(stack);
				group.setHeightPercent(0.5f);
				mChartView1.addLayer(group);

				mChartView1.postInvalidate();
			}
		}

		if (mChartView1 != null)
		{
			YAxisLayer yLeftAxis = new YAxisLayer();
			yLeftAxis.setAxisCount(5);
			yLeftAxis.setMaxValue(100f);
			yLeftAxis.setMinValue(0f);
			yLeftAxis.setAlign(Align.RIGHT);
			yLeftAxis.setMinWidth(50);
			yLeftAxis.setPaddings(5, 20, 5, 20);

			TestBSLayer test = new TestBSLayer();
			for (int i = 0; i < 30; i++)
			{
				int v = (int) (Math.random() * 100f);
				test.addValue(new ColumnarAtom(0, v, v, 0));
			}
			test.setPaddings(10, 20, 10, 20);
			// Set to 30, the same as the number of atoms added in the loop above.
			test.setMaxCount(30);
			test.setColumnarWidth(10);
			test.calMinAndMaxValue();

			GroupLayer group = new GroupLayer();
			group.setLeftLayer(yLeftAxis);
			group.setRightLayer(test);
			group.setHeightPercent(0.5f);
			mChartView1.addLayer(group);
			
			XAxisLayer xAxis = new XAxisLayer();
			xAxis.addValue("测试1");
			xAxis.addValue("测试2");
			xAxis.addValue("测试3");
			xAxis.addValue("测试4");
			xAxis.addValue("测试5");
			// 50 is the same as the minWidth given to the Y axes.
			xAxis.setMinLeftPadding(50);
			mChartView1.addLayer(xAxis);
			

			mChartView1.postInvalidate();
			
			// The test layer and mScale are used inside the listener, so zooming changes the width
			// of the columns in the second group only.
			mChartView1.setOnZoomActionListener(new OnZoomActionListener() {
				
				@Override
				public void onZooming(float scale)
				{
					Log.v("ZYL","onZooming----->"+scale);
					// The live gesture scale is multiplied by the scale kept from finished
					// gestures. For example, if mScale is 2 and the current scale is 1.5, the
					// width becomes 10 * 1.5 * 2 = 30.
					test.setColumnarWidth((int)(10f*scale*mScale));
				}
				
				@Override
				public void onStartZoom()
				{
					Log.v("ZYL","onStartZoom");
				}
				
				@Override
				public void onFinishZoom(float scale)
				{
					// Folds the finished gesture into mScale, so the next gesture starts from the
					// current size.
					mScale*=scale;
					Log.v("ZYL","onFinishZoom");
				}
			});

		}

		mChartView2 = (ChartView) findViewById(R.id.chartview2);
		if (mChartView2 != null)
		{
			KVTextLayer kvLayer = new KVTextLayer();
			// In the calls below, the first index runs 0 to 1 and the second runs 0 to 2, matching
			// the 2 rows and 3 columns, so all six cells are filled.
			kvLayer.setCol(3);
			kvLayer.setRow(2);
			kvLayer.addText(0, 0, new KVTextAtom("标签0", "蓝色", Color.RED));
			kvLayer.addText(0, 1, new KVTextAtom("标签1", "蓝色", Color.RED));
			kvLayer.addText(0, 2, new KVTextAtom("标签1", "蓝色", Color.RED));
			kvLayer.addText(1, 0, new KVTextAtom("标签2", "蓝色", Color.RED));
			kvLayer.addText(1, 1, new KVTextAtom("标签3", "蓝色", Color.RED));
			kvLayer.addText(1, 2, new KVTextAtom("标签3", "蓝色", Color.RED));
			kvLayer.setOrientation(0);
			kvLayer.setBorderColor(Color.TRANSPARENT);
			mChartView2.addLayer(kvLayer);
			mChartView2.postInvalidate();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Product of the scales of all finished zoom gestures. It starts at 1, which gives the base
	 * width of 10.
	 */
	private float mScale = 1.0f;

}
