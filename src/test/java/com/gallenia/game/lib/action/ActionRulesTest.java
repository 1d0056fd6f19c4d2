/*
 * Checks that actions driven the way a game loop drives them finish properly: a queue holding a
 * move and a fade, and a fade repeated twice, must each end with alpha at 1. The run helper starts
 * the action, then calls doLogic up to 1000 times.
 */
package com.gallenia.game.lib.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActionRulesTest {

	/** Ticks the action as a game loop does until it finishes; the ticks taken, or -1 after 1000. */
	private static int run(Action a) {
		a.startNow();
		// Because isFinished is checked after each doLogic, a finish on the first tick returns 1,
		// so any positive result means the action ended within 1000 ticks.
		for (int i = 1; i <= 1000; i++) {
			a.doLogic();
			if (a.isFinished()) {
				return i;
			}
		}
		return -1;
	}

	private static AlphaAction fade() {
		AlphaAction a = new AlphaAction(0f, 1f);
		a.setDuration(100);
		a.setRefreshTime(10);
		return a;
	}

	@Test
	public void queueRunsAFadeThenAMove() {
		AlphaAction fade = fade();
		MoveAction move = new MoveAction(0f, 50f, 0f, 0f);
		move.setDuration(50);
		move.setRefreshTime(10);
		ActionQueue q = new ActionQueue();
		q.pushAction(move);
		q.pushAction(fade);
		assertTrue(run(q) > 0);
		assertTrue(fade.isFinished());
		assertTrue(move.isFinished());
		assertEquals(1f, fade.getAlpha(), 0f);
	}

	@Test
	public void repeatedFadeFinishesAtItsTarget() {
		AlphaAction fade = fade();
		// Even with two repeats, the alpha must still end at 1, the fade's end value.
		fade.setRepeatCount(2);
		assertTrue(run(fade) > 0);
		assertEquals(1f, fade.getAlpha(), 0f);
	}
}
