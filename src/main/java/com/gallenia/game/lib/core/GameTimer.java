/*
 * Counts game-loop ticks and fires a listener on a fixed interval: while started, each doLogic
 * call adds one tick, and when the count reaches interval divided by refresh time it resets to
 * zero and calls onTiming.
 */
package com.gallenia.game.lib.core;

/**
 * 游戏计时器
 */
public class GameTimer {

	private int mInterval = 0 ;
	private int mCount = 0 ;
	private boolean mTiming = false ;
	private OnTimingListener mTimingListener = null ;
	private int mCurrCount = 0 ;
	
	public GameTimer(int refreshTime , int interval) {
		mInterval = interval ;
		setRefreshTime(refreshTime) ;
	}
	
	public void setRefreshTime(int time){
		// Example: interval 1000 with time 50 gives 20 ticks; integer division rounds down.
		mCount = mInterval/time ;
	}
	
	public void setOnTimingListener(OnTimingListener listener){
		mTimingListener = listener ;
	}
	
	public void doLogic(){
		if(mTiming){
			mCurrCount ++ ;
			if(mCurrCount%mCount == 0){
				mCurrCount = 0 ;
				if(mTimingListener != null){
					mTimingListener.onTiming();
				}
			}
		}
	}
	
	public void start(){
		mTiming = true ;
	}
	
	public void stop(){
		mTiming = false ;
	}
	
	public void reset(){
		mCurrCount = 0 ;
	}
	
	public interface OnTimingListener{
		public void onTiming() ;
	}
}
