/*
 * Scales a float factor linearly from a start to an end value by a fixed step per tick, reporting
 * each factor to an OnScaleListener and snapping to the end value once within one step.
 */
package com.gallenia.game.lib.action;

public class ScaleAction extends Action
{
  private float mFromScale = 0.0F;
  private float mToScale = 0.0F;
  private float mCurrScale = 0.0F;
  private float mScaleSpeed = 0.0F;

  public ScaleAction(float fromScale, float toScale)
  {
    mFromScale = fromScale;
    mToScale = toScale;
  }

  protected void onActing()
  {
    // Reaching the target finishes only when canFinish agrees; with repeats left, canFinish resets
    // mCurrScale to mFromScale, unless mNoResetWhileRepeat is set, and the scale plays again.
    if ((mToScale == mCurrScale) && (canFinish()))
      finish();
    else {
      // The listener gets the value before any snap below.
      mCurrScale += mScaleSpeed;
      if (mActionListener instanceof OnScaleListener) {
        ((OnScaleListener)mActionListener).onScale(mCurrScale);
      }

      float offset = Math.abs(mToScale - mCurrScale);
      float speed = Math.abs(mScaleSpeed);
      if (offset < speed)
        mCurrScale = mToScale;
    }
  }

  protected void onStop()
  {
  }

  protected void onStart()
  {
  }

  protected void onPause()
  {
  }

  protected void onFinish()
  {
  }

  /**
   * Gives a linear step. Scaling 1 to 2 over 200 ms at 20 ms ticks gives 0.1. A zero tick count
   * is taken as one tick.
   */
  protected void reset()
  {
    mCurrScale = mFromScale;
    float offset = mToScale - mFromScale;
    int count = Math.max(1, mDuration / mRefreshTime);
    mScaleSpeed = (offset / count);
  }

  public float getScale()
  {
    return mCurrScale;
  }

  public void setOnScaleListener(OnScaleListener listener) {
    mActionListener = listener;
  }

  public static abstract interface OnScaleListener extends Action.OnActionListener
  {
    public abstract void onScale(float paramFloat);
  }
}
