/*
 * Runs the account-opening step that sets a certificate PIN, waits for the server to issue a
 * certificate, and installs it through ClientForAndroid. initFragment picks the layout from the
 * stored userpwd: while it is still 0Mozilla the user sets a PIN; after that, restViewArea starts
 * a 10-second countdown (waitInstaller) that ends by opening CertVerifyDialogFragment or by
 * querying status. Query replies cache the status in _query_cert_data and in WSKHData. The
 * dialog's confirm runs onCertVerifyPwdClicked, whose checkCertStatus either posts run() to build
 * a CSR, download the certificate and import it, or re-applies, after which handler2 queries again
 * 10 seconds later. The isgotonext intent extra (default true) chooses phone-number requests over
 * identity-based ones built from kbdinfo or jbzl.
 */
package com.account.opener.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.account.opener.app.BaseAccountActivity;
import com.account.opener.app.R;
import com.account.opener.data.WSKHData;
import com.account.opener.data.WSKHDownloadCert;
import com.account.opener.data.WSKHOpenStatus;
import com.account.opener.data.WSKHQueryCertStatus;
import com.account.opener.data.WSKHResponse;
import com.account.opener.data.WSKHResponseProxy;
import com.account.opener.net.OpenerDataHandler;
import com.galvizo.data.LogoUtils;
import com.galvizo.data.UrlConstant;
import com.pelvirex.android.dialogs.BaseDialogFragment;
import com.pelvirex.android.dialogs.ISimpleDialogListener;
import com.pelvirex.android.dialogs.SimpleDialogFragment;
import com.obrenor.raapi.implement.ClientForAndroid;
import com.loopj.android.http.RequestParams;

/**
 * Implements Runnable so downloadCert can post this fragment's own run(), which generates the CSR
 * and then posts the download request.
 */
public class CertInstallerFragment extends BaseFragment implements Runnable {
	private static final String TAG = "[CertInstallerFragment]";

	// 流程步骤名称
	private static final String STEP_NAME = "szzs";

	// 证书验证密码界面 view
	private EditText cert_verify_pwd;

	// 最大查询次数，同时也是等待的秒数
	private static final int REQUEST_MAX_TIME = 10;

