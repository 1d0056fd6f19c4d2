/*
 * Callback a game view fires right after it calls onCreate.
 */
package com.gallenia.game.lib.core;

/**
 * 游戏创建监听器
 */
public interface OnGameCreatedListener {

	public void onCreated() ;
}
