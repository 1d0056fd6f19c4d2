/*
 * Runs child actions one after another as a single action: the queue's onActing ticks only the
 * current child, and each child reports its finish back through the queue as its listener, which
 * starts the next child or finishes the queue.
 */
package com.gallenia.game.lib.action;

import java.util.ArrayList;
import java.util.List;

public class ActionQueue extends Action implements Action.OnActionListener
{
  private List<Action> mLstActions = new ArrayList();
  private int mCurrIndex = 0;

  public boolean pushAction(Action action)
  {
    boolean result = false;
    if (action != null) {
      // Inserts at the front, so pushing A then B gives [B, A] and B runs first. The child's
      // listener is replaced by the queue, so any listener set on it earlier is no longer called.
      mLstActions.add(0, action);
      action.setOnActionListener(this);
      result = true;
    }

    return result;
  }

  public Action popAction()
  {
    return (Action)mLstActions.remove(0);
  }

  public void onStarted()
  {
  }

  public void onFinished()
  {
    if (hasNext()) {
      mCurrIndex += 1;
      Action action = getCurrAction();
      action.start();
    } else {
      finish();
    }
  }

  public boolean hasNext()
  {
    // True while a later child exists; on the last index onFinished finishes the queue instead.
    return (mCurrIndex >= 0) && (mCurrIndex < mLstActions.size() - 1);
  }

  public Action getCurrAction()
  {
    return (Action)mLstActions.get(mCurrIndex);
  }

  protected void onStop()
  {
    Action action = getCurrAction();
    action.stop();
  }

  protected void onStart()
  {
    Action action = getCurrAction();
    action.start();
  }

  protected void onPause()
  {
    Action action = getCurrAction();
    action.pause();
  }

  protected void onFinish()
  {
    Action action = getCurrAction();
    action.finish();
  }

  public void onActing()
  {
    Action action = getCurrAction();
    action.doLogic();
  }

  protected void reset()
  {
    mCurrIndex = 0;
    for (int index = 0; index < mLstActions.size(); index++) {
      Action action = (Action)mLstActions.get(index);
      action.reset();
    }
  }

  public boolean isRunning()
  {
    return getStatus() == Action.STATUS.ACTING;
  }
}
