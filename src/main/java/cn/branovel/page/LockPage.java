/*
 * Unlocks the app with a nine-point pattern: the drawn point sequence is compared with the stored
 * pattern in DataModule.G_PWD, and each mismatch lowers the shared error counter, which is
 * persisted so it survives restarts. A match resets the counter and opens MainPage. When the
 * counter reaches zero, a dialog either clears user data and turns off the pattern, or exits.
 */
package cn.branovel.page;

import android.content.DialogInterface;
import android.view.View;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.dialog.ConfirmDialog;
import cn.branovel.page.view.NinePointsView;
import cn.branovel.page.view.PointsLayer;

import com.gallenia.game.lib.core.OnGameCreatedListener;
import com.gallenia.libs.page.PageIntent;

public class LockPage extends PageImpl {

	/**
	 * Attempts allowed; the counter returns to this after a match or after the clear-data choice.
	 */
	private static final int MAX_COUNT = 5;
	private NinePointsView mGameView = null;

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_lockpage);

		// Stored values replace the in-memory ones, and the current values serve as defaults when
		// nothing is stored.
		DataModule.G_ERROR_PWD_COUNT = getDBHelper().getInt("key_error_pwd_count", DataModule.G_ERROR_PWD_COUNT);
		DataModule.G_PWD = getDBHelper().getIntegerArray("key_pwd", DataModule.G_PWD);
		mGameView = (NinePointsView) findViewById(R.id.lockscreen_ninepointsview);
		//在视图创建完毕之前，需要先设置相关的参数信息
		if (mGameView != null) {
			mGameView.setOnGameCreatedListener(new OnGameCreatedListener() {

				@Override
				public void onCreated() {
					mGameView.setHint("绘图解锁");
				}

			});
			mGameView.setOnCheckListener(new PointsLayer.OnCheckListener() {

				// A null array, a missing pattern or a different length fails at once without
				// comparing points; every failure lowers the counter, saves it and resets the
				// view.
				@Override
				public void onCheck(int[] points) {
					// 确认密码
					// 如果存在点位
					if (points == null || DataModule.G_PWD == null || DataModule.G_PWD.length != points.length) {
						DataModule.G_ERROR_PWD_COUNT --;
						mGameView.setHint("解锁失败，请重试(" + DataModule.G_ERROR_PWD_COUNT + ")!");
						mGameView.reset();
						getDBHelper().setInt("key_error_pwd_count", DataModule.G_ERROR_PWD_COUNT);
						if (DataModule.G_ERROR_PWD_COUNT <= 0) {
							showErrorDlg();
						}
					} else {
						boolean isChecked = false;
						// isChecked becomes true only when the last index is reached with every
						// earlier point equal; an empty pattern against empty input never sets it
						// and counts as a failure.
						for (int i = 0; i < points.length; i ++) {
							if (points[i] != DataModule.G_PWD[i]) {
								break;
							} else if (i == points.length-1) {
								isChecked = true;
							}
						}
						if (isChecked) {
							mGameView.setHint("解锁成功！");
							DataModule.G_ERROR_PWD_COUNT = MAX_COUNT;
							getDBHelper().setInt("key_error_pwd_count", DataModule.G_ERROR_PWD_COUNT);
							PageIntent intent = new PageIntent(LockPage.this, MainPage.class);
							intent.setSupportAnimation(false);
							startPage(intent);
						} else {
							// Example: with the counter at 1, a wrong pattern drops it to 0, saves
							// it and opens the error dialog.
							DataModule.G_ERROR_PWD_COUNT --;
							mGameView.setHint("解锁失败，请重试(" + DataModule.G_ERROR_PWD_COUNT + ")!");
							mGameView.reset();
							getDBHelper().setInt("key_error_pwd_count", DataModule.G_ERROR_PWD_COUNT);
							if (DataModule.G_ERROR_PWD_COUNT <= 0) {
								showErrorDlg();
							}
						}
					}

				}

			});
		}
	}

	/**
	 * 显示错误信息
	 */
	private void showErrorDlg() {
		final ConfirmDialog dlg = new ConfirmDialog();
		dlg.setTitle("系统提示");
		dlg.setMessage("您已经连续5次输错图形密码,数据将会被清空,但您可以继续使用!");
		dlg.setOnOkListener("继续使用", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing user info and disabling the pattern are both persisted before MainPage
				// is started into the frame.
				DataModule.getInstance().getUserInfo().clear();
				DataModule.getInstance().getUserInfo().save(getDBHelper());
				DataModule.G_ERROR_PWD_COUNT = MAX_COUNT;
				getDBHelper().setInt("key_error_pwd_count", DataModule.G_ERROR_PWD_COUNT);
				DataModule.G_HASPWD = false;
				getDBHelper().setBoolean("key_haspwd", DataModule.G_HASPWD);
				PageIntent intent = new PageIntent(null, MainPage.class);
				startPage(R.id.securityhome_frame, intent);
			}

		});
		dlg.setOnCancelListener("退出程序", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// Dismissing the dialog without a button also finishes the page, the same as the exit
		// button.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}

		});
		dlg.show(getFragmentManager());
	}

	@Override
	protected void initData() {
		// Shows the dialog at once if the loaded counter is already zero or less, for example
		// after a previous session used up its attempts.
		if (DataModule.G_ERROR_PWD_COUNT <= 0) {
			showErrorDlg();
		}
	}

}
