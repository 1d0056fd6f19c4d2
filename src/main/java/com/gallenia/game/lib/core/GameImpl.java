package com.gallenia.game.lib.core;

import android.content.Context;

import com.gallenia.game.lib.layer.LayerManager;

public interface GameImpl {

	/**
	 * Lifecycle states; the view stores the current one and forwards every change to the layer
	 * manager through setStatus.
	 */
	public static enum STATUS {
		LOADING ,  // 游戏初始化
		READY ,    // 准备
		LEVEL ,    // 选关
		PLAYING ,  // 游戏中
		PAUSE ,	   // 暂停
		RESULT_WIN ,   // 成功结果 
		RESULT_FAIL ,  // 失败结果
		ABOUT  // 关于
	} ;
	
	/**
	 * 设置背景颜色
	 * @param color
	 */
	public void setCanvasColor(int color) ;
	
	/**
	 * Frame period in milliseconds; the surface view's loop sleeps up to this long per frame.
	 */
	public void setRefreshTime(int time) ;
	public int getRefreshTime() ;
	
	/**
	 * 设置游戏当前状态
	 * @param status
	 */
	public void setStatus(STATUS status) ;
	/**
	 * 获取游戏当前状态
	 * @return
	 */
	public STATUS getStatus() ;
	
	/**
	 * 获取图层管理器
	 * @return
	 */
	public LayerManager getLayerManager() ;
	public void setLayerManager(LayerManager layerManager) ;
	
	/**
	 * Only GameView implements this; in GameSurfaceView it does nothing.
	 */
	public void repaint() ;
	
	public void postRepaint() ;
	
	public void execLogic() ;
	public void execDraw() ;
	
	public Context getContext() ;
	
}
