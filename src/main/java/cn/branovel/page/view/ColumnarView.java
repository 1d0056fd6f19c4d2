package cn.branovel.page.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar from the left edge over rate (0 to 1) of the width: the volume of one order
 * book level against the largest.
 */
public class ColumnarView extends View {

	private float mRate = 0f;
	private Paint mPaint = new Paint();

	public ColumnarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xffbcd6ee);
	}

	public void setRate(float rate) {
		// Clamped, so 1.5 draws the full width and -0.2 draws nothing. This does not redraw by
		// itself; call invalidate() afterwards.
		mRate = Math.max(0f, Math.min(1f, rate));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Fills from the left edge to rate times the width.
		canvas.drawRect(0, 0, mRate * getWidth(), getHeight(), mPaint);
	}
}
