/*
 * Keeps one list of PageIntents in start order for all containers of a Module; the last entry is
 * the top page, and each container shows its newest entry while older ones are hidden. startPage
 * either pushes a new entry, pausing the old top and hiding the container's other pages in one
 * fragment transaction, or brings an existing entry back to the top by removing everything above
 * it. finishPage removes an entry, shows the next page in its container, delivers the result and
 * resumes the new top, and it closes the Module when the list becomes empty.
 */
package com.gallenia.libs.page;

import android.support.v4.app.FragmentTransaction;

import com.gallenia.libs.module.Module;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面栈：按启动顺序记录各容器中的页面，每个容器只显示其栈顶页面
 */
public class PageManager {

	private final Module mModule;
	private final List<PageIntent> mStack = new ArrayList<PageIntent>();

	public PageManager(Module module) {
		mModule = module;
	}

	public PageIntent getTopIntent() {
		return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
	}

	public Page getTopPage() {
		PageIntent top = getTopIntent();
		return top == null ? null : top.getTargetInstance();
	}

	/**
	 * 页面所在的容器，嵌入的页面取其父页面的容器
	 */
	public int getFrameId(Page page) {
		// Example: a page embedded in a parent that sits in container 7 is not on the stack
		// itself, so the loop finds the parent and returns 7; when neither is on the stack, the
		// top entry's container is used, or 0 if the stack is empty.
		for (Page p = page; p != null; p = p.getParent()) {
			int index = indexOf(p);
			if (index >= 0) {
				return mStack.get(index).mFrameId;
			}
		}
		PageIntent top = getTopIntent();
		return top == null ? 0 : top.mFrameId;
	}

	private int indexOf(Page page) {
		// Scans from the top so that the newest entry wins.
		for (int i = mStack.size() - 1; i >= 0; i--) {
			if (mStack.get(i).getTargetInstance() == page) {
				return i;
			}
		}
		return -1;
	}

	private PageIntent topOfFrame(int frameId) {
		for (int i = mStack.size() - 1; i >= 0; i--) {
			if (mStack.get(i).mFrameId == frameId) {
				return mStack.get(i);
			}
		}
		return null;
	}

	/**
	 * 启动页面。已在栈中的同一实例，或按类启动时容器栈顶的同类页面，回到栈顶并收到onNewIntent
	 * @param requestCode 小于0表示不需要结果
	 * @param caller 接收onPageResult的页面
	 */
	public void startPage(int frameId, PageIntent intent, int requestCode, Page caller) {
		Class<?> cls = intent.getTargetClass();
		PageIntent frameTop = topOfFrame(frameId);
		// Starting the class that is already on top of the target container reuses that page
		// instead of creating another one.
		if (cls != null && frameTop != null && frameTop.getTargetInstance().getClass() == cls) {
			bringToTop(mStack.indexOf(frameTop), intent);
			return;
		}
		Page page = intent.getTargetInstance();
		if (page == null) {
			return;
		}
		// An instance already on the stack is brought back to the top instead of being added a
		// second time.
		if (indexOf(page) >= 0) {
			bringToTop(indexOf(page), intent);
			return;
		}
		intent.mFrameId = frameId;
		intent.mRequestCode = requestCode;
		intent.mCaller = caller;

		PageIntent top = getTopIntent();
		if (top != null) {
			top.getTargetInstance().dispatchPagePause();
		}
		FragmentTransaction ft = mModule.getSupportFragmentManager().beginTransaction();
		if (intent.isSupportAnimation() && page.isSupportAnimation()) {
			ft.setCustomAnimations(page.enterAnimation(), page.exitAnimation());
		}
		// The no-history page that is leaving the top is removed outright instead of being hidden.
		if (top != null && (top.getFlags() & PageIntent.FLAG_NO_HISTORY) != 0) {
			mStack.remove(top);
			ft.remove(top.getTargetInstance());
		}
		// Walking down from the top lets remove(i) shrink the list without skipping entries.
		for (int i = mStack.size() - 1; i >= 0; i--) {
			PageIntent rec = mStack.get(i);
			if (rec.mFrameId != frameId) {
				continue;
			}
			if ((intent.getFlags() & PageIntent.FLAG_CLEAR_FRAME) != 0) {
				mStack.remove(i);
				ft.remove(rec.getTargetInstance());
			} else if (!rec.mHidden) {
				rec.mHidden = true;
				ft.hide(rec.getTargetInstance());
			}
		}
		// Arguments can be set only before the fragment is added.
		if (intent.getArguments() != null && !page.isAdded()) {
			page.setArguments(intent.getArguments());
		}
		mStack.add(intent);
		ft.add(frameId, page);
		// commitAllowingStateLoss lets navigation go ahead after the Activity has saved its state,
		// with the cost that this change is not part of that saved state.
		ft.commitAllowingStateLoss();
	}

	private void bringToTop(int index, PageIntent intent) {
		PageIntent rec = mStack.get(index);
		FragmentTransaction ft = mModule.getSupportFragmentManager().beginTransaction();
		// Example: with four entries and index 1, entries 3 and then 2 are paused and removed,
		// leaving entries 0 and 1.
		while (mStack.size() > index + 1) {
			Page p = mStack.remove(mStack.size() - 1).getTargetInstance();
			p.dispatchPagePause();
			ft.remove(p);
		}
		showTopOfFrame(ft, rec.mFrameId);
		ft.commitAllowingStateLoss();
		Page page = rec.getTargetInstance();
		page.dispatchNewIntent(intent);
		// The check keeps an already resumed page from being resumed twice.
		if (!page.isPageResumed()) {
			page.dispatchPageResume();
		}
	}

	private void showTopOfFrame(FragmentTransaction ft, int frameId) {
		PageIntent below = topOfFrame(frameId);
		if (below != null && below.mHidden) {
			below.mHidden = false;
			ft.show(below.getTargetInstance());
		}
	}

	/**
	 * 关闭页面，把结果交给启动者，栈空时关闭Module
	 * @return 页面不在栈中时返回false
	 */
	public boolean finishPage(Page page) {
		int index = indexOf(page);
		if (index < 0) {
			return false;
		}
		PageIntent rec = mStack.remove(index);
		page.dispatchPagePause();
		FragmentTransaction ft = mModule.getSupportFragmentManager().beginTransaction();
		if (rec.isSupportAnimation() && page.isSupportAnimation()) {
			ft.setCustomAnimations(page.popEnterAnimation(), page.popExitAnimation());
		}
		ft.remove(page);
		showTopOfFrame(ft, rec.mFrameId);
		ft.commitAllowingStateLoss();

		// Only pages started with a requestCode of 0 or more report back, and the result comes
		// from the finished page's setResult values.
		if (rec.mRequestCode >= 0 && rec.mCaller != null) {
			rec.mCaller.onPageResult(rec.mRequestCode, page.mResultCode, page.mResultData);
		}
		Page top = getTopPage();
		// Finishing the last page closes the whole Activity.
		if (top == null) {
			mModule.finish();
		} else if (!top.isPageResumed()) {
			top.dispatchPageResume();
		}
		return true;
	}
}
