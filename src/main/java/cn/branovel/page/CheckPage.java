/*
 * Lets the user request a verification code for an 11-digit phone number, then submit number and
 * code to the check-login endpoint; a reply of "0" marks the shared UserInfo as checked, saves it
 * and closes the page. Requesting a code starts a countdown, run by mTask on mHandler, that keeps
 * the request button disabled. The request time and number are saved in UserInfo, so reopening the
 * page within the wait resumes the countdown. Both fields take input only from a number keyboard
 * drawn by KeyboardUtils, and errors are passed to mHandler as message what 3.
 */
package cn.branovel.page;

import android.inputmethodservice.KeyboardView;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.UserInfo;
import cn.branovel.page.utils.DateUtils;
import cn.branovel.page.utils.StringUtils;

import com.baidu.mobstat.StatService;
import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.network.HttpTextResponseHandler;
import com.gallenia.libs.network.model.HttpModel;
import com.gallenia.libs.network.model.HttpModelParams;
import com.gallenia.libs.utils.KeyboardUtils;

public class CheckPage extends PageImpl {

	private TextView 		mTvOk 				= null;
	private EditText 		mEdtMobile 			= null;
	private EditText 		mEdtAuthCode 		= null;
	private KeyboardUtils 	mKeyboardUtils 		= null;

	private TextView mTvQueryAuthCode = null;

	/**
	 * Countdown length in ticks and tick delay in milliseconds; because mTask decrements first, a
	 * full run shows 59 down to 0 before re-enabling the button.
	 */
	private final int TIME_WAITING  = 60;
	private final int TIME_INTERVAL = 1000;
	/**
	 * Remaining ticks, shared by mTask, the resume step in initPage and queryAuthCode; reset to
	 * TIME_WAITING when a run ends.
	 */
	private int mCount = TIME_WAITING;
	/**
	 * Base label of the request button; mTask appends the remaining count in brackets.
	 */
	private String mText = "获取验证码";

