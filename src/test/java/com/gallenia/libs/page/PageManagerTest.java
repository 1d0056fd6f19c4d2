/*
 * Starts TestModule as a Robolectric activity. Its initData opens HomePage in
 * android.R.id.content, and before each test HomePage opens ChildPage for result with request code
 * 7. The main looper is idled after each step so the page transactions run. One test checks that a
 * finished child hands its result code and Bundle to HomePage.onPageResult and leaves HomePage on
 * top. The other checks that back pops to HomePage and that a second back finishes the module.
 */
package com.gallenia.libs.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.gallenia.libs.module.Module;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageManagerTest {

	public static class TestModule extends Module {
		@Override
		public void initModule() {
		}

		@Override
		public void initData() {
			startPage(android.R.id.content, new PageIntent(null, HomePage.class));
		}
	}

	public static class HomePage extends Page {
		int resumes, requestCode, resultCode;
		Bundle data;

		@Override
		protected void initPage() {
			setContentView(new TextView(getContext()));
		}

		@Override
		protected void onPageResume() {
			super.onPageResume();
			// The first resume comes when the module starts and the second when ChildPage is
			// popped, which is why the back test expects 2.
			resumes++;
		}

		@Override
		protected void onPageResult(int requestCode, int resultCode, Bundle data) {
			super.onPageResult(requestCode, resultCode, data);
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
	}

	public static class ChildPage extends Page {
		@Override
		protected void initPage() {
			setContentView(new TextView(getContext()));
		}
	}

	private TestModule mModule;
	private HomePage mHome;

	@Before
	public void startModule() {
		// setup() runs the activity through create, start and resume, which calls initData and so
		// opens HomePage.
		mModule = Robolectric.buildActivity(TestModule.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		mHome = (HomePage) mModule.getPageManager().getTopPage();
		mHome.startPageForResult(android.R.id.content, new PageIntent(mHome, ChildPage.class), 7);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void finishedPageDeliversItsResultToTheCaller() {
		Page child = mModule.getPageManager().getTopPage();
		assertTrue(child instanceof ChildPage);
		Bundle data = new Bundle();
		data.putString("key_fund", "000001");
		child.setResult(30, data);
		child.finish();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(7, mHome.requestCode);
		assertEquals(30, mHome.resultCode);
		assertEquals("000001", mHome.data.getString("key_fund"));
		assertSame(mHome, mModule.getPageManager().getTopPage());
		assertFalse(child.isAdded());
	}

	@Test
	public void backPopsToThePreviousPageThenFinishesTheModule() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// True means the module handled back by popping ChildPage.
		assertTrue(mModule.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(mHome, mModule.getPageManager().getTopPage());
		assertEquals(2, mHome.resumes);
		assertTrue(mHome.isVisible());
		assertFalse(mModule.isFinishing());

		// With only HomePage left, back finishes the activity. isFinishing is read without idling
		// the looper.
		mModule.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(mModule.isFinishing());
	}
}
