/*
 * Plays an android.graphics.Movie in a loop by seeking it, on each draw, to the time elapsed since
 * the first draw modulo its duration.
 */
package com.gallenia.game.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;

public class MovieView extends BaseView {
	// 动画影片
	private Movie mMovie = null;
	// 影片开始时间
	private long mMovieStart = 0;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public MovieView(Context context) {
		super(context);
	}
	
	@Override
	public float getWidth() {
		return mMovie == null ? 0 : mMovie.width();
	}
	
	@Override
	public float getHeight() {
		return mMovie == null ? 0 : mMovie.height();
	}

	@Override
	public void doDraw(Canvas canvas, Paint p) {
		long now = SystemClock.uptimeMillis();
		// 0 marks not yet started, so the clock starts at the first draw, even before a movie is
		// set.
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		if (mMovie != null) {
			int dur = mMovie.duration();
			if (dur == 0) {
				// A zero duration would make the modulo below divide by zero, so one second is
				// used instead.
				dur = 1000;
			}
			int relTime = (int) ((now - mMovieStart) % dur);
			mMovie.setTime(relTime);
			mMovie.draw(canvas, getX(), getY());
		}
	}
	
	/**
	 * 设置影片资源
	 * @param resId 影片资源
	 */
	public void setSource(int resId) {
		mMovie = Movie.decodeStream(getContext().getResources().openRawResource(resId));
	}

	@Override
	public void doLogic() {

	}
}
