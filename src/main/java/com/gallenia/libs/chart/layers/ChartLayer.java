package com.gallenia.libs.chart.layers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

/**
 * A rectangle of a ChartView. The view lays the layers out top to bottom; containers lay out
 * their children inside their own content rectangle (the rectangle less the paddings).
 */
public abstract class ChartLayer
{

	public interface OnDrawingListener
	{
		/** Called before item or label pos is drawn, to set its colour. */
		void onDrawing(Paint paint, int pos);
	}

	public interface OnActionListener
	{
		void onActionDown(int pos);

		void onActionMove(int pos);

		void onActionUp();
	}

	protected RectF mRect = new RectF();
	protected RectF mContent = new RectF();
	protected float mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
	protected int mColor = 0xff3366cc;
	protected float mHeightPercent = 1f;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected OnDrawingListener mDrawingListener = null;
	protected OnActionListener mActionListener = null;
	private Paint mBorderPaint = new Paint();
	private Object mTag = null;
	private boolean mShow = true;

	public ChartLayer()
	{
		// Default text size 16 px.
		mPaint.setTextSize(16);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(0xffc8c8c8);
	}

	public void setTag(Object tag)
	{
		mTag = tag;
	}

	public Object getTag()
	{
		return mTag;
	}

	public void show(boolean show)
	{
		mShow = show;
	}

	public boolean isShow()
	{
		return mShow;
	}

	public void setPaddings(float left, float top, float right, float bottom)
	{
		mPaddingLeft = left;
		mPaddingTop = top;
		mPaddingRight = right;
		mPaddingBottom = bottom;
		// Re-lays out in the current rectangle, so the content rectangle follows the new paddings
		// at once. A ChartView height change still needs forceAdjustLayers.
		layout(mRect);
	}

	public void setBorderColor(int color)
	{
		mBorderPaint.setColor(color);
	}

	public void setColor(int color)
	{
		mColor = color;
	}

	public void setTextSize(float size)
	{
		mPaint.setTextSize(size);
	}

	public Paint getPaint()
	{
		return mPaint;
	}

	public void setOnDrawingListener(OnDrawingListener l)
	{
		mDrawingListener = l;
	}

	public void setOnActionListener(OnActionListener l)
	{
		mActionListener = l;
	}

	public OnActionListener getOnActionListener()
	{
		return mActionListener;
	}

	public float getHeightPercent()
	{
		return mHeightPercent;
	}

	/** The height this layer needs in a ChartView, or 0 to share the rest by height percent. */
	public float measureHeight()
	{
		return 0;
	}

	/** The width this layer needs as the left part of a GroupLayer. */
	public float measureWidth()
	{
		// Only the paddings by default. Subclasses add their text width.
		return mPaddingLeft + mPaddingRight;
	}

	public RectF getRect()
	{
		return mRect;
	}

	public void layout(RectF rect)
	{
		// Copies are kept, so the caller may reuse or change the rectangle it passed.
		mRect = new RectF(rect);
		mContent = new RectF(rect.left + mPaddingLeft, rect.top + mPaddingTop, rect.right - mPaddingRight,
				rect.bottom - mPaddingBottom);
		onLayout();
	}

	protected void onLayout()
	{
	}

	/** Adds this layer and, for containers, every nested layer. */
	public void collectLayers(List<ChartLayer> out)
	{
		out.add(this);
	}

	/** The item under x for the touch crosshair, or -1 when this layer has none. */
	public int getPosAt(float x)
	{
		return -1;
	}

	/** Marks the crosshair item, -1 for none. */
	public void setCheckPos(int pos)
	{
	}

	public void draw(Canvas canvas)
	{
		// A hidden container also hides its children, since its onDraw is skipped.
		if (!mShow)
		{
			return;
		}
		// A colour with alpha 0 (as noBorder sets) skips the border.
		if ((mBorderPaint.getColor() >>> 24) != 0)
		{
			canvas.drawRect(mRect, mBorderPaint);
		}
		onDraw(canvas);
	}

	protected abstract void onDraw(Canvas canvas);

	protected void noBorder()
	{
		mBorderPaint.setColor(0);
	}

	/** Baseline that centres the paint's text vertically on y. */
	protected float centerBaseline(Paint paint, float y)
	{
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative. Example: ascent -12 and descent 4 put the baseline at y + 4,
		// centring the text box on y.
		return y - (fm.ascent + fm.descent) / 2f;
	}

	protected float textHeight(Paint paint)
	{
		Paint.FontMetrics fm = paint.getFontMetrics();
		// descent minus the negative ascent, so the height is positive.
		return fm.descent - fm.ascent;
	}
}