	/**
	 * Shared callback for both the phone-number status query and the identity-based check request.
	 * Any certJson in the reply is cached through resetCertStatus before success is judged, so a
	 * later checkCertStatus sees it even when the reply reports failure.
	 */
	OpenerDataHandler _query_cert_handler = new OpenerDataHandler() {
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogoUtils.error("[CerFragment]", "_query_cert_handler : received");
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			String certJson = response.getStringValue("certJson");
			LogoUtils.error("[CerFragment]", "_query_cert_handler : certJson "
					+ (TextUtils.isEmpty(certJson) ? "empty" : "present"));
			// Only a non-empty certJson replaces the cached status; otherwise the previous
			// _query_cert_data stays in place.
			if (!TextUtils.isEmpty(certJson)) {
				resetCertStatus(certJson);
			}
			// status defaults to 0 when the key is absent, so only an explicit -4 from the server
			// reaches the branch that offers to clear the user's data.
			int status = 0;
			if (response.hasKey("status")) {
				status = response.getIntValue("status");
			}
			// On success the PIN dialog opens; its confirm button leads to onCertVerifyPwdClicked
			// and then checkCertStatus, which now works from the status cached just above.
			if (response.isSuccess()) {
				CertVerifyDialogFragment dlgFragment = new CertVerifyDialogFragment();
				dlgFragment.setTargetFragment(CertInstallerFragment.this, 0);
				dlgFragment.show(getBaseActivity().getSupportFragmentManager(),
						"certverify");
				showToastMessage(response.getNote());
			} else {
				// For -4, both the dialog's confirm button and cancelling it call clearUserData,
				// which asks the server to remove the data and, if that succeeds, returns to the
				// login page.
				if (status == -4) {
					String message = response.getNote();
					VerifyXYFragment fragment = new VerifyXYFragment("温馨提示",
							message, "确定", null) {
						@Override
						public void onCancel(DialogInterface dialog) {
							super.onCancel(dialog);
							if (dialog != null) {
								dialog.dismiss();
							}
							clearUserData();
						}
					};
					fragment.setCancelable(true);
					fragment.show(getBaseActivity().getSupportFragmentManager(),
							"", new ISimpleDialogListener() {
								@Override
								public void onPositiveButtonClicked(
										int requestCode) {
									clearUserData();
								}

								@Override
								public void onNegativeButtonClicked(
										int requestCode) {
								}
							});
				} else {
					showToastMessage(response.getNote());
				}
			}
		}
	};

	// 下载证书 请求
	OpenerDataHandler _download_cert_handler = new OpenerDataHandler() {

		@Override
		public void onSuccess(String content) {
			// The parsed reply is stored in WSKHData whether or not it reports success.
			super.onSuccess(content);
			LogoUtils.error("[CerFragment]", "_download_cert_handler : " + content);
			_download_cert_data = new WSKHDownloadCert(content);
			WSKHResponseProxy.fillResponseData(content, _download_cert_data);

			WSKHData _data = getWSKHData();
			_data.setDownloadCert(_download_cert_data);

			// On success the PIN from getUserCertPwd is verified (the result is only logged), the
			// returned certificate data from getZSSJ is imported under the device model name, and
			// the flow advances.
			if (_download_cert_data.isSuccess()) {
				ClientForAndroid cfa = getClientForAndroid();
				LogoUtils.error(TAG,
						"验证pin_download_cert："
								+ cfa.VerifyUserPIN("", getBaseActivity()
										.getUserCertPwd(), 0));
				cfa.ImportCert(Build.MODEL,
						_download_cert_data.getZSSJ());

				getBaseActivity().gotoNextPage();
			} else {
				// On failure both cached status copies are dropped, so the next checkCertStatus
				// starts again with a fresh query instead of reusing the old status.
				showMessage(_download_cert_data.getNote());
				_query_cert_data = null;
				_data.setCertStatus(null);
			}
		}
	};

	// 重新申请证书 请求
	OpenerDataHandler _renew_cert_handler = new OpenerDataHandler() {

		@Override
		public void onSuccess(String content) {
			// A successful re-application does not carry the certificate. Message 17 is queued on
			// handler2 to query again after 10 seconds, and request 1 is registered with
			// requestObserver until handler2 removes it.
			super.onSuccess(content);
			LogoUtils.error("[CerFragment]", "_renew_cert_handler result : received");
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			if (response.isSuccess()) {
				Message msg = new Message();
				msg.what = 17;
				handler2.sendMessageDelayed(msg, 10 * 1000);
				requestObserver.addRequest(1);
			} else {
				// Even on failure, a certJson in the reply refreshes the cached status before the
				// note is shown.
				if (response.hasKey("certJson")) {
					String certJson = response.getStringValue("certJson");
					resetCertStatus(certJson);
				}
				showMessage(response.getNote());
			}
		}
	};

	/**
	 * 证书申请成功后延迟 10 秒，再查询证书状态
	 */
	Handler handler2 = new Handler() {
		// Runs only for message 17. If the fragment is detached, the pending request 1 is released
		// and no query is sent.
		public void handleMessage(Message msg) {
			if (msg.what == 17) {
				if (getActivity() == null) {
					requestObserver.removeRequest(1);
					return;
				}
				Intent intent = getActivity().getIntent();
				// With isgotonext true this is the phone-number query, capped by _query_cert_time.
				// Otherwise the identity check uses the kbdinfo extra when present and falls back
				// to the jbzl values read in onCreate.
				if (intent.getBooleanExtra("isgotonext", true)) {
					queryCertRequestStatus();
				} else {
					WSKHData _data = getWSKHData();
					String bfjg = _data.getKHLX() + "";
					String _open_status_value = intent
							.getStringExtra("kbdinfo");
					RequestParams params = new RequestParams();
					if (_open_status_value != null) {
						WSKHOpenStatus _open_status = new WSKHOpenStatus(
								_open_status_value);
						WSKHResponseProxy.fillResponseData(
								_open_status_value, _open_status);

						params.put("bfjg", bfjg);
						params.put("zjlb", _open_status.zjlb);
						params.put("zjbh", _open_status.zjbh);
						params.put("khxm", _open_status.khxm);
						requestData(UrlConstant.getCheckDnCertUrl(),
								params, _query_cert_handler);
					} else {
						params.put("bfjg", bfjg);
						params.put("zjlb", _mzjlb);
						params.put("zjbh", _mzjbh);
						params.put("khxm", _mkhxm);
						requestData(UrlConstant.getCheckDnCertUrl(),
								params, _query_cert_handler);
					}
				}
				// Reached on both branches, so the request registered by _renew_cert_handler is
				// released once the follow-up query has been sent.
				requestObserver.removeRequest(1);
			}
		};
	};

	// 查询证书次数
	private int _query_cert_time = 0;

	// 是否可以下载证书
	private boolean _can_download = false;

	// 证书申请类
	private WSKHDownloadCert _download_cert_data;

	// 生成的证书请求（CSR）
	private String PKCS;

	// 计时
	private TextView time_txt;

	// 获取证书的异步接口
	private Handler handler = new Handler();

	// UI 层，输入 输入密码，第一次的界面 存在的
	// 设置数字证书密码（EditText）
	private EditText _pwd_edt = null;
	// 确认密码
	private EditText _submit_pwd_edt = null;
	// 等待时间，10 秒
	private int _wait_time = REQUEST_MAX_TIME;
	// 是否已保存密码
	private boolean _is_save_pwd = false;
	// 证书状态查询结果
	private WSKHQueryCertStatus _query_cert_data;
	// 保存密码 父层 view
	private ViewGroup _save_pwd_area;

	// 设置密码、下载证书 布局文字，下载证书
	private TextView _download_install_btn;
	/**
	 * Heading text that restViewArea switches between the set-password prompt and the waiting
	 * message.
	 */
	private TextView _cert_installer_top_des;

	// 从 jbzl 中获取的证件编号、姓名、证件类别
	private String _mzjbh;
	/**
	 * Filled in onCreate from jbzl; these stay null when jbzl is unavailable or lacks the key.
	 */
	private String _mkhxm;
	private String _mzjlb;

	/**
	 * Saves the step only in the normal flow (isgotonext defaults to true), then loads the
	 * identity fields used by the check and reload requests.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保存当前 步骤
		Intent l_intent = getActivity().getIntent();
		boolean isnext = l_intent.getBooleanExtra("isgotonext", true);
		if (isnext) {
			saveCurrStepInfo(STEP_NAME);
		}

		WSKHData _data = getWSKHData();
		WSKHResponse l_jbzl = _data.getUserJbzl();
		// When WSKHData holds no jbzl, the code falls back to the jbzl embedded in the login
		// result's stepData JSON; if stepData is missing, l_jbzl stays null and all three fields
		// stay null.
		if (l_jbzl == null) {
			if (_data.getLoginResult() != null
					&& _data.getLoginResult().getUserLoginInfo() != null) {
				String valueTemp = _data.getLoginResult().getUserLoginInfo()
						.getStringValue("stepData");
				if (valueTemp != null) {
					WSKHResponse stepData = new WSKHResponse(valueTemp);
					WSKHResponseProxy.fillResponseData(valueTemp, stepData);

					String jbzlString = stepData.getStringValue("jbzl");
					l_jbzl = new WSKHResponse(jbzlString);
					WSKHResponseProxy.fillResponseData(jbzlString, l_jbzl);

				}
			}
		}

		if (l_jbzl != null) {
			if (l_jbzl.hasKey("ZJBH")) {// 户籍或身份证编号
				_mzjbh = l_jbzl.getStringValue("ZJBH");
			}
			if (l_jbzl.hasKey("KHXM")) {// 姓名
				_mkhxm = l_jbzl.getStringValue("KHXM");
			}
			if (l_jbzl.hasKey("ZJLB")) {// 证件类别
				_mzjlb = l_jbzl.getStringValue("ZJLB");
			}
		}
	}

	@Override
	public int inflateViewGroupId() {
		return R.layout.fragment_cert_installer;
	}

	/**
	 * 初始化界面，根据 sp 文件中是否已设置证书密码显示不同的 UI
	 */
	@Override
	public void initFragment() {
		// The layout depends on whether the stored userpwd is still the literal 0Mozilla, which
		// this class treats as meaning no certificate password has been set.
		ViewGroup _root = getRootViewGroup();
		time_txt = (TextView) _root.findViewById(R.id.txt_time);
		time_txt.setTextSize(sp2px(getActivity(), 90));
		time_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap restarts the countdown only when it is idle. During a countdown _wait_time
				// is below REQUEST_MAX_TIME, so taps are ignored.
				if (_wait_time == REQUEST_MAX_TIME)
					waitInstaller();
			}
		});

		this._cert_installer_top_des = (TextView) _root
				.findViewById(R.id.cert_installer_top_des);
		this._download_install_btn = (TextView) _root
				.findViewById(R.id.btn_download_install);
		
		// 初始化 布局位置
		restViewArea();

		this._download_install_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button acts only when _wait_time is at REQUEST_MAX_TIME (idle or just reset)
				// or has run down to 0 or below, never in the middle of a countdown.
				if ((_wait_time >= REQUEST_MAX_TIME || _wait_time <= 0)) {
					// 设置 数字证书密码
					if (getBaseActivity().getUserCertPwd().equals("0Mozilla")) {
						// First visit: validate the two password fields, change the PIN from
						// 0Mozilla to the new value, then verify it.
						if (!checkCertPwd()) {
							return;
						} else {
							// 第一次设置密码，修改 PIN 并刷新界面
							String newPwd = getEditText(_pwd_edt);
							ClientForAndroid cfa = getClientForAndroid();
							cfa.ChangeUserPIN("", "0Mozilla", newPwd);
							int code = cfa.VerifyUserPIN("", newPwd, 0);
							LogoUtils.error("=====", "code : " + code);
							// A code of 0 means the new PIN verified. It is saved as userpwd,
							// which makes restViewArea switch to the waiting layout and start the
							// countdown.
							if (code == 0) {
								getBaseActivity().savePreferenValue("userpwd",
										newPwd);
								_is_save_pwd = true;
								_download_install_btn.setText("下载证书");
								restViewArea();
							} else {
								// Fallback when the new PIN did not verify: reset the admin and
								// user PINs to 0Mozilla, verify, change to the new PIN again, and
								// check once more.
								cfa.CSetAdminPIN("", "0Mozilla", 0);
								cfa.CInitUserPIN("0Mozilla", "0Mozilla");
								cfa.VerifyUserPIN("", "0Mozilla", 0);
								cfa.ChangeUserPIN("", "0Mozilla", newPwd);

								int code2 = cfa.VerifyUserPIN("", newPwd, 0);
								if (code2 == 0) {
									getBaseActivity().savePreferenValue(
											"userpwd", newPwd);
									_is_save_pwd = true;
									_download_install_btn.setText("下载证书");
									restViewArea();
								} else {
									showToastMessage("设置密码错误，请重新输入");
								}
							}
							// Every outcome of the first-visit branch returns here, so setting the
							// password never opens the verify dialog in the same click.
							return;
						}
					}
					else if (!_is_save_pwd) {
						showMessage("请保存密码");
						return;
					}else {
						// 调到密码输入界面，去验证密码
						_can_download = true;
						// Once the password is saved, _can_download lets checkCertStatus download
						// when the status is 1, and the dialog collects the PIN.
						CertVerifyDialogFragment dlgFragment = new CertVerifyDialogFragment();
						dlgFragment.setTargetFragment(CertInstallerFragment.this, 0);
						dlgFragment.show(getBaseActivity()
								.getSupportFragmentManager(), "certverify");
					}
				}
			}

		});

		// Uses the same userpwd test as restViewArea, and also marks the password as saved so the
		// button goes straight to the verify dialog.
		_save_pwd_area = (ViewGroup) _root.findViewById(R.id.save_pwd_area);
		if (!getBaseActivity().getPreferenceValue("userpwd").equals("0Mozilla")) {
			_save_pwd_area.setVisibility(View.GONE);
			// 保存密码
			_is_save_pwd = true;
		}

		this._pwd_edt = (EditText) _root
				.findViewById(R.id.edt_input_cert_pwd);
		// The null checks allow a layout without these fields; getEditText then yields an empty
		// string, which checkCertPwd rejects.
		if (_pwd_edt != null) {
			_pwd_edt.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}

		this._submit_pwd_edt = (EditText) _root
				.findViewById(R.id.edt_input_cert_submit_pwd);
		if (_submit_pwd_edt != null) {
			_submit_pwd_edt.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
	}

	/**
	 * 根据不同的数据显示，控制 view 的布局，如果已经设置了 pwd， 则直接显示 其他 文字，不显示 输入密码和确认密码
	 * 
	 */
	private void restViewArea() {
		// Finds the areas through the root view instead of _save_pwd_area, because initFragment
		// calls this before it assigns that field.
		ViewGroup root = getRootViewGroup();
		ViewGroup save_pwd_area = (ViewGroup) root
				.findViewById(R.id.save_pwd_area);
		ViewGroup cert_tip_area = (ViewGroup) root
				.findViewById(R.id.linely_cert_tip_area);
		
		if (!getBaseActivity().getPreferenceValue("userpwd").equals("0Mozilla")) {
			if (save_pwd_area != null) {
				save_pwd_area.setVisibility(View.GONE);
			}
			if (cert_tip_area != null) {
				cert_tip_area.setVisibility(View.VISIBLE);
			}
		} else {
			if (save_pwd_area != null) {
				save_pwd_area.setVisibility(View.VISIBLE);
			}
			if (cert_tip_area != null) {
				cert_tip_area.setVisibility(View.GONE);
			}
		}

		// Once a password exists, the countdown restarts from REQUEST_MAX_TIME. The time_txt check
		// keeps it from running before the timer view is bound.
		if (!getBaseActivity().getPreferenceValue("userpwd").equals("0Mozilla")) {
			if (_cert_installer_top_des != null) {
				_cert_installer_top_des
						.setText("示例机构坐席正在审核您的申请，请耐心等待，客服电话：4000-000-000");
			}
			if (_download_install_btn != null) {
				_download_install_btn.setText("下载并安装");
			}

			if (time_txt != null) {
				_wait_time = REQUEST_MAX_TIME;
				waitInstaller();
			}
		} else {
			if (_cert_installer_top_des != null) {
				_cert_installer_top_des.setText("视频见证已通过，即将申请数字证书，请您先设置数字证书密码：");
			}
			if (_download_install_btn != null) {
				_download_install_btn.setText("设置证书密码");
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 将sp转换为px
	public static int sp2px(Context context, float spValue) {
		// Example: 90 sp at scaledDensity 2.0 gives 90*2.0+0.5 = 180.5, truncated to 180; adding
		// 0.5 makes the cast round to the nearest pixel.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	// 等待立即下载
	private void waitInstaller() {
		// Shows the count, decrements it, and schedules a check one second later that calls this
		// method again while the count is at least 1. Starting from 10, the screen shows 10 down
		// to 1 and the timeout branch runs about 10 seconds after the start.
		time_txt.setTextSize(sp2px(getActivity(), 90));
		time_txt.setBackgroundResource(0);
		time_txt.setText(_wait_time + "");
		time_txt.setTextColor(getResources().getColor(R.color.black));
		_wait_time--;
		handler.postDelayed(new Runnable() {
			public void run() {
				// update TextView here!
				if (getBaseActivity() == null
						|| getBaseActivity().isFinishing()) {
					// If the activity is gone, the countdown stops and returns to idle, so a later
					// tap can start it again.
					_wait_time = REQUEST_MAX_TIME;
					return;
				}
				// Timeout: the counter becomes a 继续等待 button. Tapping it restarts the countdown
				// because _wait_time is back at REQUEST_MAX_TIME.
				if (_wait_time < 1) {
					time_txt.setTextSize(getResources().getDimensionPixelSize(
							R.dimen.d12));
					time_txt.setBackgroundResource(R.drawable.btn_common);
					time_txt.setTextColor(getResources()
							.getColor(R.color.white));
					time_txt.setText("继续等待");
					_wait_time = REQUEST_MAX_TIME;

					WSKHData _data = getWSKHData();
					_query_cert_data = _data.getCertStatus();

					// A status cached in WSKHData opens the PIN dialog directly; without one, the
					// same query choice as in handler2 is made.
					if (_query_cert_data != null) {
						CertVerifyDialogFragment dlgFragment = new CertVerifyDialogFragment();
						dlgFragment.setTargetFragment(CertInstallerFragment.this, 0);
						dlgFragment
								.show(getBaseActivity()
										.getSupportFragmentManager(),
										"certverify");
					} else {
						Intent intent = getActivity().getIntent();
						if (intent.getBooleanExtra("isgotonext", true)) {
							queryCertRequestStatus();
						} else {
							RequestParams params = new RequestParams();
							String bfjg = _data.getKHLX() + "";
							String _open_status_value = intent
									.getStringExtra("kbdinfo");
							if (_open_status_value != null) {
								WSKHOpenStatus _open_status = new WSKHOpenStatus(
										_open_status_value);
								WSKHResponseProxy.fillResponseData(
										_open_status_value, _open_status);
								params.put("bfjg", bfjg);
								params.put("zjlb", _open_status.zjlb);
								params.put("zjbh", _open_status.zjbh);
								params.put("khxm", _open_status.khxm);

								requestData(UrlConstant.getCheckDnCertUrl(),
										params, _query_cert_handler);
							} else {
								params.put("bfjg", bfjg);
								params.put("zjlb", _mzjlb);
								params.put("zjbh", _mzjbh);
								params.put("khxm", _mkhxm);
								requestData(UrlConstant.getCheckDnCertUrl(),
										params, _query_cert_handler);
							}
						}
					}
					time_txt.setEnabled(true);
				} else {
					time_txt.setBackgroundResource(0);
					time_txt.setTextColor(getResources().getColor(R.color.black));
					time_txt.setText(_wait_time + "");
					if (_wait_time >= 1) {
						waitInstaller();
					}
				}

			}

		}, 1000);
	}

	@Override
	public String getTitleName() {
		Resources l_res = getResources();
		return l_res != null ? l_res
				.getString(R.string.fragment_cert_installer_name) : l_res
				.getString(R.string.app_name);
	}

	/**
	 * CertVerifyDialogFragment 证书输入密码框
	 */
	public static class CertVerifyDialogFragment extends SimpleDialogFragment {

		/**
		 * Builds the PIN dialog and stores its EditText in the target fragment's cert_verify_pwd,
		 * where onCertVerifyPwdClicked reads it. The target set before show must be a
		 * CertInstallerFragment.
		 */
		@Override
		public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
			// The step's fragment, set as target when shown, and found again after a restore.
			final CertInstallerFragment owner = (CertInstallerFragment) getTargetFragment();
			ViewGroup ll = (ViewGroup) LayoutInflater.from(getActivity())
					.inflate(R.layout.dlg_cert_pwd, null);
			owner.cert_verify_pwd = (EditText) ll
					.findViewById(R.id.edt_cert_verify_pwd);
			owner.cert_verify_pwd
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());

			builder.setTitle("请输入证书密码");
			builder.setView(ll);
			builder.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					owner.onCertVerifyPwdClicked(v);
					// Dismisses after handling, whatever the outcome, so after a wrong PIN the
					// dialog has to be opened again from the button or the countdown.
					CertVerifyDialogFragment.this.dismiss();
				}
			});
			return builder;
		}

	}

	// 验证数字证书
	private void onCertVerifyPwdClicked(View v) {
		// Setting _can_download here means that a status of 1 leads to a download inside
		// checkCertStatus.
		_can_download = true;
		ClientForAndroid cfa = getClientForAndroid();
		String pwd = getEditText(cert_verify_pwd);
		if (TextUtils.isEmpty(pwd)) {
			showMessage("输入的密码不正确，请重新输入");
			return;
		} else {
			// Passes only when the client accepts the PIN and the PIN also equals the password
			// returned by getUserCertPwd.
			int result = cfa.VerifyUserPIN("", pwd, 0);
			if (result == 0) {
				if (pwd.equals(getBaseActivity().getUserCertPwd())){
					// checkCertStatus returns true only for status 2 with the certificate already
					// installed locally; its other outcomes send a request whose handler carries
					// the flow on.
					if (checkCertStatus()) {
						Intent intent = getActivity().getIntent();
						if (intent.getBooleanExtra("isgotonext", true)) {
							getBaseActivity().gotoNextPage();
						}else{
							getActivity().finish();
						}
					}
					return;
				}else{
					showMessage("输入的密码不正确，请重新输入");
					return;
				}
				
			}
			showMessage("输入的密码不正确，请重新输入");
			return;
		}
	}

	/**
	 * 证书状态（certJson）更新到本页和开户数据
	 */
	private void resetCertStatus(String certJson) {
		// The fragment field and WSKHData end up pointing to the same status object; the download
		// failure path clears both.
		_query_cert_data = new WSKHQueryCertStatus(certJson);
		WSKHResponseProxy.fillResponseData(certJson, _query_cert_data);
		getWSKHData().setCertStatus(_query_cert_data);
	}

	/**
	 * 根据证书状态查询、下载或重新申请证书，本地已有该证书时返回 true
	 */
	private boolean checkCertStatus() {
		// The tests run in order. With no status it queries. Status 1 with _can_download, or BFJG
		// "2", downloads; KHLX 2 downloads. Status 2 returns true if the SN is installed locally,
		// otherwise it re-applies. Any other status that is not 1 re-applies. Status 1 without
		// _can_download does nothing and returns false.
		boolean result = false;
		WSKHData _data = getWSKHData();
		if (_query_cert_data == null) {
			_query_cert_data = _data.getCertStatus();
		}
		if (_query_cert_data == null) {
			Intent intent = getActivity().getIntent();
			if (intent.getBooleanExtra("isgotonext", true)) {
				queryCertRequestStatus();
			} else {
				// 第一次进入 需要验证 数字证书的请求参数
				String bfjg = _data.getKHLX() + "";
				String _open_status_value = intent
						.getStringExtra("kbdinfo");
				RequestParams params = new RequestParams();
				if (_open_status_value != null) {
					WSKHOpenStatus _open_status = new WSKHOpenStatus(
							_open_status_value);
					WSKHResponseProxy.fillResponseData(_open_status_value,
							_open_status);
					params.put("bfjg", bfjg);
					params.put("zjlb", _open_status.zjlb);
					params.put("zjbh", _open_status.zjbh);
					params.put("khxm", _open_status.khxm);

					requestData(UrlConstant.getCheckDnCertUrl(), params,
							_query_cert_handler);
				} else {
					params.put("bfjg", bfjg);
					params.put("zjlb", _mzjlb);
					params.put("zjbh", _mzjbh);
					params.put("khxm", _mkhxm);
					requestData(UrlConstant.getCheckDnCertUrl(), params,
							_query_cert_handler);
				}
			}
			// Clears the query counter only after it has gone past REQUEST_MAX_TIME, which allows
			// phone-number queries again.
			resetRequestTime();
		} else if ((_query_cert_data.getSTATUS() == 1 && _can_download)
				|| (_query_cert_data.getBFJG() != null && _query_cert_data
						.getBFJG().equals("2"))) {
			downloadCert();
		} else if (_data.getKHLX() == 2) {
			downloadCert();
		} else if (_query_cert_data.getSTATUS() == 2) {
			// For status 2 the serial number is looked up in the local store; a match returns true
			// and sends no request.
			String SN = _query_cert_data.getSN();
			if (!isInLocalCert(SN)) {
				Intent intent = getActivity().getIntent();
				if (intent.getBooleanExtra("isgotonext", true)) {
					renewCert();
				} else {
					// When isgotonext is false, the reload request adds yyb and sj to the identity
					// fields from kbdinfo, or from jbzl when that extra is absent. The branch
					// below builds the same request.
					String phoneNum = _data.getPhoneNum();
					RequestParams params = new RequestParams();
					String _open_status_value = intent
							.getStringExtra("kbdinfo");
					if (_open_status_value != null) {
						WSKHOpenStatus _open_status = new WSKHOpenStatus(
								_open_status_value);
						WSKHResponseProxy.fillResponseData(
								_open_status_value, _open_status);

						params.put("yyb", _data.getYYBID());
						params.put("sj", phoneNum);
						params.put("zjlb", _open_status.zjlb);
						params.put("zjbh", _open_status.zjbh);
						params.put("khxm", _open_status.khxm);
						requestData(UrlConstant.getReloadCertUrl(),
								params, _renew_cert_handler);
					} else {
						params.put("yyb", _data.getYYBID());
						params.put("sj", phoneNum);
						params.put("zjlb", _mzjlb);
						params.put("zjbh", _mzjbh);
						params.put("khxm", _mkhxm);
						requestData(UrlConstant.getReloadCertUrl(),
								params, _renew_cert_handler);
					}
				}
			} else {
				result = true;
			}
		} else if (_query_cert_data.getSTATUS() != 1) {
			Intent intent = getActivity().getIntent();
			if (intent.getBooleanExtra("isgotonext", true)) {
				renewCert();
			} else {
				String phoneNum = _data.getPhoneNum();
				RequestParams params = new RequestParams();
				String _open_status_value = intent
						.getStringExtra("kbdinfo");
				if (_open_status_value != null) {
					WSKHOpenStatus _open_status = new WSKHOpenStatus(
							_open_status_value);
					WSKHResponseProxy.fillResponseData(
							_open_status_value, _open_status);

					params.put("yyb", _data.getYYBID());
					params.put("sj", phoneNum);
					params.put("zjlb", _open_status.zjlb);
					params.put("zjbh", _open_status.zjbh);
					params.put("khxm", _open_status.khxm);
					requestData(UrlConstant.getReloadCertUrl(),
							params, _renew_cert_handler);
				} else {
					params.put("yyb", _data.getYYBID());
					params.put("sj", phoneNum);
					params.put("zjlb", _mzjlb);
					params.put("zjbh", _mzjbh);
					params.put("khxm", _mkhxm);
					requestData(UrlConstant.getReloadCertUrl(),
							params, _renew_cert_handler);
				}
			}
		}
		return result;
	}

	// 校验设置的证书密码和确认密码
	private boolean checkCertPwd() {
		// Checks only while the stored password is still 0Mozilla and returns true otherwise. The
		// empty-field checks come first, so two empty fields report the first message.
		if (getBaseActivity().getUserCertPwd().equals("0Mozilla")) {
			String pwd = getEditText(_pwd_edt);
			String submit = getEditText(_submit_pwd_edt);
			if (TextUtils.isEmpty(pwd)) {
				showMessage("数字证书密码为空，请重新设置");
				return false;
			}
			if (TextUtils.isEmpty(submit)) {
				showMessage("数字证书确认密码为空，请重新设置");
				return false;
			}
			if (pwd != null && !pwd.equals(submit)) {
				showMessage("数字证书密码和确认密码不一致，请重新设置");
				return false;
			}
		}
		return true;
	}

	private void resetRequestTime() {
		// Example: after the 11th call to queryCertRequestStatus the counter is 11, which is over
		// 10, so it is set back to 0.
		if (_query_cert_time > REQUEST_MAX_TIME) {
			_query_cert_time = 0;
		}
	}

	/**
	 * 客户端本地是否有该证书
	 */
	private boolean isInLocalCert(String SN) {
		// Verifies the stored PIN (the result is only logged) before FilterCert searches by serial
		// number; any non-empty result counts as installed.
		ClientForAndroid cfa = getClientForAndroid();
		LogoUtils.error(TAG,
				"验证pin1************："
						+ cfa.VerifyUserPIN("", getBaseActivity()
								.getUserCertPwd(), 0));
		String[] local_cert = cfa.FilterCert("", SN, "", 0, 30);
		return local_cert != null && local_cert.length > 0;
	}

	/**
	 * 根据电话号码查询证书申请状态，最多查询 REQUEST_MAX_TIME 次
	 */
	private void queryCertRequestStatus() {
		// The counter is bumped before the check, so calls 1 to 10 send a request and later calls
		// return silently until resetRequestTime clears the counter.
		_query_cert_time++;
		if (_query_cert_time > REQUEST_MAX_TIME)
			return;
		WSKHData _data = getWSKHData();
		String phoneNum = _data.getPhoneNum();
		String bfjg = _data.getKHLX() + "";
		RequestParams params = prepareQueryCertParams(phoneNum, bfjg);
		requestData(UrlConstant.getQueryCertUrl(), params, _query_cert_handler);
	}

	private RequestParams prepareQueryCertParams(String sj, String bfjg) {
		RequestParams params = new RequestParams();
		params.put("sj", sj);
		params.put("bfjg", bfjg);
		return params;
	}

	@Override
	public void run() {
		if (_query_cert_data != null) {
			ClientForAndroid cfa = getClientForAndroid();
			LogoUtils.error(TAG,
					"验证pinrun************："
							+ cfa.VerifyUserPIN("", getBaseActivity()
									.getUserCertPwd(), 0));

			this.PKCS = cfa.GenCSR(Build.MODEL,
					_query_cert_data.getKHXM(), _query_cert_data.getEMAIL(), "",
					"", 1024, "RSA");

			if (PKCS != null) {
				// CR and LF are stripped because the CSR is placed inside a quoted JSON value,
				// where raw line breaks are not allowed.
				PKCS = PKCS.replace("\r", "").replace("\n", "");
				handler.post(new Runnable() {
					public void run() {
						requestDownLoadCert();
					}

				});
			}
		}
	}

	/**
	 * 用生成的 PKCS 请求下载证书
	 */
	private void requestDownLoadCert() {
		// Builds the single p parameter as JSON from the cached status's LX, CKH and AUTHCODE, the
		// CSR, and KHLX as BFJG. Exceptions are printed and not rethrown.
		try {
			if (PKCS != null) {
				String object = "{\"LX\":\"%s\",\"CKH\":\"%s\",\"AUTHCODE\":\"%s\",\"PKCS\":\"%s\", \"BFJG\":\"%s\"}";
				WSKHData _data = getWSKHData();
				WSKHQueryCertStatus l_status = _query_cert_data;
				RequestParams params = prepareDownloadCertParams(String.format(
						object, l_status.getLX(), l_status.getCKH(),
						l_status.getAUTHCODE(), PKCS, _data.getKHLX() + "")
						.toString());
				requestData(UrlConstant.getDownloadCertUrl(), params,
						_download_cert_handler);
			} else {
				showMessage("下载数字证书参数错误");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void downloadCert() {
		// Posts instead of calling run() directly, so CSR generation happens on a later turn of
		// the handler's looper, after the caller has returned.
		handler.post(new Runnable() {
			public void run() {
				CertInstallerFragment.this.run();
			}

		});
	}

	private RequestParams prepareDownloadCertParams(String p) {
		RequestParams params = new RequestParams();
		params.put("p", p);
		return params;
	}

	/**
	 * 申请证书
	 */
	private void renewCert() {
		// Phone-number counterpart of the identity-based reload request; the same
		// _renew_cert_handler schedules the follow-up query.
		WSKHData _data = getWSKHData();
		String sj = _data.getPhoneNum();
		String bfjg = _data.getKHLX() + "";
		RequestParams params = prepareRenewCertParams(sj, bfjg);
		requestData(UrlConstant.getUpdateCertUrl(), params, _renew_cert_handler);
	}

	private RequestParams prepareRenewCertParams(String sj, String bfjg) {
		RequestParams params = new RequestParams();
		params.put("sj", sj);
		params.put("bfjg", bfjg);
		return params;
	}

	// 获取 edittext 的值
	private String getEditText(EditText edt_text) {
		// Returns "" when the view is missing but null when it has no Editable. Callers test with
		// TextUtils.isEmpty, which treats both as empty, or run after checkCertPwd has passed.
		if (edt_text != null) {
			Editable l_editable = edt_text.getText();
			return l_editable != null ? l_editable.toString() : null;
		}
		return "";
	}

	/**
	 * On success this clears WSKHData, sets the quit result code on the activity and jumps to the
	 * login page; on failure it only shows the note.
	 */
	private OpenerDataHandler _clear_user_info = new OpenerDataHandler() {
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogoUtils.error("[CerFragment]", "_clear_user_info : " + content);
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			if (response.isSuccess()) {
				WSKHData _data = getWSKHData();
				_data.clearData();
				int result = BaseAccountActivity._QUIT_APP_RESULT;
				getBaseActivity().setResult(result);
				getBaseActivity().gotoNextPage("login", true);
			} else {
				showToastMessage(response.getNote());
			}
		}
	};

	/**
	 * Called only from the -4 dialog in _query_cert_handler; the user is identified by phone
	 * number alone.
	 */
	private void clearUserData() {
		WSKHData _data = getWSKHData();
		RequestParams requestParams = new RequestParams();
		requestParams.put("sj", _data.getPhoneNum());
		requestData(UrlConstant.getRemoveDataUrl(), requestParams,
				_clear_user_info);
	}

}
