/*
 * Steps an integer frame index from a start to an end frame by a fixed whole-number amount per
 * tick, reporting each new frame to an OnFrameListener.
 */
package com.gallenia.game.lib.action;

public class FrameAction extends Action
{
  private int mFromFrame = 0;
  private int mToFrame = 0;
  private int mCurrFrame = 0;
  private int mFrameSpeed = 0;

  public FrameAction(int fromFrame, int toFrame)
  {
    mFromFrame = fromFrame;
    mToFrame = toFrame;
  }

  protected void onActing()
  {
    // Finishing needs an exact match with mToFrame, as there is no snapping step here.
    if ((mCurrFrame == mToFrame) && (canFinish()))
      finish();
    else {
      mCurrFrame += mFrameSpeed;
      if (mActionListener instanceof OnFrameListener)
        ((OnFrameListener)mActionListener).onFrame(mCurrFrame);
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
    mCurrFrame = mFromFrame;

    int count = mDuration / mRefreshTime;
    int offset = mToFrame - mFromFrame;
    // Integer division: 0 to 20 over 1000 ms at 100 ms ticks gives a speed of 2.
    mFrameSpeed = (offset / count);
  }

  public void setOnFrameListener(OnFrameListener listener)
  {
    mActionListener = listener;
  }

  public static abstract interface OnFrameListener extends Action.OnActionListener
  {
    public abstract void onFrame(int paramInt);
  }
}
