/*
 * Runs a gesture-password screen over a three-child ViewFlipper. Child 0 checks the stored
 * pattern, child 1 takes a new pattern of at least four points, and child 2 asks for that pattern
 * again. initData loads the stored pattern and flag into DataModule, then starts at child 0 if a
 * password exists and at child 1 if not. The view callbacks and the two buttons share mTempPwd,
 * mIsReDraw and mIsFirstStep to move through the steps, and the second Next press saves the
 * pattern. The back key, the bar's back item and both button paths close the page through finish.
 */
package cn.branovel.page.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.page.PageImpl;
import cn.branovel.page.view.NinePointsView;
import cn.branovel.page.view.PointsLayer;

import com.gallenia.game.lib.core.OnGameCreatedListener;
import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;

public class PwdPage extends PageImpl {

	public static final String EXTRA_KEY_IS_FIRST = "key_is_first";

	private NinePointsView mGameView0 = null; // 输入原手势密码
	private NinePointsView mGameView1 = null; // 绘制新手势密码
	private NinePointsView mGameView2 = null; // 确认新手势密码
	private ViewFlipper mViewSwitcher = null;

	/**
	 * Set in receiveData. When it is true, finish returns result code 20.
	 */
	private boolean mIsFirst = false;

	/**
	 * Pattern accepted on child 1. It is kept until the confirmation on child 2 matches it and
	 * Next saves it.
	 */
	private int[] mTempPwd = null;
	private LinearLayout mBtnArea = null;
	private TextView mTvRedraw = null;
	private TextView mTvNext = null;

