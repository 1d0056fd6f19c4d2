/*
 * Lists fund companies from trade request 3409 page by page, shows only those whose is_open is not
 * "1", lets the user tick companies, and submits trade request 3313 for the ticked ones after two
 * confirmation dialogs. mLstRawData holds every row received and sets the paging offset, mLstData
 * holds the rows on screen, and mLstChecked is rebuilt from mLstData's check flags after each tap.
 * Both kinds of response arrive in updateFromTrade. When the success alert is dismissed, the page
 * reloads from offset zero. The title-bar refresh group switches between its button and an
 * animation to show progress.
 */
package cn.branovel.page.fundopen;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;
import cn.branovel.dialog.ConfirmListDialog;
import cn.branovel.dialog.NewCustomDialog;
import cn.branovel.http.trade.pkg.OpenFundOpenAccountPackage;
import cn.branovel.http.trade.pkg.OpenFundQueryCompanyPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基金开户
 * */
public class OpenFundOpenAccount extends PageImpl {
	private ListView mListView = null;
	private MySimpleAdapter mAdapter = null;
	private TextView mTvFooterView = null;
	/**
	 * Rows shown in the list; the adapter holds this same list object, so it is cleared and filled
	 * in place rather than replaced.
	 */
	private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
	/**
	 * Every row received across pages, including companies already opened; its size is the next
	 * start offset, so filtering cannot shift paging. Example: a first page of 20 rows with 5
	 * already open leaves 15 in mLstData, and the next request starts at 20.
	 */
	private List<Map<String, String>> mLstRawData = new ArrayList<Map<String, String>>();
	/**
	 * Key added to each row map: "1" means ticked and "0" means not.
	 */
	private final String ITEM_IS_CHECKED = "item_is_checked";
	/**
	 * The ticked maps from mLstData, as the same objects, rebuilt by updateCheckNum.
	 */
	private List<Map<String, String>> mLstChecked = new ArrayList<Map<String, String>>();
	private TextView mTvOk = null;
	/**
	 * Base label of the submit button; updateCheckNum appends the ticked count to it.
	 */
	private String mOk = "开户";
	private BarMenuGroupItem mRefreshItem = null;
	private AnimationDrawable mAnimRefresh = null;

	public OpenFundOpenAccount() {
		super();
		mTvOk = null;
	}

