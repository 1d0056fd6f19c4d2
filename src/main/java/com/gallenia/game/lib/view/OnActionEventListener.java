package com.gallenia.game.lib.view;

import android.view.MotionEvent;

/**
 * Listener for raw touch, scroll and fling gestures with an ActionEvent id.
 */
public interface OnActionEventListener {
	/**
	 * 处理视图事件回调方法
	 * @param event    视图的事件
	 * @param actionId 视图的动作
	 * @return true 处理完成，false：未处理或者这里不做处理，留待其他地方处理
	 */
	public boolean onActionEvent(MotionEvent event, int actionId);
	
	/**
	 * 处理滚动点击事件回调方法。
	 * @param e1       第一次按下的事件。
	 * @param e2       拖动经过的事件。
	 * @param distanceX x坐标移动的距离。
	 * @param distanceY y坐标移动的距离。
	 * @return true 处理完成，false：未处理或者这里不做处理，留待其他地方处理
	 */
	public boolean onActionScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
	
	/**
	 * 处理快速滑动事件回调方法。
	 * @param e1         第一次按下的事件。
	 * @param e2         拖动经过的事件。
	 * @param velocityX  x方向的速度。
	 * @param velocityY  y方向的速度。
	 * @return true 处理完成，false：未处理或者这里不做处理，留待其他地方处理
	 */
	public boolean onActionFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
