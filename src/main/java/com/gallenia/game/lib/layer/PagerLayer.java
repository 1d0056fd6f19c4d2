/*
 * Pages sideways through a list of child layers, keeping a current page with a left and right
 * neighbour that wrap around the ends of the list. Pages are added with addLayer before onCreate,
 * which builds the two scroll animations and lays out the first pages. A fling longer than 120
 * pixels starts one animation. Each frame, doLogic moves the current page and the incoming
 * neighbour together, and when the animation finishes its listener steps mCurrIndex by one and
 * calls updateLayers.
 */
package com.gallenia.game.lib.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.gallenia.game.lib.action.Action;
import com.gallenia.game.lib.action.ScrollAction;
import com.gallenia.game.lib.core.GameView;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻页式层
 * 类似于ViewPager
 * PagerLayer中一次有三个层在运行，中间为当前显示的层
 */
public class PagerLayer extends Layer{
	private List<Layer> mLstLayers = new ArrayList<Layer>();
	private int mCurrIndex = 0;
	
	private ScrollAction mScrollToLeft = null;
	private ScrollAction mScrollToRight = null;
	
	/**
	 * doDraw and doLogic need onCreate to have run first, with at least one page added, because
	 * they use these pages and the scroll actions.
	 */
	private Layer mCurrLayer = null;
	private Layer mLeftLayer = null;
	private Layer mRightLayer = null;
	
	private float mCurrX = 0.0f;
	private float mCurrY = 0.0f;
	
	public PagerLayer(GameView gv, float screenWidth, float screenHeight) {
		super(gv, screenWidth, screenHeight);
	}

	@Override
	public void doDraw(Canvas canvas, Paint paint){
		mLeftLayer.doDraw(canvas, paint);
		mRightLayer.doDraw(canvas, paint);
		// The current page is drawn last so it paints over both neighbours while they slide.
		mCurrLayer.doDraw(canvas, paint);
	}
	
	@Override
	public void doLogic() {
		mScrollToLeft.doLogic();
		mScrollToRight.doLogic();
		
		// While scrolling toward the next page, the right neighbour stays exactly one page width
		// to the right of the current page, so the two move as one.
		if(mScrollToLeft.getStatus()==Action.STATUS.ACTING){
			mCurrX = mScrollToLeft.getX();
			mCurrY = mScrollToLeft.getY();
			
			mCurrLayer.setXY(mCurrX, mCurrY);
			mRightLayer.setXY(mCurrX + getWidth(), mCurrY);
		}
		
		if(mScrollToRight.getStatus()==Action.STATUS.ACTING){
			mCurrX = mScrollToRight.getX();
			mCurrY = mScrollToRight.getY();
			
			mCurrLayer.setXY(mCurrX, mCurrY);
			mLeftLayer.setXY(mCurrX - getWidth(), mCurrY);
		}
	}

