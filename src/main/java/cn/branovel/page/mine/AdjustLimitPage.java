/*
 * Shows the customer's name, current limit and a second limit value from the server, and lets the
 * user ask for the limit to be adjusted. Each resume calls toLoadData, which posts type "0" to the
 * 100008 endpoint. Status "1" fills the fields, while "-99" opens LoginPage with request code 904.
 * Tapping adjust asks for confirmation only once both limits are non-blank, and then toAdjustLimit
 * posts type "1"; a "-99" there uses request code 903. onPageResult resumes the matching step when
 * the result code is 1000. Both requests show and hide one shared progress dialog through
 * mHandler.
 */
package cn.branovel.page.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.DeviceUtil;
import cn.branovel.dialog.ConfirmDialog;
import cn.branovel.page.LoginPage;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.StringUtils;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.network.HttpTextResponseHandler;
import com.gallenia.libs.network.model.HttpModel;
import com.gallenia.libs.network.model.HttpModelParams;
import com.gallenia.libs.page.PageIntent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @类名      AdjustLimitPage
 * @描述      调整额度页面
 */
public class AdjustLimitPage extends PageImpl {

	private static final String TAG = "AdjustLimitPage";
	/**
	 * Created lazily on first showProgress and then reused for every later request.
	 */
	private ProgressDialog mProgressDialog = null; // 圆圈进度对话框

	private TextView nameTxt;
	private TextView curLimitTxt;
	private TextView reLimitTxt;
	private TextView adjustLimitTxt;

