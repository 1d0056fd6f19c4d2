/*
 * Draws a centred price with its change and change rate on one line below it. The setters only
 * store values, which take effect on the next onDraw. All three texts share the one mPaint, so
 * onDraw sets size, alignment and colour before each drawText.
 */
package cn.branovel.page.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.gallenia.libs.chart.layers.ChartLayer;

/**
 * The big price of a quote with its change (ZD) and change rate (ZF) beneath, centred in the layer.
 */
public class PriceLayer extends ChartLayer {

	private String mPriceText = "--";
	private String mZDText = "--";
	private String mZFText = "--%";
	private int mPriceTextColor = 0xff8a8a8a;
	private int mZDTextColor = 0xff8a8a8a;
	private int mZFTextColor = 0xff8a8a8a;
	private int mPriceTextSize = 42;
	private int mZDTextSize = 18;
	private int mZFTextSize = 18;
	private int mPadding = 12;

	public PriceLayer() {
		noBorder();
	}

	public void setPriceText(String text) {
		mPriceText = text;
	}

	public void setZDText(String text) {
		mZDText = text;
	}

	public void setZFText(String text) {
		mZFText = text;
	}

	public void setPriceTextColor(int color) {
		mPriceTextColor = color;
	}

	public void setZDTextColor(int color) {
		mZDTextColor = color;
	}

	public void setZFTextColor(int color) {
		mZFTextColor = color;
	}

	public void setPriceTextSize(int size) {
		mPriceTextSize = size;
	}

	public void setZDTextSize(int size) {
		mZDTextSize = size;
	}

	public void setZFTextSize(int size) {
		mZFTextSize = size;
	}

	/** The gap between the price and the line beneath, and between ZD and ZF. */
	public void setPadding(int padding) {
		mPadding = padding;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setTextSize(mPriceTextSize);
		float priceH = textHeight(mPaint);
		// The lower line's height uses the larger of the two sizes, so both texts fit.
		mPaint.setTextSize(Math.max(mZDTextSize, mZFTextSize));
		float lineH = textHeight(mPaint);
		// The block height is price + padding + line, and starting half of it above the centre
		// centres the whole block; e.g. heights 50, 12 and 22 give top = centerY - 42.
		float top = mContent.centerY() - (priceH + mPadding + lineH) / 2f;
		float x = mContent.centerX();

		mPaint.setTextSize(mPriceTextSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(mPriceTextColor);
		canvas.drawText(mPriceText, x, centerBaseline(mPaint, top + priceH / 2f), mPaint);

		float lineY = top + priceH + mPadding + lineH / 2f;
		mPaint.setTextSize(mZDTextSize);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		mPaint.setColor(mZDTextColor);
		// ZD ends and ZF starts half the padding either side of the centre; e.g. padding 12 puts
		// them 6 to the left and 6 to the right, leaving a gap of 12.
		canvas.drawText(mZDText, x - mPadding / 2f, centerBaseline(mPaint, lineY), mPaint);
		mPaint.setTextSize(mZFTextSize);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setColor(mZFTextColor);
		canvas.drawText(mZFText, x + mPadding / 2f, centerBaseline(mPaint, lineY), mPaint);
	}
}
