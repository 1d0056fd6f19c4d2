/*
 * Lets the user reorder rows by long-pressing one and dragging a translucent snapshot of it. A
 * GestureDetector, fed from dispatchTouchEvent, catches the long press. startDrag then snapshots
 * the row and cancels the list's own handling of the touch. From then on, every event goes to
 * dragTo or stopDrag and none reaches the list. A non-null mDragBitmap marks a drag in progress,
 * and dispatchDraw paints it over the rows. Both listeners receive positions with header rows
 * subtracted.
 */
package com.gallenia.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 可拖动排序的列表: 长按一行后拖动, 松手时通过OnDropListener通知起止位置, 数据由调用者移动
 */
public class DragdropListView extends ListView {

	public interface OnDragListener {
		void onDrag(int from, int to);
	}

	public interface OnDropListener {
		void onDrop(int from, int to);
	}

	private OnDragListener mDragListener = null;
	private OnDropListener mDropListener = null;

	private GestureDetector mGestureDetector = null;

	private Bitmap mDragBitmap = null;
	private final Paint mDragPaint = new Paint();
	/**
	 * List positions, headers included, of the dragged row and of the row now under the finger.
	 */
	private int mFrom = INVALID_POSITION;
	private int mTo = INVALID_POSITION;
	private int mDragY = 0;
	/**
	 * Distance from the row's top to the touch point, kept so the snapshot does not jump to put
	 * its top under the finger.
	 */
	private int mDragOffset = 0;

	public DragdropListView(Context context) {
		super(context);
		init(context);
	}

	public DragdropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Alpha 180 of 255 leaves the snapshot partly transparent.
		mDragPaint.setAlpha(180);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				startDrag(e);
			}
		});
	}

	public void setOnDragListener(OnDragListener l) {
		mDragListener = l;
	}

	public void setOnDropListener(OnDropListener l) {
		mDropListener = l;
	}

	private void startDrag(MotionEvent e) {
		int position = pointToPosition((int) e.getX(), (int) e.getY());
		if (!isItemPosition(position)) {
			return;
		}
		// Children are indexed from the first visible position, e.g. position 12 with first
		// visible 10 is child 2.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
			return;
		}
		mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mDragBitmap));
		mFrom = position;
		mTo = position;
		mDragY = (int) e.getY();
		mDragOffset = mDragY - row.getTop();

		// 取消列表自身对本次触摸的处理(按下状态, 点击)
		MotionEvent cancel = MotionEvent.obtain(e);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		// Goes to the superclass directly, because this class's own dispatchTouchEvent now sees a
		// drag in progress and would treat the cancel as ending it.
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
		invalidate();
	}

	private boolean isItemPosition(int position) {
		return position != INVALID_POSITION && position >= getHeaderViewsCount()
				&& position < getCount() - getFooterViewsCount();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mDragBitmap == null) {
			mGestureDetector.onTouchEvent(ev);
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragTo((int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			dragTo((int) ev.getY());
			stopDrag(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(false);
			break;
		}
		return true;
	}

	private void dragTo(int y) {
		mDragY = y;
		// Probes at mid-width so the row is found whatever the finger's x; gaps such as dividers
		// give INVALID_POSITION and leave mTo unchanged.
		int position = pointToPosition(getWidth() / 2, y);
		if (isItemPosition(position) && position != mTo) {
			mTo = position;
			if (mDragListener != null) {
				mDragListener.onDrag(mFrom - getHeaderViewsCount(), mTo - getHeaderViewsCount());
			}
		}
		// 拖到边缘时滚动列表
		int edge = getHeight() / 6;
		if (y < edge) {
			smoothScrollBy(-edge / 2, 50);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(edge / 2, 50);
		}
		invalidate();
	}

	private void stopDrag(boolean drop) {
		int from = mFrom - getHeaderViewsCount();
		int to = mTo - getHeaderViewsCount();
		mDragBitmap.recycle();
		mDragBitmap = null;
		mFrom = INVALID_POSITION;
		mTo = INVALID_POSITION;
		invalidate();
		// Dropping back on the starting row reports nothing, and a cancelled gesture never
		// reports.
		if (drop && from != to && mDropListener != null) {
			mDropListener.onDrop(from, to);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffset, mDragPaint);
		}
	}
}
