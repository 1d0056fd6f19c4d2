/*
 * Runs a game on a plain View with no thread of its own: each onDraw fills the background, lets
 * the LayerManager draw and then runs layer logic, so a frame happens only when repaint or
 * postRepaint invalidates the view. The first layout pass records the size and calls onCreate and
 * the created listener; later passes only refresh the size. Touch, gesture and Back key input
 * reach the LayerManager as in GameSurfaceView: raw up, cancel and outside codes first, then
 * GestureDetector callbacks. Status changes are stored here and pushed to the LayerManager.
 */
package com.gallenia.game.lib.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.gallenia.game.lib.layer.LayerManager;

public abstract class GameView extends View implements View.OnTouchListener , GameImpl{

	private Paint mPaint = null ;
	private Canvas mCanvas = null ;

	private int mCanvasColor = -1 ; 
	private int mPaintColor = -1 ;
	
	protected float mScreenWidth = 0.0f ;
	protected float mScreenHeight = 0.0f ;
	
	private int mRefreshTime = 50 ;
	
	private OnGestureListener mGestureListener = null ;
	private GestureDetector mGestureDetector = null ;
	private LayerManager mLayerManager = null ;
	
	private GameImpl.STATUS mStatus = STATUS.LOADING ;
	
	private OnGameCreatedListener mGameCreatedListener = null ; 
	
	/**
	 * Set on the first onLayout, so onCreate and the created listener run once per view instance.
	 */
	private boolean mCreated = false ;
	
	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init() ;
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init() ;
	}

	public GameView(Context context) {
		super(context);
		init() ;
	}

	private void init(){
		mPaint = new Paint() ;
		mPaint.setColor(mPaintColor) ;
		mPaint.setAntiAlias(true) ;
		
		mGestureListener = new OnGestureListener() ;
		mGestureDetector = new GestureDetector(mGestureListener) ;
		
		// Creates the LayerManager through getLayerManager, so every input and draw handler has
		// one from construction on.
		mLayerManager = getLayerManager() ;
		
		this.setOnTouchListener(this) ;
		
		// Focus is needed for onKeyDown to receive the Back key.
		this.setFocusable(true) ;
		this.setLongClickable(true) ;
		this.setFocusableInTouchMode(true) ;
		this.requestFocus() ;
	}
	/**
	 * 设置背景颜色
	 * @param color
	 */
	public void setCanvasColor(int color){
		mCanvasColor = color ;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Kept in a field because execDraw takes no arguments, so execDraw is meant to run only
		// inside onDraw while this canvas is live.
		mCanvas = canvas ;
		// Drawing comes before logic, so each frame shows the state left by the previous logic
		// step, and this step's changes appear on the next repaint.
		execDraw();
		execLogic() ;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// onLayout can run many times, so onCreate and the listener fire only on the first layout
		// pass.
		mScreenWidth = getWidth() ;
		mScreenHeight = getHeight() ;
		if(mCreated){
			return ;
		}
		mCreated = true ;
		onCreate() ;
		if(mGameCreatedListener != null){
			mGameCreatedListener.onCreated();
		}
	}

	/**
	 * 在UI线程中重绘
	 */
	public void repaint(){
		// invalidate must be called on the UI thread; the next onDraw then runs one draw and one
		// logic step.
		this.invalidate() ;
	}
	
	/**
	 * 在非UI线程中请求重绘
	 */
	public void postRepaint() {
		// postInvalidate queues the redraw to the UI thread, so game code on another thread can
		// request a frame.
		this.postInvalidate() ;
	}
	/**
	 * 任何字游戏得到画布的尺寸
	 * 在onCreate()之后
	 * @return
	 */
	public float getScreenWidth(){
		return mScreenWidth ;
	}
	/**
	 * 任何字游戏得到画布的尺寸
	 * 在onCreate()之后
	 * @return
	 */
	public float getScreenHeight(){
		return mScreenHeight ;
	}
	public void setRefreshTime(int time){
		mRefreshTime = time ;
	}
	public int getRefreshTime(){
		return mRefreshTime ;
	}
	/**
	 * 设置游戏当前状态
	 * @param status
	 */
	public void setStatus(GameImpl.STATUS status){
		mStatus = status ;
		// The status is forwarded so layers react to it as well as being kept here.
		mLayerManager.setStatus(status) ;
	}
	/**
	 * 获取游戏当前状态
	 * @return
	 */
	public GameImpl.STATUS getStatus(){
		return mStatus ;
	}
	
	/**
	 * A true result from a LayerManager handler consumes the gesture; otherwise the detector's
	 * default result is returned.
	 */
	class OnGestureListener extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// 2: 双击
			if(mLayerManager.onActionEvent(e, 2)){
				return true ;
			}
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// 0: 按下
			if(mLayerManager.onActionEvent(e, 0)){
				return true ;
			}
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if(mLayerManager.onActionFling(e1, e2, velocityX, velocityY)){
				return true ;
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		/**
		 * onLongPress returns nothing, so whether a layer handles code 3 has no effect on the
		 * detector.
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			// 3: 长按
			mLayerManager.onActionEvent(e, 3) ;
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if(mLayerManager.onnActionScroll(e1, e2, distanceX, distanceY)){
				return true ;
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 1: 单击抬起
			if(mLayerManager.onActionEvent(e, 1)){
				return true ;
			}
			return super.onSingleTapUp(e);
		}		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Up, cancel and outside are offered raw before gesture detection; when a layer handles
		// one, the detector never receives that event.
		int action = event.getAction() ;
		boolean handled = false ;
		// 4: 抬起, 5: 取消, 6: 区域外
		if(action == MotionEvent.ACTION_UP){
			handled = mLayerManager.onActionEvent(event, 4) ;
		}else if(action == MotionEvent.ACTION_CANCEL){
			handled = mLayerManager.onActionEvent(event, 5) ;
		}else if(action == MotionEvent.ACTION_OUTSIDE){
			handled = mLayerManager.onActionEvent(event, 6) ;
		}
		if(handled){
			return true ;
		}
		// Every other action, and the three above when unhandled, goes to the GestureDetector,
		// whose result becomes this listener's return.
		return mGestureDetector.onTouchEvent(event) ;
	}

	@Override
	public void execLogic() {
		mLayerManager.doLogic() ;
	}
	
	@Override
	public void execDraw() {
		// Uses the canvas stored by onDraw; filling it with mCanvasColor first covers what was
		// drawn before.
		mCanvas.drawColor(mCanvasColor) ;
		mLayerManager.doDraw(mCanvas, mPaint) ;
	}
	
	public LayerManager getLayerManager(){
		// Created lazily on first use; init calls this, so the field is set during construction.
		if(mLayerManager == null){
			mLayerManager = LayerManager.getInstance(this) ;
		}
		return mLayerManager ;
	}
	
	public void setLayerManager(LayerManager layerManager){
		mLayerManager = layerManager ;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the Back key is offered to layers, and a true result consumes it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mLayerManager.onKeyEvent(event)){
				return true ;
			}
		}
        return super.onKeyDown(keyCode, event);
    }
	
	// 以下方法都需要自己实现
	public abstract void onCreate() ;
	public abstract void onDestory() ;
	
	/**
	 * The listener runs once, on the first layout pass, right after onCreate.
	 */
	public void setOnGameCreatedListener(OnGameCreatedListener listener){
		mGameCreatedListener = listener ;
	}
}