	@Override
	public void initPage() {
		setContentView(R.layout.layout_openfundopenaccount);

		mTvOk = (TextView) findViewById(R.id.openfundopenaccount_tv_ok);
		if (mTvOk != null) {
			mTvOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestOpenAccount();
				}
			});
		}
		mListView = (ListView) findViewById(R.id.openfundopenaccount_listview);
		if (mListView != null) {
			View footerView = View.inflate(getContext(), R.layout.layout_footer,
					null);
			footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Loads the next page, offset by the raw row count rather than the visible
					// count.
					requestFundCompany(mLstRawData.size());
				}
			});
			mTvFooterView = (TextView) footerView
					.findViewById(R.id.listview_tv_footer);
			mListView.addFooterView(footerView);

			mAdapter = new MySimpleAdapter(
					getActivity(),
					mLstData,
					R.layout.layout_openfundopenaccount_listitem,
					new String[] { "ta_code", "ta_name", "ta_full_name" },
					new int[] { R.id.item_tv_ta_code, R.id.item_tv_ta_name,
							R.id.item_tv_ta_fullname });
			mListView.setAdapter(mAdapter);

			mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.openfundopenaccount_viewswitcher);
			mListView.setEmptyView(mNoDataSwitcher);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int index, long arg3) {
					// Flips the row's flag between "0" and "1"; updateFromTrade sets the flag on
					// every row before it is listed, so the lookup finds a value.
					Map<String, String> map = mLstData.get(index);
					map.put(ITEM_IS_CHECKED,
							map.get(ITEM_IS_CHECKED).equals("1") ? "0" : "1");
					mAdapter.notifyDataSetChanged();
					updateCheckNum();
				}
			});
		}
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		requestData();
	}

	@Override
	public void showProgress() {
		if (mRefreshItem != null) {
			// Item 3 is the animated view and item 2 the refresh button; before
			// onCreatePageBarMenu has run, mRefreshItem is null and the base progress display is
			// used.
			mRefreshItem.showItem(3);
			if (mAnimRefresh != null) {
				mAnimRefresh.start();
			}
		} else {
			super.showProgress();
		}
	}

	@Override
	public void dismissProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.showItem(2);
			if (mAnimRefresh != null) {
				mAnimRefresh.stop();
			}
		} else {
			super.dismissProgress();
		}
	}

	@Override
	public void requestData() {
		// Resets all three lists and the button label so that requestFundCompany below starts at
		// offset 0.
		mLstRawData.clear();
		mLstData.clear();
		mLstChecked.clear();
		mTvOk.setText(mOk);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		requestFundCompany(mLstRawData.size());
	}

	private void requestFundCompany(int startNum) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("ta_code", "");
		requestTrade((short) 3409, data, startNum);
	}

	private void requestOpenAccount() {
		// Refuses to continue with nothing ticked.
		if (mLstChecked.size() == 0) {
			showTip("请选择需要开户的基金公司!");
			return;
		}
		// Request body for 3313: one map per ticked company carrying only its ta_code; final so
		// the nested OK listener can read it.
		final List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		ConfirmListDialog dlg = new ConfirmListDialog();
		// Header row of the confirmation table, followed by one code/name row per ticked company.
		dlg.addPair(new NameValuePair("基金公司代码", "基金公司名称"));
		for (int i = 0; i < mLstChecked.size(); i++) {
			Map<String, String> m = mLstChecked.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("ta_code", m.get("ta_code"));
			dlg.addPair(new NameValuePair(m.get("ta_code"), m.get("ta_name")));
			data.add(map);
		}
		dlg.setMessage("是否确定提交以上开户请求？");
		dlg.setTitle("温馨提示");
		// Confirming the list opens a second dialog with the fund risk disclosure text and an
		// acknowledgement checkbox.
		dlg.setOnOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewCustomDialog dlg = new NewCustomDialog();
				View view = View.inflate(getContext(),
						R.layout.layout_include_fundriskinfo, null);
				dlg.setCustomView(view);
				TextView tvContent = (TextView) view
						.findViewById(R.id.item_tv_content);
				tvContent.setText(getFundRiskInfo());
				final CheckBox cbChecked = (CheckBox) view
						.findViewById(R.id.item_cb_ischecked);
				dlg.setTitle("基金风险确认书");
				dlg.setMessage("");
				dlg.setOnCancelListener("取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				dlg.setOnOkListener("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Submits only when the checkbox is ticked; otherwise an alert is shown
						// and the risk dialog stays open.
						if (cbChecked.isChecked()) {
							dlg.dismiss();
							requestTrade((short) 3313, data);
						} else {
							showAlert("您未阅读并认可《基金风险揭示书》全部内容!");
						}
					}
				});
				dlg.show(getFragmentManager());
			}
		});
		dlg.show(getFragmentManager());
	}

	/**
	 * Reads the whole raw resource into a buffer sized by available(), decodes it as UTF-8 and
	 * removes carriage returns, so CRLF line ends become LF.
	 */
	protected String getFundRiskInfo() {
		InputStream is = getActivity().getResources().openRawResource(
				R.raw.fundriskinfo);
		byte[] buffer = null;
		try {
			buffer = new byte[is.available()];
			is.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String strText = "";
		try {
			strText = new String(buffer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strText.replace("\r", "");
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		// Ends the list's loading indicator for the company query before the error check, so it
		// also stops on failure.
		if (pkg instanceof OpenFundQueryCompanyPackage) {
			dismissNoDataProgress();
		}
		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof OpenFundQueryCompanyPackage) {
				List<Map<String, String>> data = pkg.getResponseData();
				for (int i = 0; i < data.size(); i++) {
					Map<String, String> map = data.get(i);
					// Each row gets flag "0" before filtering, so every listed row carries the key
					// the adapter and click handler read.
					map.put(ITEM_IS_CHECKED, "0");
					String isOpen = map.get("is_open");
					// 只列出尚未开户的公司
					if (!"1".equals(isOpen)) {
						mLstData.add(map);
					}
				}
				// Already-opened rows are kept here too, so that the raw count stays equal to the
				// number of rows the server returned.
				mLstRawData.addAll(data);
				// The footer stays visible only while the server reports more pages.
				if (pkg.hasMore()) {
					mTvFooterView.setVisibility(View.VISIBLE);
				} else {
					mTvFooterView.setVisibility(View.GONE);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} else if (pkg instanceof OpenFundOpenAccountPackage) {
				pkg.getResponseData();
				// On success, shows the server message; dismissing it reloads the list so that
				// newly opened companies drop out.
				showAlert(pkg.getErrMsg(), new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						requestData();
					}
				});
			}
		}
	}

	/**
	 * Rebuilds the ticked list from scratch and updates the label, for example to "开户(3)" when
	 * three rows are ticked.
	 */
	private void updateCheckNum() {
		mLstChecked.clear();
		for (int i = 0; i < mLstData.size(); i++) {
			Map<String, String> map = mLstData.get(i);
			String isChecked = map.get(ITEM_IS_CHECKED);
			if ("1".equals(isChecked)) {
				mLstChecked.add(map);
			}
		}
		if (mLstChecked.size() == 0) {
			mTvOk.setText(mOk);
		} else {
			mTvOk.setText(mOk + "(" + mLstChecked.size() + ")");
		}
	}

	/**
	 * Binds the three text fields and marks the check image with setSelected from the row's flag,
	 * so a state-based drawable can show the tick.
	 */
	class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			ImageView ivChecked = (ImageView) view
					.findViewById(R.id.item_iv_ischecked);
			boolean isChecked = ((String) ((Map<String, String>) getItem(position))
					.get(ITEM_IS_CHECKED)).equals("1");
			ivChecked.setSelected(isChecked);
			return view;
		}
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Item ids come from onCreatePageBarMenu: 0 is back and 2 is refresh.
		if (menuitem.getItemId() == 0) {
			finish();
		} else if (menuitem.getItemId() == 2) {
			requestData();
		}

	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		BarMenuImgItem item1 = new BarMenuImgItem(0,
				R.drawable.btn_back);
		item1.setTag(TitleBar.Position.LEFT);
		menu.addItem(item1);

		BarMenuTextItem item12 = new BarMenuTextItem(1,
				"基金开户");
		item12.setTag(TitleBar.Position.CENTER);
		item12.setTextSize(18);
		menu.addItem(item12);
		
		// Group holding refresh button 2 and animated view 3; showProgress and dismissProgress
		// switch between them by id.
		mRefreshItem = new BarMenuGroupItem();
		BarMenuImgItem item11 = new BarMenuImgItem(2,
				R.drawable.btn_refresh);
		mRefreshItem.addItem(item11);
		BarMenuCustomItem item2 = new BarMenuCustomItem(3);
		ImageView iv = new ImageView(getContext());
		iv.setImageResource(R.drawable.anim_refresh);
		mAnimRefresh = (AnimationDrawable) iv.getDrawable();
		item2.setCustomView(iv);
		mRefreshItem.addItem(item2);
		mRefreshItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(mRefreshItem);
		return true;
	}
}
