/*
 * Callbacks that Sprite.doLogic makes each frame, one for each lifecycle stage.
 */
package com.gallenia.game.lib.sprite;

public interface LifeCycle {
	// 诞生时执行该方法
	void onBorn(Sprite sprite);
	// 出现过程中执行该方法
	void onAppearing(Sprite sprite);
	// 激活时执行该方法
	void onActiving(Sprite sprite);
	// 死亡时执行该方法
	void onDie(Sprite sprite);
	// 消失过程中执行该方法
	void onDisappearing(Sprite sprite);
	
}