	/**
	 * True while child 1 holds an accepted pattern, so the left button clears the drawing instead
	 * of closing the page.
	 */
	private boolean mIsReDraw = false;
	/**
	 * True until Next moves from drawing to confirming. After that, Next saves and closes.
	 */
	private boolean mIsFirstStep = true;

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_pwdpage);
		mViewSwitcher = (ViewFlipper) findViewById(R.id.changepwd_viewswitcher);
		mBtnArea = (LinearLayout) findViewById(R.id.pwdpage_btnarea);
		mTvRedraw = (TextView) findViewById(R.id.pwdpage_tv_redraw);
		mTvNext = (TextView) findViewById(R.id.pwdpage_tv_next);
		if (mTvRedraw != null) {
			mTvRedraw.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NinePointsView view = (NinePointsView) mViewSwitcher.getCurrentView();
					// The button redraws only on the drawing child when a pattern has been
					// accepted. In every other case it finishes the page.
					if (view == mGameView1) {
						if (mIsReDraw) {
							view.setHint("");
							view.reset();
							mTvRedraw.setText("取消设置");
							mIsReDraw = false;
							mTvNext.setEnabled(false);
						} else {
							finish();
						}
					} else {
						finish();
					}
				}
			});
		}
		if (mTvNext != null) {
			mTvNext.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mIsFirstStep) {
						mTvRedraw.setText("取消设置");
						mTvNext.setEnabled(false);
						mViewSwitcher.showNext();
						mIsReDraw = false;
						mIsFirstStep = false;
					} else {
						// The second press stores the confirmed pattern in the shared DataModule
						// fields and in the database, under the keys that initData reads back.
						DataModule.G_PWD = mTempPwd;
						DataModule.G_HASPWD = true;
						getDBHelper().setIntegerArray("key_pwd", DataModule.G_PWD);
						getDBHelper().setBoolean("key_haspwd", DataModule.G_HASPWD);
						finish();
					}
				}
			});
		}

		mGameView0 = (NinePointsView) findViewById(R.id.changepwd_ninepointsview0);
		if (mGameView0 != null) {
			mGameView0.setOnGameCreatedListener(new OnGameCreatedListener() {

				@Override
				public void onCreated() {
					mGameView0.setTitle("绘图解锁");
				}
			});
			mGameView0.setOnCheckListener(new PointsLayer.OnCheckListener() {

				@Override
				public void onCheck(int[] points) {
					// Both arrays must exist and have the same length before they are compared.
					// Any other case is treated as a failed unlock.
					if (points != null && DataModule.G_PWD != null && DataModule.G_PWD.length == points.length) {
						boolean isChecked = false;
						// isChecked becomes true only when the last index is reached with every
						// element equal. For example, stored {0,4,8} against {0,4,8} passes at
						// i=2, while {0,4,7} breaks at i=2 and fails. A zero-length pattern never
						// sets it.
						for (int i = 0; i < points.length; i++) {
							if (points[i] == DataModule.G_PWD[i]) {
								if (i == points.length - 1) {
									isChecked = true;
									break;
								}
								continue;
							} else {
								break;
							}
						}
						if (isChecked) {
							mGameView0.setHint("解锁成功！");
							// On success the flipper moves to the drawing child and shows the
							// buttons that initData hid during verification.
							mViewSwitcher.showNext();
							mBtnArea.setVisibility(View.VISIBLE);
						} else {
							mGameView0.setHint("解锁失败，请重试！");
						}
						mGameView0.reset();
					} else {
						mGameView0.setHint("解锁失败，请重试！");
						mGameView0.reset();
					}

				}
			});
		}

		mGameView1 = (NinePointsView) findViewById(R.id.changepwd_ninepointsview1);
		if (mGameView1 != null) {
			mGameView1.setOnGameCreatedListener(new OnGameCreatedListener() {

				@Override
				public void onCreated() {
					mGameView1.setTitle("绘制新的解锁图案！");
				}
			});
			// Patterns of four or more points are kept and enable Next. Shorter ones are cleared,
			// and Next is disabled.
			mGameView1.setOnCheckListener(new PointsLayer.OnCheckListener() {

				@Override
				public void onCheck(int[] points) {
					// 暂存
					if (points.length >= 4) {
						mTempPwd = points;
						mGameView1.setHint("绘制成功！");
						mGameView1.repaint();
						mTvRedraw.setText("重新绘制");
						mIsReDraw = true;
						mTvNext.setEnabled(true);
					} else {
						mGameView1.setHint("至少连接4个点！");
						mGameView1.reset();
						mTvRedraw.setText("取消设置");
						mIsReDraw = false;
						mTvNext.setEnabled(false);
					}
				}
			});
		}

		mGameView2 = (NinePointsView) findViewById(R.id.changepwd_ninepointsview2);
		if (mGameView2 != null) {
			mGameView2.setOnGameCreatedListener(new OnGameCreatedListener() {

				@Override
				public void onCreated() {
					mGameView2.setTitle("确认您的解锁图案！");
				}
			});
			mGameView2.setOnCheckListener(new PointsLayer.OnCheckListener() {

				@Override
				public void onCheck(int[] points) {
					mIsReDraw = false;
					mTvRedraw.setText("取消设置");
					// The confirmation uses the same element-by-element comparison as the unlock
					// check, against the pattern from the drawing step. Next is enabled only on a
					// full match.
					if (mTempPwd.length == points.length) {
						boolean isChecked = false;
						for (int i = 0; i < points.length; i++) {
							if (mTempPwd[i] == points[i]) {
								if (i == points.length - 1) {
									isChecked = true;
									break;
								}
								continue;
							} else {
								break;
							}
						}
						if (isChecked) {
							mGameView2.setHint("确认图形绘制成功！");
							mTvNext.setEnabled(true);
							mGameView2.repaint();
						} else {
							mGameView2.setHint("与第一次解锁图案不相同！");
							mTvNext.setEnabled(false);
							mGameView2.reset();
						}
					} else {
						mGameView2.setHint("与第一次解锁图案不同！");
						mGameView2.reset();
						mTvNext.setEnabled(false);
					}
				}
			});
		}
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {
		// Values in the database replace the DataModule ones, which serve as the fallbacks when a
		// key is missing. This step uses mBtnArea and the flipper, so initPage must already have
		// found them.
		DataModule.G_PWD = getDBHelper().getIntegerArray("key_pwd", DataModule.G_PWD);
		DataModule.G_HASPWD = getDBHelper().getBoolean("key_haspwd", DataModule.G_HASPWD);
		if (DataModule.G_HASPWD) {
			mBtnArea.setVisibility(View.GONE);
			mViewSwitcher.setDisplayedChild(0);
		} else {
			mBtnArea.setVisibility(View.VISIBLE);
			mViewSwitcher.setDisplayedChild(1);
		}
	}

	@Override
	public void receiveData(Bundle bundle) {
		if (bundle != null) {
			if (bundle.containsKey(EXTRA_KEY_IS_FIRST)) {
				mIsFirst = bundle.getBoolean(EXTRA_KEY_IS_FIRST);
			}
		}
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		if (menuitem.getItemId() == 0) {
			finish();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem item_back = new BarMenuImgItem(0, R.drawable.btn_back);
		item_back.setTag(TitleBar.Position.LEFT);
		menu.addItem(item_back);
		BarMenuTextItem item_title = new BarMenuTextItem(1, "手势密码");
		item_title.setTag(TitleBar.Position.CENTER);
		item_title.setTextSize(18);
		menu.addItem(item_title);
		return true;
	}

	@Override
	public void finish() {
		if (mIsFirst) {
			// The code is set before super.finish, so the caller receives it whichever path closes
			// the page.
			setResult(20);
		}
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back is consumed here and sent through finish, so the result code is still set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			b = true;
			finish();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

}
