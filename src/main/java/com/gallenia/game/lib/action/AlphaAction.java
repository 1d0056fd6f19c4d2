/*
 * Fades a float alpha linearly from a start to an end value, one fixed step per tick, notifying an
 * OnAlphaListener with each new value.
 */
package com.gallenia.game.lib.action;

public class AlphaAction extends Action
{
  private float mFromAlpha = 0.0F;
  private float mToAlpha = 0.0F;
  private float mCurrAlpha = 0.0F;
  private float mAlphaSpeed = 0.0F;

  public AlphaAction(float fromAlpha, float toAlpha)
  {
    mFromAlpha = fromAlpha;
    mToAlpha = toAlpha;
  }

  protected void onActing()
  {
    if ((mToAlpha == mCurrAlpha) && (canFinish())) {
      finish();
    } else
    {
      mCurrAlpha += mAlphaSpeed;
      if (mActionListener instanceof OnAlphaListener) {
        ((OnAlphaListener)mActionListener).onAlpha(mCurrAlpha);
      }

      // Snaps to the target once within one step, so float rounding does not stop mCurrAlpha from
      // matching mToAlpha exactly; the listener has already seen the unsnapped value.
      float offset = Math.abs(mToAlpha - mCurrAlpha);
      float speed = Math.abs(mAlphaSpeed);
      if (offset < speed)
        mCurrAlpha = mToAlpha;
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

  protected void reset()
  {
    mCurrAlpha = mFromAlpha;
    float offset = mToAlpha - mFromAlpha;
    // 0 to 1 over 500 ms at 50 ms ticks gives 10 ticks and a step of 0.1.
    int count = mDuration / mRefreshTime;
    mAlphaSpeed = (offset / count);
  }

  public float getAlpha()
  {
    return mCurrAlpha;
  }

  public void setOnAlphaListener(OnAlphaListener listener) {
    mActionListener = listener;
  }

  public static abstract interface OnAlphaListener extends Action.OnActionListener
  {
    public abstract void onAlpha(float paramFloat);
  }
}
