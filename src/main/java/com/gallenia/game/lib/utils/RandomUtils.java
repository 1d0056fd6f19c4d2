/*
 * Draws a random integer from an inclusive range.
 */
package com.gallenia.game.lib.utils;

public class RandomUtils {
	/**
	 * 生成一个[from, to]之间的随机数。
	 */
	public static int createNumber(int from, int to) {
		double num = 0.0;
		double f = Math.random();
		// For 1 and 6, num lies in [1,7) and truncation gives 1 to 6.
		num = (from + (to - from + 1) * f);
		return (int) num;
	}
}
