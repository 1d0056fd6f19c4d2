/*
 * Runs a game on a SurfaceView with its own render thread. When the surface is created it records
 * the view size, calls the subclass onCreate and the created listener, then starts a loop that on
 * each pass runs layer logic, locks the canvas, fills the background, lets the LayerManager draw
 * and sleeps out the rest of the refresh period. Touch input goes first to the LayerManager as raw
 * up, cancel and outside codes, then through a GestureDetector whose callbacks map onto
 * LayerManager handlers, and the Back key is offered to the LayerManager before default handling.
 * When the surface is destroyed, onDestory runs, the loop flag is cleared and the UI thread waits
 * for the render thread to end.
 */
package com.gallenia.game.lib.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.gallenia.game.lib.layer.LayerManager;

/**
 * 游戏视图
 */
public abstract class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback , View.OnTouchListener , Runnable , GameImpl{

	private SurfaceHolder mholder = null ;
	private Paint mPaint = null ;
	private Canvas mCanvas = null ;

	private int mCanvasColor = -1 ; 
	private int mPaintColor = -1 ;
	
	/**
	 * Volatile so that clearing it on the UI thread in cancelGameThread is seen by the render
	 * loop, which checks it once per pass.
	 */
	private volatile boolean mbRunningFlag = false ;
	/**
	 * Held so surfaceDestroyed can join the thread that startGameThread last launched.
	 */
	private volatile Thread mGameThread = null ;
	
	protected float mScreenWidth = 0.0f ;
	protected float mScreenHeight = 0.0f ;
	
	/**
	 * Minimum length of one loop pass in milliseconds; 50 allows at most 20 passes a second.
	 */
	private int mRefreshTime = 50 ;
	
	private OnGestureListener mGestureListener = null ;
	private GestureDetector mGestureDetector = null ;
	private LayerManager mLayerManager = null ;
	
	private GameImpl.STATUS mStatus = STATUS.LOADING ;
	
	private OnGameCreatedListener mGameCreatedListener = null ; 
	
	public GameSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init() ;
	}

	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init() ;
	}

	public GameSurfaceView(Context context) {
		super(context);
		init() ;
	}

	/**
	 * 启动游戏刷新线程
	 */
	public void startGameThread(){
		// The flag is set before the thread starts, so the first check in run sees true.
		mbRunningFlag = true ;
		Thread t = new Thread(this) ;
		mGameThread = t ;
		t.start(); // 启动游戏绘图线程
	}
	
	/**
	 * 中断游戏线程
	 */
	public void cancelGameThread(){
		// Only asks the loop to stop; the pass in progress still finishes, and surfaceDestroyed
		// waits for it with join.
		mbRunningFlag = false ;
	}
	
	private void init(){
		mholder = getHolder() ;
		mholder.addCallback(this) ;
		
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
	
	// 视图发生变化时
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
	}

	// 视图创建时
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Width and height are captured here, so getScreenWidth and getScreenHeight return 0 until
		// the first surfaceCreated.
		mScreenWidth = getWidth() ;
		mScreenHeight = getHeight() ;
		onCreate() ;
		if(mGameCreatedListener != null){
			mGameCreatedListener.onCreated();
		}
		// The loop starts only after onCreate and the listener, so the first logic and draw pass
		// sees their setup; each surfaceCreated starts a new thread.
		startGameThread() ;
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
	// 视图销毁时
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The subclass is told first; then the loop flag is cleared and this thread blocks until
		// the render thread ends, so no pass touches the surface after this method returns.
		onDestory() ;
		cancelGameThread() ;
		Thread t = mGameThread ;
		if(t != null){
			try {
				t.join() ;
			} catch (InterruptedException e) {
				// Catching InterruptedException clears the interrupt flag, so it is set again for
				// callers to see.
				Thread.currentThread().interrupt() ;
			}
		}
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
	public void run() {
		// Each pass runs logic then drawing, and the loop ends only when mbRunningFlag is cleared.
		while(mbRunningFlag){
			long start = System.currentTimeMillis() ;
			// 执行逻辑
			execLogic() ;
			// 执行绘图
			execDraw() ;
			
			long end = System.currentTimeMillis() ;
			long l = end - start ;
			// 计算绘图时耗, 不足刷新间隔则休眠
			try {
				if(l < mRefreshTime){
					// Example: with mRefreshTime 50 and a pass of 12 ms the thread sleeps 38 ms; a
					// pass of 60 ms skips the sleep and the next pass starts at once.
					Thread.sleep(mRefreshTime - (end - start)) ;
				}
			} catch (Exception e) {
				// Exceptions, including interruption of the sleep, are printed and the loop goes
				// on.
				e.printStackTrace() ;
			}
		}
	}
	
	@Override
	public void execLogic() {
		mLayerManager.doLogic() ;
	}
	
	@Override
	public void execDraw() {
		try {
			// Filling the locked canvas with mCanvasColor first clears what the previous pass
			// drew.
			mCanvas = mholder.lockCanvas() ;
			// 刷背景颜色
			mCanvas.drawColor(mCanvasColor) ;
			
			mLayerManager.doDraw(mCanvas, mPaint) ;
		} catch (Exception e) {
			e.printStackTrace() ;
		}finally{
			// Posting in finally hands the canvas back to the surface even when drawing throws; a
			// null canvas was never locked, so nothing is posted.
			if(mCanvas != null){
				mholder.unlockCanvasAndPost(mCanvas) ;
			}
		}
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
	
	public void repaint(){
		
	}
	
	public void postRepaint() {
		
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
	/**
	 * Called from surfaceDestroyed before the render thread is stopped.
	 */
	public abstract void onDestory() ;
	
	/**
	 * The listener runs on each surfaceCreated, after onCreate and before the render thread
	 * starts.
	 */
	public void setOnGameCreatedListener(OnGameCreatedListener listener){
		mGameCreatedListener = listener ;
	}
}
