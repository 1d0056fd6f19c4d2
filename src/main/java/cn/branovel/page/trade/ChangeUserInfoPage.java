/*
 * Shows and edits the logged-in user's contact details. Each resume calls requestUserInfo, which
 * sends trade request 3215 for the main fund account; updateFromTrade then fills the form from the
 * first returned row. Tapping OK validates the fields, asks for confirmation, then posts them over
 * HTTP through doRequestSubmit. That reply is handled inside its own callback, not through
 * updateFromTrade.
 */
package cn.branovel.page.trade;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.DeviceUtil;
import cn.branovel.dialog.ConfirmDialog;
import cn.branovel.http.trade.pkg.ChangeUserInfoPackage;
import cn.branovel.http.trade.pkg.QueryUserInfoPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.LoginPage;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.network.HttpTextResponseHandler;
import com.gallenia.libs.network.model.HttpModel;
import com.gallenia.libs.network.model.HttpModelParams;
import com.gallenia.libs.page.PageIntent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料
 */
public class ChangeUserInfoPage extends PageImpl
{
	private TextView mTvUserName = null;
	private EditText mEdtAddress = null;
	private EditText mEdtEmail = null;
	private EditText mEdtMobile = null;
	private EditText mEdtPhone = null;
	private EditText mEdtFax = null;
	private EditText mEdtPostNo = null;

	private TextView mTvOk = null;

