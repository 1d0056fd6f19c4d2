/*
 * A single shared registry that maps each game STATUS to one Layer and forwards the game loop and
 * input to the layer chosen by the current status. Callers register layers with putLayer and then
 * pick one with setStatus. Until then, or if no layer is registered for the chosen status, every
 * forwarding method does nothing and returns false. destoryLayers runs onDestory on each
 * registered layer and then empties the map.
 */
package com.gallenia.game.lib.layer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.gallenia.game.lib.core.GameImpl;
import com.gallenia.game.lib.core.GameImpl.STATUS;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 层管理器
 * 管理各个层的实例
 * 管理各个层的事件
 */
public class LayerManager {
	private static LayerManager mInstance = null;
	
	//包括的层列表
	private Map<STATUS, Layer> mMapLayers = new HashMap<STATUS, Layer>();
	
	private GameImpl mGameView = null;
	
	/**
	 * The layer picked by the last setStatus call; it is null when that status had no registered
	 * layer.
	 */
	private Layer mCurrLayer = null;
	
	/**
	 * 每个游戏有且仅有一个层管理器
	 * @param gameView
	 */
	private LayerManager(GameImpl gameView){
		mGameView = gameView;
		
		//注册该层管理器
		if(mGameView!=null)
			mGameView.setLayerManager(this);
	}
	
	/**
	 * 获取该层管理器的唯一实例
	 * @param gameView
	 * @return
	 */
	public static LayerManager getInstance(GameImpl gameView){
		// The gameView argument is only used on the first call. Later calls return the existing
		// instance whatever game they pass.
		if(mInstance==null)
			mInstance = new LayerManager(gameView);
		return mInstance;
	}
	
	/**
	 * 增加层
	 * @param layer
	 */
	public void putLayer(STATUS status, Layer layer){
		// A second layer for the same status replaces the first, and a null layer is ignored.
		// setStatus must be called again before a replacement becomes current.
		if(layer!=null)
			mMapLayers.put(status, layer);
	}
	
	/**
	 * 销毁所有的层
	 */
	public void destoryLayers(){
		Iterator<Entry<STATUS, Layer>> itr = mMapLayers.entrySet().iterator();
		
		Layer layer = null;
		while(itr.hasNext()){
			Entry<STATUS, Layer> entry = itr.next();
			layer = entry.getValue();
			layer.onDestory();
		}
		mMapLayers.clear();
	}
	
	/**
	 * 逻辑
	 */
	public void doLogic(){
		if(mCurrLayer!=null)
			mCurrLayer.doLogic();
	}
	
	/**
	 * 绘制操作
	 * @param canvas
	 * @param paint
	 */
	public void doDraw(Canvas canvas, Paint paint){
		if(mCurrLayer!=null)
			mCurrLayer.doDraw(canvas, paint);
	}

	public boolean onActionEvent(MotionEvent motionEvent, int actionType) {
		if(mCurrLayer!=null)
			return mCurrLayer.onActionEvent(motionEvent, actionType);
		else
			return false;
	}
	
	public boolean onActionFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if(mCurrLayer!=null)
			return mCurrLayer.onActionFling(e1, e2, velocityX, velocityY);
		else 
			return false;
	}
	
	public boolean onnActionScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if(mCurrLayer!=null)
			return mCurrLayer.onActionScroll(e1, e2, distanceX, distanceY);
		else
			return false;
	}
	
	/**
	 * 按键事件
	 * @param keyEvent
	 * @return
	 */
	public boolean onKeyEvent(KeyEvent keyEvent){
		if(mCurrLayer!=null)
			return mCurrLayer.onKeyEvent(keyEvent);
		else
			return false;
	}
	
	/**
	 * 设置状态
	 * @param status
	 */
	public void setStatus(STATUS status){
		mCurrLayer = mMapLayers.get(status);
	}
}
