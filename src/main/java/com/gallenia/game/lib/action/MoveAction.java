/*
 * Moves a point linearly in x and y from a start to an end position, one fixed step per tick, and
 * reports each position to an OnMoveListener; reStart retargets a move in progress.
 */
package com.gallenia.game.lib.action;

public class MoveAction extends Action
{
  private float mFromX = 0.0F;
  private float mToX = 0.0F;
  private float mFromY = 0.0F;
  private float mToY = 0.0F;
  private float mCurrX = 0.0F;
  private float mCurrY = 0.0F;
  private float mSpeedX = 0.0F;
  private float mSpeedY = 0.0F;

  public MoveAction(float fromX, float toX, float fromY, float toY) {
    mFromX = fromX;
    mToX = toX;
    mFromY = fromY;
    mToY = toY;
  }

  public void reStart(float fromX, float toX, float fromY, float toY) {
    // Stopping first matters because start ignores an ACTING action; from STOPPED, startNow resets
    // and moves to STARTED.
    stop();
    mFromX = fromX;
    mToX = toX;
    mFromY = fromY;
    mToY = toY;
    reset();
    startNow();
  }

  public void onActing()
  {
    if ((mCurrX == mToX) && (mCurrY == mToY) && (canFinish()))
    {
      finish(); return;
    }

    mCurrX += mSpeedX;
    mCurrY += mSpeedY;
    if (mActionListener instanceof OnMoveListener) {
      ((OnMoveListener)mActionListener).onMove(mCurrX, mCurrY);
    }

    float offsetX = Math.abs(mCurrX - mToX);
    float offsetY = Math.abs(mCurrY - mToY);
    float offsetSpeedX = Math.abs(mSpeedX);
    float offsetSpeedY = Math.abs(mSpeedY);
    // The three tests snap both axes once each is within a step and at least one is strictly
    // inside it; the <= lets an axis with zero speed, and so zero offset, still pass.
    if ((offsetX <= offsetSpeedX) && (offsetY < offsetSpeedY))
    {
      mCurrX = mToX;
      mCurrY = mToY; return;
    }
    if ((offsetX < offsetSpeedX) && (offsetY <= offsetSpeedY))
    {
      mCurrX = mToX;
      mCurrY = mToY; return;
    }
    if ((offsetX < offsetSpeedX) && (offsetY < offsetSpeedY))
    {
      mCurrX = mToX;
      mCurrY = mToY;
    }
  }

  public void onStop()
  {
  }

  public void onStart()
  {
  }

  public void onPause()
  {
  }

  public void reset()
  {
    float offsetX = mToX - mFromX;
    float offsetY = mToY - mFromY;
    mCurrX = mFromX;
    mCurrY = mFromY;
    // 0,0 to 8,0 over 100 ms at 25 ms ticks gives 4 ticks and speeds 2 and 0; x lands on 8 by
    // plain steps, and the next tick sees the target and checks canFinish.
    int count = mDuration / mRefreshTime;
    mSpeedX = (offsetX / count);
    mSpeedY = (offsetY / count);
  }

  public float getX() {
    return mCurrX;
  }

  public float getY() {
    return mCurrY;
  }

  protected void onFinish()
  {
  }

  public void setOnMoveListener(OnMoveListener listener) {
    mActionListener = listener;
  }

  public static abstract interface OnMoveListener extends Action.OnActionListener
  {
    public abstract void onMove(float paramFloat1, float paramFloat2);
  }
}
