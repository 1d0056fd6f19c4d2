/*
 * Sprite adds a per-frame lifecycle to BaseView: die, active and gone set the status directly, and
 * doLogic moves it through BORN, APPEAR, ACTIVE, DIE, DISAPPEAR and DEAD, calling the matching
 * LifeCycle method when a listener is set. A running action takes the whole frame instead.
 */
package com.gallenia.game.lib.sprite;

import android.content.Context;

import com.gallenia.game.lib.view.BaseView;

/**
 * Sprite类代表一个精灵，这里封装了精灵的基本功能：
 *   1.事件处理：如触摸事件、动画播放事件等。
 *   2.生命周期：精灵具有：诞生、死亡、消失。
 * 
 */
public abstract class Sprite extends BaseView {
	// 精灵的声明周期
	public enum STATUS {
		BORN, APPEAR, ACTIVE, DIE, DISAPPEAR, DEAD
	}
	
	// 当前的状态
	protected STATUS mStatus = STATUS.BORN;
	
	// 精灵生命周期监听器
	private LifeCycle mLifeCycle = null;  
	
	/**
	 * 构造函数
	 * @param context 精灵所属的上下文
	 */
	public Sprite(Context context) {
		super(context);
	}
	
	/**
	 * 精灵的死亡
	 */
	public void die() {
		mStatus = STATUS.DIE;
	}
	
	/**
	 * 精灵的激活
	 */
	public void active() {
		mStatus = STATUS.ACTIVE;
	}
	
	/**
	 * 精灵的消失
	 */
	public void gone() {
		mStatus = STATUS.DEAD;
	}
	
	/**
	 * 精灵是否存活
	 * @return true 存活, false 已经消失
	 */
	public boolean isAlive() {
		return mStatus != STATUS.DEAD;
	}
	
	/**
	 * 每帧调用
	 */
	@Override
	public void doLogic() {
		// While an action is set, the lifecycle neither advances nor calls back.
		if (mAction != null) {
			mAction.doLogic();
		} else {
			if (mLifeCycle != null) {
				if (mStatus == STATUS.BORN) {
					mLifeCycle.onBorn(this);
					// Only BORN and DIE advance here; APPEAR and DISAPPEAR repeat each frame until
					// active() or gone() is called.
					mStatus = STATUS.APPEAR;
				} else if (mStatus == STATUS.APPEAR) {
					mLifeCycle.onAppearing(this);
				} else if (mStatus == STATUS.ACTIVE) {
					mLifeCycle.onActiving(this);
				} else if (mStatus == STATUS.DIE) {
					mLifeCycle.onDie(this);
					mStatus = STATUS.DISAPPEAR;
				} else if (mStatus == STATUS.DISAPPEAR) {
					mLifeCycle.onDisappearing(this);
				} else if (mStatus == STATUS.DEAD) {
				}
			} else {				
				// Without a listener each step takes one frame, so BORN reaches ACTIVE in two
				// frames and DIE reaches DEAD in two.
				if (mStatus == STATUS.BORN) {
					mStatus = STATUS.APPEAR;
				} else if (mStatus == STATUS.APPEAR) {
					mStatus = STATUS.ACTIVE;
				} else if (mStatus == STATUS.DIE) {
					mStatus = STATUS.DISAPPEAR;
				} else if (mStatus == STATUS.DISAPPEAR) {
					mStatus = STATUS.DEAD;
				}
			}
		}
	}
	

	/**
	 * 设置精灵的生命周期监听器
	 * @param life
	 */
	public void setLifeCycle(LifeCycle life) {
		mLifeCycle = life;
	}
}