	private int lastAuthCodeTime = 0;

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_checkpage);

		mTvOk 			= (TextView) findViewById(R.id.checkpage_tv_ok);
		if (mTvOk != null) {
			mTvOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String phoneNumber = mEdtMobile.getText().toString();
					String authCode = mEdtAuthCode.getText().toString();
					// Only the length is checked, so any 11 characters pass; an empty code is
					// reported only after the number passes.
					if (phoneNumber.length() != 11) {
						showTip("手机号码不正确，请确认后重新输入！");
					} else if (authCode.length() == 0) {
						showTip("验证码不能为空！");
					} else {
						String platform = "Android";
						HttpModel param = new HttpModel(DataModule.HTTP_CHECK_LOGIN);

						HttpModelParams params = new HttpModelParams();
						// The check request packs number, platform and code into one comma-joined
						// SID value; queryAuthCode sends only the first two fields to the same
						// endpoint.
						params.addParam("SID", phoneNumber + "," + platform + "," + authCode);
						param.setRequestParams(params);

						getHttpClient().requestTextData(param, new HttpTextResponseHandler() {

							@Override
							public void onRequestSuccess(String response) {
								super.onRequestSuccess(response);
								// Only a body of exactly "0" counts as success; removing mTask
								// first ends the countdown before the page finishes.
								if ("0".equals(response)) {
									mHandler.removeCallbacks(mTask);

									final UserInfo userInfo = DataModule.getInstance().getUserInfo();
									userInfo.setChecked(true);
									userInfo.setPhoneNumber(phoneNumber);
									userInfo.save(getDBHelper());
									finish();
									StatService.onEvent(getActivity(), "CHECK", "CHECK_TRADE");
								} else {
									// Any other body is reported through mHandler as what 3 with a
									// fixed failure text rather than being shown here.
									Message m = new Message();
									m.what = 3;
									m.obj = "用户验证失败！";
									mHandler.sendMessage(m);
								}
							}

							@Override
							public void onRequestFailure(String msg) {
								super.onRequestFailure(msg);
								Message m = new Message();
								m.what = 3;
								m.obj = msg;
								mHandler.sendMessage(m);
							}

						});
					}
				}

			});
		}
		mEdtMobile		= (EditText) findViewById(R.id.checkpage_edt_mobile);
		if (mEdtMobile != null) {
			mEdtMobile.setOnTouchListener(new View.OnTouchListener() {

				// Returning true consumes the touch so the field's own touch handling does not
				// run; the number keyboard is shown instead, and KeyboardUtils is created if it is
				// not yet set.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mKeyboardUtils == null) {
						mKeyboardUtils = new KeyboardUtils(getActivity()
								, (KeyboardView) findViewById(R.id.startpage_keyboardview));
					}
					mKeyboardUtils.showKeyboard(mEdtMobile, R.xml.keyboard_number);
					return true;
				}

			});
		}
		mEdtAuthCode	= (EditText) findViewById(R.id.checkpage_edt_authcode);
		if (mEdtAuthCode != null) {
			mEdtAuthCode.setOnTouchListener(new View.OnTouchListener() {

				// Same as the mobile field, but the keyboard targets the code field.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (mKeyboardUtils == null) {
						mKeyboardUtils = new KeyboardUtils(getActivity()
								, (KeyboardView) findViewById(R.id.startpage_keyboardview));
					}
					mKeyboardUtils.showKeyboard(mEdtAuthCode, R.xml.keyboard_number);
					return true;
				}

			});
		}

		// 获取上次的验证码手机号码
		mTvQueryAuthCode = (TextView) findViewById(R.id.checkpage_tv_queryauthcode);
		final UserInfo userInfo = DataModule.getInstance().getUserInfo();
		// Loads stored user data so the last request time and number are available for resuming
		// the countdown.
		userInfo.load(getDBHelper());
		final String lastAuthCodeTime = userInfo.getLastAuthCodeTime();
		if (StringUtils.isNotBlank(lastAuthCodeTime)) {
			final long curr = Long.parseLong(DateUtils.getCurrentTime());
			final long last = Long.parseLong(lastAuthCodeTime);
			// 减时
			long temp = curr - last;
			// Example: a difference of 20000 gives gap 20, so mCount becomes 40 and the first tick
			// of mTask shows 39.
			long gap = temp / 1000L;

			if (gap < TIME_WAITING) {
				// Within the wait, the last requested number is restored and the button stays
				// disabled while mTask continues from the remaining count; removeCallbacks first
				// keeps two tick chains from being queued.
				mEdtMobile.setText(userInfo.getLastPhoneNo());
				// 如果有效，则从中取出倒计时记录，开始执行
				mCount = (int) (TIME_WAITING - gap);
				mTvQueryAuthCode.setEnabled(false);
				mHandler.removeCallbacks(mTask);
				mHandler.post(mTask);
			}
		}

		if (mTvQueryAuthCode != null) {
			mTvQueryAuthCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final String phoneNumber = mEdtMobile.getText().toString();
					// Same length rule as the check button; only a passing number triggers a code
					// request.
					if (phoneNumber.length() != 11) {
						showTip("手机号码不正确，请确认后重新输入！");
					} else {
						queryAuthCode();
					}
				}

			});
		}

		// Created here so the number keyboard is already up on the mobile field when the page
		// opens; the touch listeners reuse this instance.
		mKeyboardUtils = new KeyboardUtils(getActivity()
				, (KeyboardView) findViewById(R.id.startpage_keyboardview));
		mKeyboardUtils.showKeyboard(mEdtMobile, R.xml.keyboard_number);

		bindBar(R.id.mainpage_titlebar);
	}

	private Runnable mTask = new Runnable() {

		// Each tick decrements first, then either ends the run when the count drops below 0
		// (re-enable, restore the label, reset to TIME_WAITING) or shows the count and reposts
		// itself after TIME_INTERVAL. Starting from 60, ticks show 59 through 0 and the 61st run
		// ends it.
		@Override
		public void run() {
			mCount --;
			if (mCount < 0) {
				// 如果倒计数执行完毕，清除数据
				mHandler.removeCallbacks(this);
				mTvQueryAuthCode.setEnabled(true);
				mTvQueryAuthCode.setText(mText);
				mCount = TIME_WAITING;
			} else {
				mTvQueryAuthCode.setText(mText + "(" + mCount + ")");
				mHandler.postDelayed(mTask, TIME_INTERVAL);
			}
		}

	};

	/**
	 * Starts the countdown before sending, so the button is locked whether or not the request
	 * succeeds; removeCallbacks avoids a second tick chain if one is already running.
	 */
	private void queryAuthCode() {
		mTvQueryAuthCode.setEnabled(false);
		mHandler.removeCallbacks(mTask);
		mHandler.post(mTask);
		String phoneNumber = mEdtMobile.getText().toString();
		String platform = "Android";
		HttpModel param = new HttpModel(DataModule.HTTP_CHECK_LOGIN);

		HttpModelParams params = new HttpModelParams();
		params.addParam("SID", phoneNumber + "," + platform);
		param.setRequestParams(params);
		getHttpClient().requestTextData(param, new HttpTextResponseHandler() {

			@Override
			public void onRequestSuccess(String response) {
				super.onRequestSuccess(response);
				// 如果发送验证码成功，则保存，取验证码的时间
				final UserInfo userInfo = DataModule.getInstance().getUserInfo();
				// The saved time is what initPage later subtracts from the current time to resume
				// the countdown; the number is read from the field again when the reply arrives.
				userInfo.setLastAuthCodeTime(DateUtils.getCurrentTime());
				userInfo.setLastPhoneNo(mEdtMobile.getText().toString());
				userInfo.save(getDBHelper());

			}

			@Override
			public void onRequestFailure(String msg) {
				super.onRequestFailure(msg);
				// Failure is reported via mHandler as what 3; the countdown already started keeps
				// running.
				Message m = new Message();
				m.what = 3;
				m.obj = msg;
				mHandler.sendMessage(m);
			}

		});
	}

	@Override
	protected void initData() {
	}

	/**
	 * Item id 0 is the back image added in onCreatePageBarMenu.
	 */
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		if (menuitem.getItemId() == 0) {
			// 返回按钮事件
			finish();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		// Item ids tie to onPageBarMenuItemSelected: 0 is the left back button, 1 the centered
		// title.
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		BarMenuTextItem titleItem = new BarMenuTextItem(1, "用户验证");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);

		return true;
	}

}