	@Override
	public void initPage()
	{
		setContentView(R.layout.layout_changeuserinfo);

		mTvUserName = (TextView) findViewById(R.id.changeuserinfo_tv_username);
		mEdtAddress = (EditText) findViewById(R.id.changeuserinfo_edt_address);
		mEdtEmail = (EditText) findViewById(R.id.changeuserinfo_edt_email);
		mEdtMobile = (EditText) findViewById(R.id.changeuserinfo_edt_mobile);
		mEdtPhone = (EditText) findViewById(R.id.changeuserinfo_edt_phone);
		mEdtFax = (EditText) findViewById(R.id.changeuserinfo_edt_fax);
		mEdtPostNo = (EditText) findViewById(R.id.changeuserinfo_edt_post_no);

		// The OK handler checks fields in a fixed order and stops at the first failure with a tip.
		// Phone and fax are never checked and may be sent empty.
		mTvOk = (TextView) findViewById(R.id.changeuserinfo_tv_ok);
		if (mTvOk != null)
		{
			mTvOk.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					final String address = mEdtAddress.getText().toString();
					if (address.length() == 0)
					{
						showTip("联系地址不能为空!");
						return;
					}

					final String postNo = mEdtPostNo.getText().toString();
					// Only the length is checked, so any six characters pass. For example "ab12cd"
					// is accepted.
					if (postNo.length() == 0)
					{
						showTip("邮政编码不能为空!");
						return;
					} else if (postNo.length() != 6)
					{
						showTip("邮政编码不正确，请确认后重新输入!");
						return;
					}

					final String mobile = mEdtMobile.getText().toString();
					// As with the postal code, only the length is tested: eleven characters of any
					// kind pass.
					if (mobile.length() == 0)
					{
						showTip("移动电话不能为空!");
						return;
					} else if (mobile.length() != 11)
					{
						showTip("移动电话长度为11位，请确认后重新输入!");
						return;
					}

					final String phone = mEdtPhone.getText().toString();
					final String fax = mEdtFax.getText().toString();

					final String email = mEdtEmail.getText().toString();
					if (email.length() == 0)
					{
						showTip("电子邮件不能为空!");
						return;
					} else if (!isEmail(email))
					{
						showTip("电子邮件格式不正确,请确认后重新输入!");
						return;
					}

					// The values were captured as final locals above, so the dialog sends what was
					// typed at validation time. Nothing is sent unless the user presses the
					// dialog's OK button.
					ConfirmDialog dlg = new ConfirmDialog();
					dlg.setTitle("温馨提示");
					dlg.setMessage("是否确定修改您的用户资料?");
					dlg.setOnOkListener("确定", new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							requestChangeUserInfo(address, postNo, mobile,
									phone, fax, email);
						}
					});
					dlg.show(getFragmentManager());
				}
			});
		}

		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	public void initData()
	{

	}

	@Override
	protected void onPageResume()
	{
		super.onPageResume();
		// The reload runs on every resume, so text being edited is replaced by the server's values
		// whenever the page comes back.
		requestData();
	}

	@Override
	public void requestData()
	{
		requestUserInfo();
	}

	public void requestUserInfo()
	{
		Map<String, String> map = new HashMap<String, String>();
		// The query is keyed only by the main fund account of the cached user info.
		map.put("fund_account", DataModule.getInstance().getUserInfo()
				.getMainFundAccount());
		requestTrade((short) 3215, map);
	}

	public void requestChangeUserInfo(String address, String post_no,
			String mobile, String phone, String fax, String email)
	{
		Map<String, String> data = new HashMap<String, String>();
		data.put("dz", address);
		data.put("yb", post_no);
		data.put("mobile", mobile);
		data.put("dh", phone);
		data.put("fax", fax);
		data.put("email", email);
		// The short keys set here ("dz", "yb", "dh" and the rest) are the parameter names the
		// submit endpoint receives. Only their order of insertion is lost, since a HashMap is
		// used.
		doRequestSubmit(data);
	}

	private void doRequestSubmit(Map<String, String> data)
	{
		HttpModel param = new HttpModel(DataModule.HTTP_JR + "100133.ha");

		HttpModelParams params = new HttpModelParams();
		// Every caller-supplied entry is copied as a form parameter before the extra device
		// parameter is appended.
		Set<String> keys = data.keySet();
		Iterator<String> itKey = keys.iterator();
		while (itKey.hasNext())
		{
			String key = itKey.next();
			params.addParam(key, data.get(key));
		}

		params.addParam("imei", DeviceUtil.getIMSI(getActivity()));
		param.setRequestParams(params);
		param.setMethod(1);
		getHttpClient().requestTextData(param, new HttpTextResponseHandler()
		{
			@Override
			public void onRequestStart(int reqId)
			{
				super.onRequestStart(reqId);
				showProgress();
			}

			@Override
			public void onRequestFinish(int reqId)
			{
				super.onRequestFinish(reqId);
				dismissProgress();
			}

			@Override
			public void onRequestSuccess(String text)
			{
				super.onRequestSuccess(text);
				try
				{
					JSONObject jsonObject = new JSONObject(text);
					// Status "1" shows the server message and closes the page. "-99" opens
					// LoginPage in the main content area. Any other status only shows the message,
					// leaving the form open for another try.
					if ("1".equals(jsonObject.getString("status")))
					{
						Toast.makeText(getActivity(),
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						finish();
					} else if ("-99".equals(jsonObject.getString("status")))
					{
						PageIntent intent = new PageIntent(
								ChangeUserInfoPage.this, LoginPage.class);
						startPage(R.id.mainpage_content, intent);
					} else
					{
						Toast.makeText(getActivity(),
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e)
				{
					Log.e("RiskTestPage", e.toString());
					Toast.makeText(getActivity(), "获取数据失败！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onRequestFailure(String msg)
			{
				super.onRequestFailure(msg);
				Toast.makeText(getActivity(), "网络连接错误！", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg)
	{
		// A non-zero error code shows the message and leaves the form unchanged.
		if (pkg.getErrCode() != 0)
		{
			showTip(pkg.getErrMsg());
		} else
		{
			if (pkg instanceof QueryUserInfoPackage)
			{
				List<Map<String, String>> data = pkg.getResponseData();
				// Only the first row is used; an empty result leaves the fields as they were.
				if (data.size() > 0)
				{
					Map<String, String> map = data.get(0);
					mTvUserName.setText(map.get("client_name"));
					mEdtAddress.setText(map.get("address"));
					mEdtEmail.setText(map.get("email"));
					mEdtMobile.setText(map.get("mobile"));
					mEdtPhone.setText(map.get("phone"));
					mEdtFax.setText(map.get("fax"));
					mEdtPostNo.setText(map.get("post_no"));
				}
			} else if (pkg instanceof ChangeUserInfoPackage)
			{
				showAlert(pkg.getErrMsg());
			}
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int id, BarMenu menu)
	{
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		BarMenuTextItem titleItem = new BarMenuTextItem(1, "用户资料");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		return true;
	}

	@Override
	public void onPageBarMenuItemSelected(int id, BarMenuItem item)
	{
		// Item 0 is the back button created in onCreatePageBarMenu.
		if (item.getItemId() == 0)
		{
			finish();
		}
	}
}
