/*
 * Base state machine for tick-driven animations. Callers change the status with start, pause, stop
 * or startNow, and the game loop calls doLogic once per tick to run the hook for the current
 * status. Subclasses step their value in onActing and call canFinish, then finish, once they reach
 * their target; mDuration over mRefreshTime gives the stepped ones a tick count.
 */
package com.gallenia.game.lib.action;

public abstract class Action
{
  /**
   * Stays -1 until setDuration; stepped subclasses divide it by mRefreshTime to get a tick count.
   */
  protected int mDuration = -1;
  protected int mRefreshTime = 0;
  private int mRepeatCount = 0;
  private int mCurrRepeatCount = 0;
  private boolean mReadyAfterFinish = false;
  protected boolean mNoResetWhileRepeat = false;
  private STATUS mStatus = STATUS.READY;
  protected OnActionListener mActionListener = null;

  public boolean isRunning()
  {
    return mStatus == STATUS.ACTING;
  }

  public boolean isFinished()
  {
    return mStatus == STATUS.FINISHED;
  }

  public void start()
  {
    // Ignored while STARTED, ACTING or FINISHED, so calling start again mid-run does not rerun
    // onStart.
    if ((mStatus == STATUS.READY) || (mStatus == STATUS.PAUSED) || (mStatus == STATUS.STOPPED))
      mStatus = STATUS.STARTED;
  }

  public void startNow()
  {
    // Resets first so the action begins from its start value rather than wherever a previous run
    // left it.
    onReady();
    start();
  }

  public void stop()
  {
    mStatus = STATUS.STOPPED;
  }

  public void pause()
  {
    mStatus = STATUS.PAUSED;
  }

  protected void acting()
  {
    if ((mStatus == STATUS.STARTED) || (mStatus == STATUS.FINISHED))
      mStatus = STATUS.ACTING;
  }

  private void ready()
  {
    mStatus = STATUS.READY;
  }

  protected void finish()
  {
    mStatus = STATUS.FINISHED;
  }

  public boolean canFinish()
  {
    boolean canFinish = false;

    // Repeat rules: -1 repeats forever, 0 finishes at once, n > 0 resets and returns false n times
    // before returning true, and other negatives finish; a count of 2 plays the action three
    // times.
    if (mRepeatCount == -1) {
      if (!mNoResetWhileRepeat)
        reset();
    } else if (mRepeatCount == 0) {
      canFinish = true;
    } else if (mRepeatCount > 0) {
      if (mCurrRepeatCount < mRepeatCount) {
        if (!mNoResetWhileRepeat)
          reset();
        mCurrRepeatCount += 1;
      } else {
        canFinish = true;
      }
    }
    else {
      canFinish = true;
    }

    return canFinish;
  }

  public void doLogic()
  {
    if (mStatus == STATUS.ACTING)
      onActing();
    else if (mStatus == STATUS.READY)
      onReady();
    else if (mStatus == STATUS.STARTED) {
      onStart();
      if (mActionListener != null)
        mActionListener.onStarted();
      acting();
    } else if (mStatus == STATUS.PAUSED) {
      onPause();
    } else if (mStatus == STATUS.STOPPED) {
      onStop();
    } else if (mStatus == STATUS.FINISHED) {
      // The status stays FINISHED unless mReadyAfterFinish, so onFinish and onFinished run again
      // on each later tick; clearing mCurrRepeatCount lets a restarted run repeat fully.
      onFinish();
      if (mActionListener != null)
        mActionListener.onFinished();
      mCurrRepeatCount = 0;
      if (mReadyAfterFinish)
        ready();
    }
  }

  private void onReady()
  {
    reset();
  }

  public STATUS getStatus()
  {
    return mStatus;
  }

  public void setDuration(int duration)
  {
    mDuration = duration;
  }

  public int getDuration() {
    return mDuration;
  }

  public void setRefreshTime(int refreshTime)
  {
    mRefreshTime = refreshTime;
  }

  public void setRepeatCount(int count)
  {
    mRepeatCount = count;
  }

  public void setReadyAfterFinish(boolean flag)
  {
    mReadyAfterFinish = flag;
  }

  public void setNoResetWhileRepeat(boolean flag)
  {
    mNoResetWhileRepeat = flag;
  }

  public void setOnActionListener(OnActionListener listener)
  {
    mActionListener = listener;
  }

  protected abstract void onStart();

  protected abstract void onPause();

  protected abstract void onStop();

  protected abstract void onActing();

  protected abstract void onFinish();

  protected abstract void reset();

  public static enum STATUS
  {
    READY, STARTED, STOPPED, PAUSED, FINISHED, ACTING;
  }

  public static abstract interface OnActionListener
  {
    public abstract void onStarted();

    public abstract void onFinished();
  }
}
