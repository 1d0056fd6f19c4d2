package com.gallenia.game.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.gallenia.game.lib.action.Action;

/**
 * Base of all drawable game views; subclasses supply size, drawing and per-frame logic.
 */
public abstract class BaseView {
    // 上下文
	private Context mContext = null;
	
	// 左上角x坐标，y坐标。
	protected float mX = 0, mY = 0;
	// 中心点x坐标，y坐标。
	protected float mCenterX = 0, mCenterY = 0;
	// 该视图是否已经被按下
	protected boolean mIsPressed = false;
	// 该视图是否可以被选中
	protected boolean mIsSelectable = false;
	// 该视图是否已经被选中
	protected boolean mIsSelected = false;
	// 该视图动作
	protected Action mAction = null;
	// 事件监听器
	protected OnViewEventListener mViewEventListener = null;
	
	// 标签
	protected Object mTag = null;
	
	/**
	 * 构造函数
	 * @param context 视图的上下文
	 */
	public BaseView(Context context) {
		mContext = context;
	}
	
	/**
	 * 设置视图事件监听器
	 * @param listener 视图事件监听器
	 */
	public void  setOnViewEventListener(OnViewEventListener listener) {
		mViewEventListener = listener;
	}
	
	/**
	 * 获取视图事件监听器
	 * @return 视图时间监听器
	 */
	public OnViewEventListener getOnViewEventListener() {
		return mViewEventListener;
	}
	
	/**
	 * 执行当前视图的动画
	 * @param action 视图的动画
	 */
	public void startAction(Action action) {
		// A null action is ignored and leaves any current action running.
		if (action != null) {
			
			// 如果动画当前正在执行的动画
			if (mAction != null) {
				// The previous action is stopped before being replaced, so two never run at once.
				mAction.stop();
			}
			
			// 开始执行新的动画
			mAction = action;
			mAction.startNow();
		}
	}
	
	/**
	 * 清除该视图的动画
	 */
	public void clearAction() {
		if (mAction != null) {
			// Only unfinished actions are stopped; a finished one is just dropped.
			if (!mAction.isFinished()) {
				mAction.stop();
			}
			
			mAction = null;
		}
	}
	
	/**
	 * 获取视图的上下文
	 * @return 视图的上下文
	 */
	protected Context getContext() {
		return mContext;
	}
	
	/**
	 * 设置左上角x坐标。
	 */
	public void setX(float x) {
		mX = x;
		// The centre is derived from the current width, so set the size first; a later size change
		// leaves the centre stale.
		mCenterX = mX + getWidth() / 2;
	}
	
	/**
	 * 获取左上角x坐标
	 */
	public float getX() {
		return mX;
	}
	
	/**
	 * 设置左上角y坐标
	 */
	public void setY(float y) {
		mY = y;
		// Same as setX: depends on getHeight at call time.
		mCenterY = mY + getHeight() / 2;
	}
	
	/**
	 * 获取左上角y坐标
	 */
	public float getY() {
		return mY;
	}
	
	/**
	 * 设置视图位置的（左上角）坐标
	 * @param x 视图位置左边的x坐标
	 * @param y 视图位置左边的y坐标
	 */
	public void setXY(float x, float y) {
		setX(x);
		setY(y);
	}

	/**
	 * 设置中心x坐标
	 */
	public void setCenterX(float centerX) {
		mCenterX = centerX;
		// The inverse of setX; e.g. width 40 and centre 100 give left 80.
		mX = mCenterX - getWidth() / 2;
	}
	
	/**
	 * 获取中心x坐标
	 */
	public float getCenterX() {
		return mCenterX;
	}
	
	/**
	 * 设置中心y坐标
	 */
	public void setCenterY(float centerY) {
		mCenterY = centerY;
		mY = mCenterY - getHeight() / 2;
	}
	
	/**
	 * 获取中心y坐标
	 */
	public float getCenterY() {
		return mCenterY;
	}

	/**
	 * 设置视图位置的中心坐标
	 * @param x 视图位置中心的x坐标
	 * @param y 视图位置中心的y坐标
	 */
	public void setCenterXY(float x, float y) {
		setCenterX(x);
		setCenterY(y);
	}
	
	/**
	 * 获取左边x的坐标。
	 */
	public float getLeft() {
		return mX;
	}
	