	/**
	 * These hold the last values the server returned; they stay null until a load succeeds, so the
	 * adjust tap and the post-login path do nothing before then.
	 */
	private String curLimit;
	private String reLimit;
	private String name;

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_adjustlimitpage);

        this.nameTxt = (TextView) this.findViewById(R.id.txt_name);
        this.curLimitTxt = (TextView) this.findViewById(R.id.txt_cur_limit);
        this.reLimitTxt = (TextView) this.findViewById(R.id.txt_re_limit);
        adjustLimitTxt = (TextView) this.findViewById(R.id.txt_adjust_limit);

        adjustLimitTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The confirmation text quotes both amounts, e.g. current 5000 and new 8000 gives
				// "current limit is 5000 yuan, adjust to 8000 yuan?".
				if (StringUtils.isNotBlank(reLimit)
						&& StringUtils.isNotBlank(curLimit)) {
					ConfirmDialog dialog = new ConfirmDialog();
					dialog.setTitle("温馨提示");
					dialog.setMessage("当前额度为：" + curLimit + "元，确定调整为："
                            + reLimit + "元吗？");
					dialog.setOnOkListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toAdjustLimit();
						}
					});
					(dialog).show(getFragmentManager());
				}
			}
		});

		// 标题栏
		this.bindBar(R.id.mainpage_titlebar);
	}

	/**
	 * 调整额度
	 */
	private void toAdjustLimit() {
		// Uses the same endpoint and parameters as toLoadData, except that type is "1" instead of
		// "0".
		HttpModel param = new HttpModel(DataModule.HTTP_JR + "100008.ha");
		HttpModelParams params = new HttpModelParams();
		params.addParam("type", "1");
		params.addParam("imei", DeviceUtil.getIMSI(getActivity()));
		param.setRequestParams(params);
		param.setMethod(1);
		// The handler callbacks bracket the request: onRequestStart shows the progress dialog and
		// onRequestFinish hides it.
		getHttpClient().requestTextData(param, new HttpTextResponseHandler() {

			@Override
			public void onRequestStart(int requestCount) {
				super.onRequestStart(requestCount);
				showProgress();
			}

			@Override
			public void onRequestFinish(int requestCount) {
				super.onRequestFinish(requestCount);
				dismissProgress();
			}

			@Override
			public void onRequestSuccess(String content) {
				super.onRequestSuccess(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					Log.e("result", content.toString());
					// getString throws JSONException when "status" is absent, which the catch
					// reports as a load failure; optString turns missing limits into "".
					if ("1".equals(jsonObject.getString("status"))) {
						curLimit = jsonObject.optString("dqed", "");
						reLimit = jsonObject.optString("gxed", "");

						// After an adjustment the server's new amounts replace the displayed ones;
						// the name is not refreshed here.
						curLimitTxt.setText(curLimit);
						reLimitTxt.setText(reLimit);

						Toast.makeText(AdjustLimitPage.this.getActivity(),
								"更新成功！", Toast.LENGTH_SHORT).show();
					} else if ("-99".equals(jsonObject.getString("status"))) {
						PageIntent intent = new PageIntent(
								AdjustLimitPage.this, LoginPage.class);
						// Request code 903 makes onPageResult reopen the confirmation after a
						// successful login instead of retrying silently.
						startPageForResult(R.id.mainpage_content, intent, 903);
					} else {
						// Any other status shows the server's "msg"; if that key is missing,
						// getString throws and the catch shows the generic failure toast.
						Toast.makeText(AdjustLimitPage.this.getActivity(),
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					Log.e(TAG, e.toString());
					Toast.makeText(AdjustLimitPage.this.getActivity(),
							"获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onRequestFailure(String msg) {

				// Network failure only shows a toast; the fields keep their previous values.
				super.onRequestFailure(msg);
				Toast.makeText(AdjustLimitPage.this.getActivity(), "网络连接错误！",
						Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * 显示等待框
	 */
	@Override
	public void showProgress() {
		// Posting to mHandler keeps the dialog work on that handler's thread, whichever thread
		// invokes the request callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// ProgressDialog.show both creates and displays the dialog, so the isShowing check
				// matters only on later reuse.
				if (mProgressDialog == null) {
					mProgressDialog = ProgressDialog.show(
							AdjustLimitPage.this.getActivity(), null,
							"正在请求数据中......", true);
				}
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
		});
	}

	/**
	 * 取消等待框
	 */
	@Override
	public void dismissProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// dismiss keeps the instance so the next showProgress can reopen it; the null
				// check covers a finish arriving before any start.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		// Data is fetched again on every resume, so the shown limits never come from an earlier
		// visit.
		this.toLoadData();
	}

	public void toLoadData() {

		HttpModel param = new HttpModel(DataModule.HTTP_JR + "100008.ha");
		HttpModelParams params = new HttpModelParams();
		// Type "0" only queries the limits; toAdjustLimit sends type "1" to apply the change.
		params.addParam("type", "0");
		params.addParam("imei", DeviceUtil.getIMSI(this.getActivity()));
		param.setRequestParams(params);
		param.setMethod(1);

		getHttpClient().requestTextData(param, new HttpTextResponseHandler() {

			@Override
			public void onRequestStart(int requestCount) {
				super.onRequestStart(requestCount);
				showProgress();
			}

			@Override
			public void onRequestFinish(int requestCount) {
				super.onRequestFinish(requestCount);
				dismissProgress();
			}

			@Override
			public void onRequestSuccess(String content) {
				super.onRequestSuccess(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					Log.e("result", content.toString());
					if ("1".equals(jsonObject.getString("status"))) {
						// Only the load response carries the customer name ("khxm"); missing keys
						// become empty strings.
						name = jsonObject.optString("khxm", "");
						curLimit = jsonObject.optString("dqed", "");
						reLimit = jsonObject.optString("gxed", "");

						nameTxt.setText(name);
						curLimitTxt.setText(curLimit);
						reLimitTxt.setText(reLimit);

					} else if ("-99".equals(jsonObject.getString("status"))) {
						PageIntent intent = new PageIntent(
								AdjustLimitPage.this, LoginPage.class);
						// Request code 904 tells onPageResult to retry the load after login.
						startPageForResult(R.id.mainpage_content, intent, 904);
					} else {
						Toast.makeText(AdjustLimitPage.this.getActivity(),
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
					Log.e(TAG, e.toString());
					Toast.makeText(AdjustLimitPage.this.getActivity(),
							"获取数据失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onRequestFailure(String msg) {

				super.onRequestFailure(msg);
				Toast.makeText(AdjustLimitPage.this.getActivity(), "网络连接错误！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		if (menuitem.getItemId() == 0) {
			// 返回
			finish();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		// 左侧按钮
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		// 标题文本
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "调整额度");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		return true;
	}

	@Override
	protected void onPageResult(int requestCode, int resultCode, Bundle data) {

		super.onPageResult(requestCode, resultCode, data);

		// Any result code other than 1000 is ignored, so cancelling the login leaves the page as
		// it was.
		if (resultCode == 1000) {
			if (903 == requestCode) {
				// This repeats the adjust button's check and dialog, so a login forced during an
				// adjustment returns the user to the same confirmation.
				if (StringUtils.isNotBlank(reLimit)
						&& StringUtils.isNotBlank(curLimit)) {
					ConfirmDialog dialog = new ConfirmDialog();
					dialog.setTitle("温馨提示");
					dialog.setMessage("当前额度为：" + curLimit + "元，确定调整为："
                            + reLimit + "元吗？");
					dialog.setOnOkListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toAdjustLimit();
						}
					});
					(dialog).show(getFragmentManager());
				}
			} else if (904 == requestCode) {
				// Reloads the data that failed with "-99" before the login.
				this.toLoadData();
			}
		}
	}

}
