/*
 * Stacks child layers with index 0 on top. Drawing runs from the last index to the first, so index
 * 0 paints last over the rest. Touch events are offered from index 0 downward and stop at the
 * first layer that consumes them.
 */
package com.gallenia.game.lib.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.gallenia.game.lib.core.GameView;

import java.util.ArrayList;
import java.util.List;

/**
 * 堆栈式层
 * 响应事件时从最上层开始
 * 绘制时从最底层开始
 */
public class StackLayer extends Layer{
	private List<Layer> mLstLayers = new ArrayList<Layer>();
	
	public StackLayer(GameView gv, float screenWidth, float screenHeight) {
		super(gv, screenWidth, screenHeight);
	}
	
	@Override
	public void doDraw(Canvas canvas, Paint paint){
		int size = mLstLayers.size();
		
		for(int i = size-1; i >= 0; i--){
			mLstLayers.get(i).doDraw(canvas, paint);
		}
	}

	@Override
	public void doLogic(){
		// Logic also runs from the bottom up, matching the draw order.
		int size = mLstLayers.size();
		
		for(int i = size-1; i >= 0; i--){
			mLstLayers.get(i).doLogic();
		}
	}

	@Override
	public void onCreate() {

	}
	
	/**
	 * 将层加入堆栈中
	 * @param layer
	 */
	public void addLayer(Layer layer){
		// Appending puts the new layer at the bottom of the stack; addLayer(0, layer) places it on
		// top.
		if(layer!=null)
			mLstLayers.add(layer);
	}
	
	/**
	 * 将层在特定位置加入堆栈
	 * @param index
	 * @param layer
	 */
	public void addLayer(int index, Layer layer){
		// The index must be between 0 and the current size, or ArrayList throws an
		// IndexOutOfBoundsException.
		if(layer!=null)
			mLstLayers.add(index, layer);
	}
	
	@Override
	public void onPause(){
		
	}

	@Override
	public void onDestory() {
		for(int i = 0; i<mLstLayers.size(); i++){
			mLstLayers.get(i).onDestory();
		}
		
		mLstLayers.clear();
	}

	@Override
	public boolean onActionEvent(MotionEvent motionEvent, int actionType) {
		int size = mLstLayers.size();
		
		for(int i = 0; i<size; i++){
			if(mLstLayers.get(i).onActionEvent(motionEvent, actionType))
				return true;
		}
		
		return false;
	}

	@Override
	public boolean onActionFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		int size = mLstLayers.size();
		
		for(int i = 0; i<size; i++){
			if(mLstLayers.get(i).onActionFling(e1, e2, velocityX, velocityY))
				return true;
		}
		
		return false;
	}
	
	@Override
	public boolean onActionScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		int size = mLstLayers.size();
		
		for(int i = 0; i<size; i++){
			if(mLstLayers.get(i).onActionScroll(e1, e2, distanceX, distanceY))
				return true;
		}
		
		return false;
	}

	@Override
	public void onResume() {

	}
}