	/**
	 * 获取顶部y的坐标。
	 */
	public float getTop() {
		return mY;
	}

	/**
	 * 获取右边x的坐标。
	 */
	public float getRight() {
		return (mX + getWidth());
	}

	/**
	 * 获取底部y的坐标。
	 */
	public float getBottom() {
		return mY + getHeight();
	}

	/**
	 * 根据宽度获取该View的宽度。
	 * 
	 * @return 该View的宽度。
	 */
	public abstract float getWidth();
	
	/**
	 * 根据高度获取该View的高度。
	 * 
	 * @return 该View的高度。
	 */
	public abstract float getHeight();
	
	/**
	 * 判断x是否在自己的范围。
	 * @param x 点坐标的x值。
	 * @return 是否在自己的范围。
	 */
	public boolean containsX(float x) {
		// Edges are inclusive on both sides.
		return ((x >= getLeft()) && (x <= getRight()));
	}
	
	/**
	 * 判断y是否在自己的范围。
	 * @return 是否在自己的范围。
	 */
	public boolean containsY(float y) {
		return ((y >= getTop()) && (y <= getBottom()));
	}
	
	/**
	 * 判断点坐标（x, y）是否在自己的范围。
	 * @param x 点坐标的x值。
	 * @param y 点坐标的y值。
	 * @return 是否在自己的范围。
	 */
	public boolean contiansXY(float x, float y) {
		return (containsX(x) && containsY(y));
	}

	
	/**
	 * 根据图片的Id资源，创建Bitmap对象
	 * @param resid 图片资源的Id
	 * @return 图片资源的Bitmap对象
	 */
	public Bitmap getBitmap(int resid) {
		return getBitmap(resid, 1.0f);
	}
	
	/**
	 * 根据图片的Id资源，创建缩放比率过的Bitmap对象。
	 */
	public Bitmap getBitmap(int resid, float rate) {
		// Returns null with no context instead of decoding.
		if (mContext == null) {
			return null;
		}
		
    	// Every call decodes the resource again; callers should cache the result.
    	Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), resid);
    	int w = b.getWidth();
    	int h = b.getHeight();
    	
    	// 创建缩放的Bitmap对象。
		Matrix m = new Matrix();
		// Uniform scale; 1.0f yields a same-size copy, filtered because the last argument is true.
		m.postScale(rate, rate);
		// 创建并返回缩放过的Bitmap对象。
		return Bitmap.createBitmap(b, 0, 0, w, h, m, true);    	
	}
	
	/**
	 * 设置该视图的标签值
	 * @param tag 视图的标签对象 
	 */
	public void setTag(Object tag) {
		mTag = tag;
	}
	
	/**
	 * 获取该视图的标签值
	 * @return 视图的标签
	 */
	public Object getTag() {
		return mTag;
	}
	
	/**
	 * 设置状态
	 * @param pressed
	 */
	public void setPressed(boolean pressed) {
		mIsPressed = pressed;
	}
	
	/**
	 * 查询是否已经被按下
	 * @return
	 */
	public boolean isPressed() {
		return mIsPressed;
	}
	
	/**
	 * 设置是否可以被选中
	 * @param selectable
	 */
	public void setSelectable(boolean selectable) {
		mIsSelectable = selectable;
	}
	
	/**
	 * 查询是否可以被选中
	 * @return
	 */
	public boolean isSelectable() {
		return mIsSelectable;
	}
	
	/**
	 * 设置是否已经被选中
	 * @param selected
	 */
	public void setSelected(boolean selected) {
		mIsSelected = selected;
	}
	
	/**
	 * 查询是否被选中
	 * @return
	 */
	public boolean isSelected() {
		return mIsSelected;
	}
	
	
	// 重画视图
	public abstract void doDraw(Canvas canvas, Paint p);
	
	// 视图逻辑
	public abstract void doLogic();
	
	/**
	 * 用户视图事件监听器
	 */
	public interface OnViewEventListener {
		/**
		 * 处理视图事件回调方法
		 * @param sender   起因的视图事件发送者
		 * @param event    视图的事件
		 * @param actionId 视图的动作
		 * @return true 处理完成，false：未处理或者这里不做处理，留待其他地方处理
		 */
		public boolean onViewEvent(BaseView sender, MotionEvent event, int actionId);
	}
	
}
