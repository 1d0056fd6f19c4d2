/*
 * Drives an Android Scroller to move a point from a start to an end position over mDuration
 * milliseconds, reporting each position to an OnScrollListener. Position comes from elapsed time,
 * so mRefreshTime plays no part; reset must run, through onReady or startNow, before the first
 * ACTING tick because it creates the Scroller.
 */
package com.gallenia.game.lib.action;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollAction extends Action
{
  private float mFromX = 0.0F;
  private float mToX = 0.0F;
  private float mFromY = 0.0F;
  private float mToY = 0.0F;
  private Scroller mScroller = null;
  private Context mContext = null;
  private float mCurrX = 0.0F;
  private float mCurrY = 0.0F;
  private Interpolator mInterpolator = null;

  public ScrollAction(Context context, float fromX, float toX, float fromY, float toY)
  {
    mFromX = fromX;
    mToX = toX;
    mFromY = fromY;
    mToY = toY;
    mContext = context;
  }

  protected void onActing()
  {
    // computeScrollOffset returns true while the scroll is still running and updates the current
    // position; once it returns false the action moves on to the finish check.
    if (mScroller.computeScrollOffset()) {
      mCurrX = mScroller.getCurrX();
      mCurrY = mScroller.getCurrY();
      if (mActionListener instanceof OnScrollListener) {
        ((OnScrollListener)mActionListener).onScroll(mCurrX, mCurrY);
      }

      return;
    }

    if (canFinish())
      finish();
  }

  protected void onStop()
  {
    mScroller.abortAnimation();
  }

  protected void onStart()
  {
  }

  protected void onPause()
  {
    mScroller.abortAnimation();
  }

  protected void onFinish()
  {
    mScroller.abortAnimation();
  }

  public float getX()
  {
    return mCurrX;
  }

  public float getY()
  {
    return mCurrY;
  }

  public void setInterpolator(Interpolator interpolator) {
    mInterpolator = interpolator;
  }

  protected void reset()
  {
    // The Scroller is built once, so setInterpolator only takes effect if called before the first
    // reset; coordinates and deltas are cast to int.
    if (mScroller == null) {
      if (mInterpolator == null)
        mScroller = new Scroller(mContext);
      else {
        mScroller = new Scroller(mContext, mInterpolator);
      }
    }
    mScroller.startScroll((int)mFromX, (int)mFromY, (int)(mToX - mFromX), (int)(mToY - mFromY), getDuration());
  }

  public void setOnScrollListener(OnScrollListener listener)
  {
    mActionListener = listener;
  }

  public static abstract interface OnScrollListener extends Action.OnActionListener
  {
    public abstract void onScroll(float paramFloat1, float paramFloat2);
  }
}