	@Override
	public boolean onActionFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		if(e2!=null && e1!=null){
			// The horizontal distance from the start to the end of the gesture decides the
			// direction. Example: a start x of 400 and an end x of 200 give -200, which is below
			// -120, so the next page is requested. A drag of only 80 either way is not consumed.
			float limitValue = 120;
			if(e2.getX() - e1.getX() > limitValue){
				setCurrentItem(mCurrIndex - 1, true);
			}else if(e2.getX() - e1.getX() < -limitValue){
				setCurrentItem(mCurrIndex + 1, true);
			}else{
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 增加层
	 * @param layer
	 */
	public void addLayer(Layer layer){
		if(layer!=null){
			mLstLayers.add(layer);
		}
	}
	
	/**
	 * 无动画翻页
	 * @param index
	 */
	public void setCurrentItem(int index){
		setCurrentItem(index, false);
	}
	
	/**
	 * 翻页，可选择是否带动画
	 * @param index
	 * @param hasAnim
	 */
	public void setCurrentItem(int index, boolean hasAnim){
		if(hasAnim){
			
			// With animation the index is only compared with the current one, and the finish
			// listener moves exactly one page. A target two pages away therefore still moves one
			// step. Without animation the index is used directly and must lie from 0 to one less
			// than the page count.
			if(index>mCurrIndex){
				mScrollToLeft.start();
			}else if(index<mCurrIndex){
				mScrollToRight.start();
			}
			
		}else{
			mCurrIndex = index;
			updateLayers();
		}
	}

	@Override
	public void onCreate() {
		mScrollToLeft = new ScrollAction(getContext(), 0.0f, -getWidth(), 0.0f, 0.0f);
		mScrollToLeft.setDuration(2000);
		mScrollToLeft.setRefreshTime(50);
		mScrollToLeft.setRepeatCount(0);
		mScrollToLeft.setReadyAfterFinish(true);
		mScrollToLeft.setOnActionListener(new Action.OnActionListener() {
			
			@Override
			public void onStarted() {
				
			}
			
			@Override
			public void onFinished() {
				// Wraps past the last page to the first: with three pages, index 2 becomes 3 and
				// then 0.
				mCurrIndex++;
				
				if(mCurrIndex>mLstLayers.size()-1)
					mCurrIndex = 0;
				
				updateLayers();
			}
		});
		
		mScrollToRight = new ScrollAction(getContext(), 0.0f, getWidth(), 0.0f, 0.0f);
		mScrollToRight.setDuration(2000);
		mScrollToRight.setRefreshTime(50);
		mScrollToRight.setRepeatCount(0);
		mScrollToRight.setReadyAfterFinish(true);
		mScrollToRight.setOnActionListener(new Action.OnActionListener() {
			
			@Override
			public void onStarted() {
				
			}
			
			@Override
			public void onFinished() {
				mCurrIndex--;
				
				if(mCurrIndex<0)
					mCurrIndex = mLstLayers.size() - 1;
				
				updateLayers();
			}
		});
		
		updateLayers();
	}
	
	private void updateLayers(){
		int size = mLstLayers.size();
		// With one page the same layer fills all three slots and is not repositioned.
		if(size==1){
			mCurrLayer = mLstLayers.get(mCurrIndex);
			mLeftLayer = mLstLayers.get(mCurrIndex);
			mRightLayer = mLstLayers.get(mCurrIndex);
		}else if(size==2){
			// With two pages the other page serves as both neighbours.
			mCurrLayer = mLstLayers.get(mCurrIndex);
			mCurrLayer.setXY(getX(), getY());
			mLeftLayer = mLstLayers.get(1 - mCurrIndex);
			mRightLayer = mLeftLayer;
			mRightLayer.setXY(getX() + getWidth(), getY());
		}else if(size>=3){
			mCurrLayer = mLstLayers.get(mCurrIndex);
			mCurrLayer.setXY(getX(), getY());
			
			// Neighbours wrap around the ends: with four pages and index 0, the left page is index
			// 3 and the right page is index 1.
			if(mCurrIndex-1<0)
				mLeftLayer = mLstLayers.get(size-1);
			else
				mLeftLayer = mLstLayers.get(mCurrIndex-1);
			mLeftLayer.setXY(getX() - getWidth(), getY());
			
			if(mCurrIndex+1>size-1)
				mRightLayer = mLstLayers.get(0);
			else
				mRightLayer = mLstLayers.get(mCurrIndex+1);
			mRightLayer.setXY(getX() + getWidth(), getY());
		}
	}

	@Override
	public void clear(){
		for(int i = 0; i<mLstLayers.size(); i++){
			mLstLayers.get(i).clear();
		}
		
		mLstLayers.clear();
	}
	
	@Override
	public void onDestory(){
		// Pages are destroyed but stay in the list, unlike clear.
		for(int i = 0; i<mLstLayers.size(); i++){
			mLstLayers.get(i).onDestory();
		}
	}
	
	@Override
	public void onPause(){
		for(int i = 0; i<mLstLayers.size(); i++){
			mLstLayers.get(i).onPause();
		}
	}
	
	@Override
	public void onResume(){
		
	}
}
