/*
 * Shows the client's name, number, holder accounts by market and ID details, and collects an
 * emergency contact, phone and email before the pledge right is opened. The account lists come
 * from the local user object in initData. The ID fields and the reserved mobile number come from a
 * query sent on every resume. A valid form with an 11-character mobile sends a modify request, and
 * its success moves the parent RiskPage on to its next step.
 */
package cn.branovel.page.pledge.open;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.branovel.R;
import cn.branovel.data.AccountInfo;
import cn.branovel.data.DataModule;
import cn.branovel.data.UserInfo;
import cn.branovel.http.trade.pkg.ModifyUserInfoPackage;
import cn.branovel.http.trade.pkg.QueryUserInfoPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开通质押业务的客户信息确认页面
 */
public class CreditFormPage extends PageImpl {
	public CreditFormPage() {

	}

	private TextView mTvGoNext = null;
	private EditText mEdtLinkMan = null;
	private EditText mEdtLinkCall = null;
	private EditText mEdtLinkEmail = null;

	private TextView mTvClientName = null;
	private TextView mTvClientId = null;
	private TextView mTvSZAccounts = null;
	private TextView mTvSHAccounts = null;
	private TextView mTvIdType = null;
	private TextView mTvIdNumber = null;

	// 手机号 用于判断是否可以进行质押权限的开通
	private String mobile = "";

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_creditformpage);
		mTvClientName = (TextView) findViewById(R.id.creditformpage_tv_clientname);
		mTvClientId = (TextView) findViewById(R.id.creditformpage_tv_clientid);
		mTvSZAccounts = (TextView) findViewById(R.id.creditformpage_tv_szaccounts);
		mTvSHAccounts = (TextView) findViewById(R.id.creditformpage_tv_shaccounts);
		mTvIdType = (TextView) findViewById(R.id.creditformpage_tv_idtype);
		mTvIdNumber = (TextView) findViewById(R.id.creditformpage_tv_idnumber);

		mTvGoNext = (TextView) findViewById(R.id.creditformpage_tv_gonext);
		if (mTvGoNext != null) {
			mTvGoNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The edit fields are looked up after this listener is attached, but they are
					// read only on a click, by which time initPage has set them.
					String linkMan = mEdtLinkMan.getText().toString().trim();
					String linkCall = mEdtLinkCall.getText().toString().trim();
					String linkEmail = mEdtLinkEmail.getText().toString().trim();
					if (linkMan.length() == 0) {
						showTip("应急联系人不能为空!");
					} else if (linkCall.length() == 0) {
						showTip("应急电话不能为空!");
					} else if (linkEmail.length() == 0) {
						showTip("电子邮箱不能为空!");
					} else if (!isEmail(linkEmail)) {
						showTip("电子邮箱格式不正确,请确认后重新输入!");
					} else {
						// The length is taken after trimming while isEmpty sees the raw value, so
						// a mobile of only spaces passes isEmpty but has length 0 and still gets
						// the toast; mobile stays empty until the query reply arrives, so an early
						// click is refused too.
						int len = mobile == null ? 0 : mobile.trim().length();
						// 检测预留手机号

						if (TextUtils.isEmpty(mobile) || len != 11) {
							Toast.makeText(getActivity(), "请您至开户营业部补全手机信息后方可开通该业务！", Toast.LENGTH_SHORT).show();
						} else {
							requestModifyUserInfo(linkEmail, linkCall, linkMan);
						}
					}
				}
			});
		}
		mEdtLinkMan = (EditText) findViewById(R.id.creditormpage_edt_linkman);
		mEdtLinkCall = (EditText) findViewById(R.id.creditormpage_edt_linkcall);
		mEdtLinkEmail = (EditText) findViewById(R.id.creditormpage_edt_linkemail);

		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {

		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		// 初始化客户名称
		mTvClientName.setText(userInfo.getClientName());
		// 初始化客户号
		mTvClientId.setText(userInfo.getClientId());
		// 股东账号
		List<AccountInfo> szAccounts = userInfo.getAccountsByMarket("1");
		// Joins account numbers with commas and no trailing comma, so accounts A, B and C give
		// "A,B,C" and no accounts give empty text.
		StringBuffer sbSzAccounts = new StringBuffer();
		for (int i = 0; i < szAccounts.size(); i++) {
			if (i != szAccounts.size() - 1)
				sbSzAccounts.append(szAccounts.get(i).getSecAccount() + ",");
			else
				sbSzAccounts.append(szAccounts.get(i).getSecAccount());
		}
		mTvSZAccounts.setText(sbSzAccounts.toString());

		List<AccountInfo> shAccounts = userInfo.getAccountsByMarket("0");
		StringBuffer sbShAccounts = new StringBuffer();
		for (int i = 0; i < shAccounts.size(); i++) {
			if (i != shAccounts.size() - 1)
				sbShAccounts.append(shAccounts.get(i).getSecAccount() + ",");
			else
				sbShAccounts.append(shAccounts.get(i).getSecAccount());
		}
		mTvSHAccounts.setText(sbShAccounts.toString());

	}

	@Override
	protected void onPageResume() {
		// Querying on every resume refreshes the ID fields and mobile whenever the page comes back
		// into view.
		super.onPageResume();
		requestData();
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof QueryUserInfoPackage) {
				List<Map<String, String>> data = pkg.getResponseData();
				// An empty reply leaves the ID views and mobile unchanged.
				if (data.size() > 0) {
					Map<String, String> map = data.get(0);
					// 证件类型
					mTvIdType.setText(map.get("id_type_name"));
					// 证件号
					mTvIdNumber.setText(map.get("id_no"));
					mobile = map.get("mobile");
				}
			} else if (pkg instanceof ModifyUserInfoPackage) {
				// The page must be hosted in a RiskPage; any other parent makes this cast throw.
				RiskPage rp = (RiskPage) this.getParent();
				rp.showNext();
			}
		}
	}

	// 请求修改客户信息
	private void requestModifyUserInfo(String mail, String call, String linkMan) {
		// Sends the emergency contact's email, phone and name as attn_email, attn_mobile and
		// attn_name.
		Map<String, String> data = new HashMap<String, String>();
		data.put("attn_email", mail);
		data.put("attn_mobile", call);
		data.put("attn_name", linkMan);
		requestTrade((short) 3071, data);
	}

	@Override
	public void requestData() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("fund_account", "");
		requestTrade((short) 3215, data);
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Id 0 is the back image item; the title item, id 1, is ignored.
		if (menuitem.getItemId() == 0) {
			finish();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		BarMenuTextItem centerItem = new BarMenuTextItem(1, "客户信息确认");
		centerItem.setTag(TitleBar.Position.CENTER);
		centerItem.setTextSize(18);
		menu.addItem(centerItem);
		return true;
	}

}
