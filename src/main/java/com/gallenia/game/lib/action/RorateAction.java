/*
 * Turns an angle in degrees linearly from a start to an end value, a fixed step per tick, and
 * reports each angle to an OnRorateListener.
 */
package com.gallenia.game.lib.action;

public class RorateAction extends Action
{
  private float mFromDegrees = 0.0F;
  private float mToDegrees = 0.0F;
  private float mCurrDegrees = 0.0F;
  private float mRorateSpeed = 0.0F;

  public RorateAction(float fromDegrees, float toDegrees)
  {
    mFromDegrees = fromDegrees;
    mToDegrees = toDegrees;
  }

  protected void onActing()
  {
    if ((mToDegrees == mCurrDegrees) && (canFinish()))
      finish();
    else {
      mCurrDegrees += mRorateSpeed;
      if (mActionListener instanceof OnRorateListener) {
        ((OnRorateListener)mActionListener).onRorate(mCurrDegrees);
      }

      // Within one step of the target the angle snaps to it, so the exact equality check above can
      // succeed on the next tick.
      float offset = Math.abs(mToDegrees - mCurrDegrees);
      float speed = Math.abs(mRorateSpeed);
      if (offset < speed)
        mCurrDegrees = mToDegrees;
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

  protected void reset()
  {
    mCurrDegrees = mFromDegrees;
    float degrees = mToDegrees - mFromDegrees;
    // At least one tick: 0 to 90 over 300 ms at 100 ms ticks gives a 30 degree step, while a
    // duration shorter than one tick gives a single 90 degree step.
    int count = Math.max(1, mDuration / mRefreshTime);
    mRorateSpeed = (degrees / count);
  }

  protected void onFinish()
  {
  }

  public float getDegrees() {
    return mCurrDegrees;
  }

  public float getRorateSpeed() {
    return mRorateSpeed;
  }

  public void setOnRorateListener(OnRorateListener listener) {
    mActionListener = listener;
  }

  public static abstract interface OnRorateListener extends Action.OnActionListener
  {
    public abstract void onRorate(float paramFloat);
  }
}
