/*
 * Groups child actions so each of the set's hooks is forwarded to every child in list order,
 * letting them run side by side under one status. The children's hooks are called directly, so
 * their own status and doLogic are bypassed and their listeners' onStarted and onFinished are not
 * called from here.
 */
package com.gallenia.game.lib.action;

import java.util.ArrayList;
import java.util.List;

public class ActionSet extends Action
{
  private List<Action> mLstActions = new ArrayList();

  protected void onActing()
  {
    for (int index = 0; index < mLstActions.size(); index++) {
      Action action = (Action)mLstActions.get(index);
      action.onActing();
    }
  }

  protected void onStop()
  {
    for (int index = 0; index < mLstActions.size(); index++) {
      Action action = (Action)mLstActions.get(index);
      action.onStop();
    }
  }

  protected void onStart()
  {
    for (int index = 0; index < mLstActions.size(); index++) {
      Action action = (Action)mLstActions.get(index);
      action.onStart();
    }
  }

  protected void onPause()
  {
    for (int index = 0; index < mLstActions.size(); index++) {
      Action action = (Action)mLstActions.get(index);
      action.onPause();
    }
  }

  protected void onFinish()
  {
    for (int index = 0; index < mLstActions.size(); index++) {
      Action action = (Action)mLstActions.get(index);
      action.onFinish();
    }
  }

  protected void reset()
  {
    for (int index = 0; index < mLstActions.size(); index++) {
      Action action = (Action)mLstActions.get(index);
      action.reset();
    }
  }

  public void addAction(Action action)
  {
    if (action != null)
      mLstActions.add(action);
  }

  public void addAction(int index, Action action)
  {
    // The index must lie between 0 and the list size, as ArrayList.add requires; a null action is
    // ignored.
    if (action != null)
      mLstActions.add(index, action);
  }
}
