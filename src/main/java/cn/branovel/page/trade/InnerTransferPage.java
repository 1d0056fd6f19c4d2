/*
 * Lets the user move money between their own fund accounts, either one transfer at a time or by
 * sweeping every eligible secondary account into the main one. The bank list cached in
 * DataModule's UserInfo is copied into two separate row lists, one for the outgoing account and
 * one for the incoming account, so each list keeps its own selection flag. When no banks are
 * cached, a bank query (trade 3229) is sent, and its answer comes back through updateFromTrade,
 * which rebuilds UserInfo's banks and both lists. Transfers go out as trade 3025 only after a
 * ConfirmDialog is accepted, and their result is shown in an alert that clears the amount field
 * when dismissed.
 */
package cn.branovel.page.trade;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.BankInfo;
import cn.branovel.data.DataModule;
import cn.branovel.data.UserInfo;
import cn.branovel.dialog.ConfirmDialog;
import cn.branovel.http.trade.pkg.InnerTransferPackage;
import cn.branovel.http.trade.pkg.QueryBanksPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.ImageUtils;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.cache.Cache;
import com.gallenia.libs.cache.ImageCache;
import com.gallenia.libs.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnerTransferPage extends PageImpl {
	private ListView mLvAccountOut = null;
	private MySimpleAdapter mAdapterOut = null;
	private ListView mLvAccountIn = null;
	private MySimpleAdapter mAdapterIn = null;
	private ViewSwitcher mVsEmptyIn = null;
	private ViewSwitcher mVsEmptyOut = null;

	/**
	 * Created with the page, so it posts to the looper of the thread that constructed the page;
	 * requestBanks uses it to rebuild the lists later instead of inside the current call.
	 */
	private Handler mUIHandler = new Handler();
	/**
	 * Rows for the outgoing list; each map holds the ITEM_* keys below. The incoming list gets its
	 * own maps for the same banks, so selecting a row in one list leaves the other list unchanged.
	 */
	private List<Map<String, Object>> mLstDataOut = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> mLstDataIn = new ArrayList<Map<String, Object>>();
	private final String ITEM_BANK_NAME = "item_bank_name";
	private final String ITEM_BANK_LOGO = "item_bank_logo"; // 图标ID
	private final String ITEM_BANK_LOGO_BITMAP = "item_bank_logo_bitmap";
	private final String ITEM_BANK_ACCOUNT = "item_bank_account";
	private final String ITEM_BANK = "item_bank";
	private final String ITEM_BANK_CURRENCY_NAME = "item_bank_currency_name";
	/**
	 * Boolean selection flag per row; updateData sets it to false, and the item click handlers
	 * keep at most one row per list set to true.
	 */
	private final String ITEM_BANK_SELECTED = "item_bank_selected";

	private KeyboardUtils mKeyboardUtils = null;

	private EditText mEdtMoney = null;
	private TextView mTvOk = null;
	private TextView mTvTransferAll = null;

	public InnerTransferPage() {
	}

	@Override
	protected void initPage() {
		setContentView(R.layout.layout_innertransferpage);

		mTvTransferAll = (TextView) findViewById(R.id.innertransferpage_tv_transferall);
		if (mTvTransferAll != null) {
			mTvTransferAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestInnertransferAll();
				}
			});
		}

		mVsEmptyIn = (ViewSwitcher) findViewById(R.id.innertransferpage_vs_accountin);
		mVsEmptyOut = (ViewSwitcher) findViewById(R.id.innertransferpage_vs_accountout);

		mLvAccountOut = (ListView) findViewById(R.id.innertransferpage_lv_accountout);
		if (mLvAccountOut != null) {
			mLvAccountOut.setEmptyView(mVsEmptyOut);
			mAdapterOut = new MySimpleAdapter(getContext(), mLstDataOut,
					R.layout.layout_innertransferpage_listitem, new String[] {
							ITEM_BANK_NAME, ITEM_BANK_LOGO, ITEM_BANK_ACCOUNT,
							ITEM_BANK_CURRENCY_NAME }, new int[] {
							R.id.item_tv_bank_name, R.id.item_iv_bank_logo,
							R.id.item_tv_bank_account, R.id.item_tv_currencyname });
			mLvAccountOut.setAdapter(mAdapterOut);
			// Clears the flag on every row and then sets it on the tapped row, which keeps the
			// selection single; the adapter redraws the tick mark from the flag.
			mLvAccountOut.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					for (int i = 0; i < mLstDataOut.size(); i++) {
						Map<String, Object> map = mLstDataOut.get(i);
						map.put(ITEM_BANK_SELECTED, false);
					}

					Map<String, Object> map = mLstDataOut.get(index);
					map.put(ITEM_BANK_SELECTED, true);
					mAdapterOut.notifyDataSetChanged();
				}
			});
		}

		mLvAccountIn = (ListView) findViewById(R.id.innertransferpage_lv_accountin);
		if (mLvAccountIn != null) {
			mLvAccountIn.setEmptyView(mVsEmptyIn);
			mAdapterIn = new MySimpleAdapter(getContext(), mLstDataIn,
					R.layout.layout_innertransferpage_listitem, new String[] {
							ITEM_BANK_NAME, ITEM_BANK_LOGO, ITEM_BANK_ACCOUNT,
							ITEM_BANK_CURRENCY_NAME }, new int[] {
							R.id.item_tv_bank_name, R.id.item_iv_bank_logo,
							R.id.item_tv_bank_account, R.id.item_tv_currencyname });
			mLvAccountIn.setAdapter(mAdapterIn);
			mLvAccountIn.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					for (int i = 0; i < mLstDataIn.size(); i++) {
						Map<String, Object> map = mLstDataIn.get(i);
						map.put(ITEM_BANK_SELECTED, false);
					}

					Map<String, Object> map = mLstDataIn.get(index);
					map.put(ITEM_BANK_SELECTED, true);
					mAdapterIn.notifyDataSetChanged();
				}
			});
		}

		mEdtMoney = (EditText) findViewById(R.id.innertransferpage_edt_money);
		if (mEdtMoney != null) {
			// Returning true consumes the touch, so the field's default touch handling does not
			// run and only the KeyboardUtils symbol keyboard is shown; this relies on initData
			// having created mKeyboardUtils before the first touch.
			mEdtMoney.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mKeyboardUtils.showKeyboard(mEdtMoney, R.xml.keyboard_symbols);

					return true;
				}
			});
		}

		mTvOk = (TextView) findViewById(R.id.innertransferpage_tv_ok);
		if (mTvOk != null) {
			mTvOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mLstDataOut.size() == 0) {
						showTip("您没有可用银行!");
					} else {
						BankInfo bankOut = null;

						// Takes the bank of the selected row; the click handler leaves at most one
						// selected, so the loop finds zero or one match.
						for (int i = 0; i < mLstDataOut.size(); i++) {
							Map<String, Object> map = mLstDataOut.get(i);
							boolean isSelected = (Boolean) map.get(ITEM_BANK_SELECTED);
							if (isSelected) {
								bankOut = (BankInfo) map.get(ITEM_BANK);
							}
						}

						if (bankOut == null) {
							showTip("请选择转出账号!");
							return;
						}

						BankInfo bankIn = null;

						for (int i = 0; i < mLstDataIn.size(); i++) {
							Map<String, Object> map = mLstDataIn.get(i);
							boolean isSelected = (Boolean) map.get(ITEM_BANK_SELECTED);
							if (isSelected) {
								bankIn = (BankInfo) map.get(ITEM_BANK);
							}
						}

						if (bankIn == null) {
							showTip("请选择转入账号!");
							return;
						}
						String money = mEdtMoney.getText().toString();
						if (money.length() == 0) {
							showTip("转账金额不能为空!");
							return;
						}

						// Only checks that the text parses and is not zero; for example "0.00"
						// parses to 0 and is rejected, and "abc" throws and is caught. The text
						// itself, not the parsed double, is what gets sent.
						try {
							double m = Double.parseDouble(money);
							if (m == 0) {
								showTip("转账金额不能为0！");
								return;
							}
						} catch (Exception ex) {
							showTip("转账金额输入不正确！");
							return;
						}

						// Currency and currency name come from the outgoing bank, and both sides
						// are identified by fund account rather than bank account.
						requestInnertransfer(bankOut.getCurrency(),
								bankOut.getCurrencyName(),
								bankOut.getFundAccount(),
								bankIn.getFundAccount(), money);
					}
				}
			});
		}
	}

	@Override
	protected void initData() {
		// Binds the helper to the page's KeyboardView; the amount field's touch listener calls it.
		mKeyboardUtils = new KeyboardUtils(getContext(),
				(KeyboardView) findViewById(R.id.innertransferpage_keyboardview));
	}

	/**
	 * Rebuilds both row lists from UserInfo's cached banks, resetting every selection to false. It
	 * notifies the adapters only if initPage created them, since the ListViews may be absent from
	 * the layout.
	 */
	private void updateData() {
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		List<BankInfo> banks = userInfo.getBanks();

		mLstDataOut.clear();
		mLstDataIn.clear();
		for (int i = 0; i < banks.size(); i++) {
			BankInfo bank = banks.get(i);
			Map<String, Object> mapOut = new HashMap<String, Object>();
			Map<String, Object> mapIn = new HashMap<String, Object>();

			// Masks long bank numbers to their last four digits plus a main or secondary tag; for
			// example "12345678" has length 8, so leftLen is 4 and the text becomes "尾号5678(主账号)"
			// for a main account. Numbers shorter than four characters are shown as they are.
			int len = bank.getBankAccount().length();
			if (len >= 4) {
				int leftLen = len - 4;
				String accountType = bank.isMainAccount() ? "(主账号)" : "(辅账号)";
				String strAccount = "尾号"
						+ bank.getBankAccount().substring(leftLen)
						+ accountType;
				mapOut.put(ITEM_BANK_ACCOUNT, strAccount);
				mapIn.put(ITEM_BANK_ACCOUNT, strAccount);
			} else {
				mapOut.put(ITEM_BANK_ACCOUNT, bank.getBankAccount());
				mapIn.put(ITEM_BANK_ACCOUNT, bank.getBankAccount());
			}

			mapOut.put(ITEM_BANK_NAME, bank.getName());
			mapIn.put(ITEM_BANK_NAME, bank.getName());
			mapOut.put(ITEM_BANK_LOGO, bank.getLogo());
			mapIn.put(ITEM_BANK_LOGO, bank.getLogo());
			mapOut.put(ITEM_BANK_LOGO_BITMAP, bank.getLogoBmp());
			mapIn.put(ITEM_BANK_LOGO_BITMAP, bank.getLogoBmp());
			// The BankInfo itself is stored so the OK handler can read its fund account and
			// currency from the selected row.
			mapOut.put(ITEM_BANK, bank);
			mapIn.put(ITEM_BANK, bank);
			mapOut.put(ITEM_BANK_SELECTED, false);
			mapIn.put(ITEM_BANK_SELECTED, false);

			mapOut.put(ITEM_BANK_CURRENCY_NAME, bank.getCurrencyName());
			mapIn.put(ITEM_BANK_CURRENCY_NAME, bank.getCurrencyName());

			mLstDataOut.add(mapOut);
			mLstDataIn.add(mapIn);
		}

		if (mAdapterOut != null) {
			mAdapterOut.notifyDataSetChanged();
		}

		if (mAdapterIn != null) {
			mAdapterIn.notifyDataSetChanged();
		}
	}

	/**
	 * Only builds the confirmation text and the request; nothing is sent until the user presses OK
	 * in the dialog.
	 */
	private void requestInnertransfer(final String currency, final String currencyName,
			final String outAccount, final String inAccount, final String money) {
		ConfirmDialog dlg = new ConfirmDialog();
		String msg = "从账户:" + outAccount + " 转出金额" + money + "元(" + currencyName + ")到账户:"
				+ inAccount + " 是否确定提交?";
		dlg.setOnOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A single transfer is sent as one map under trade code 3025, the same code used
				// for the one-click collection.
				Map<String, String> data = new HashMap<String, String>();
				data.put("fund_account_in", inAccount);
				data.put("fund_account_out", outAccount);
				data.put("transfer_balance", money);
				data.put("currency", currency);
				data.put("fund_pwd", "");
				requestTrade((short) 3025, data);
			}
		});
		dlg.setMessage(msg);
		dlg.show(getFragmentManager());
	}

	/**
	 * One-click collection: after confirmation, every account that is not the main account and
	 * allows inner transfer sends its whole transferable balance into the main account, all within
	 * one 3025 request that carries a list of maps.
	 */
	private void requestInnertransferAll() {
		ConfirmDialog dlg = new ConfirmDialog();
		String msg = "是否确定对您的资金账户做一键归集?";
		dlg.setOnOkListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfo userInfo = DataModule.getInstance().getUserInfo();
				List<BankInfo> banks = userInfo.getBanks();
				List<Map<String, String>> data = new ArrayList<Map<String, String>>();
				BankInfo mainBank = null;

				// If more than one main account allows inner transfer, the last one in the list
				// becomes the target.
				for (int i = 0; i < banks.size(); i++) {
					BankInfo bankInfo = banks.get(i);
					if (bankInfo.isMainAccount() && bankInfo.isCanInnerTransfer()) {
						mainBank = bankInfo;
					}
				}

				if (mainBank != null) {
					for (int i = 0; i < banks.size(); i++) {
						BankInfo bankInfo = banks.get(i);
						if (!bankInfo.isMainAccount() && bankInfo.isCanInnerTransfer()) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("fund_account_in", mainBank.getFundAccount());
							map.put("fund_account_out", bankInfo.getFundAccount());
							map.put("transfer_balance", bankInfo.getTransableBalance());
							// Every entry uses the main account's currency, not the currency of
							// the account being emptied.
							map.put("currency", mainBank.getCurrency());
							map.put("fund_pwd", "");
							data.add(map);
						}
					}

					if (data.size() == 0) {
						showTip("未找到可用于归集的辅资金账户!");
					} else {
						requestTrade((short) 3025,
								data);
					}
				} else {
					showTip("未找到可用于归集的主资金账户!");
				}
			}
		});
		dlg.setMessage(msg);
		dlg.show(getFragmentManager());
	}

	@Override
	protected void onPageResume() {
		super.onPageResume();
		requestData();
	}

	@Override
	public void requestData() {
		requestBanks();
	}

	/**
	 * With cached banks, the rebuild is posted to the UI handler. With none, both empty views
	 * switch to child 0 and query 3229 is sent with an empty fund_account; its answer arrives in
	 * updateFromTrade.
	 */
	private void requestBanks() {
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		List<BankInfo> banks = userInfo.getBanks();
		if (banks.size() > 0) {
			mUIHandler.post(new Runnable() {

				@Override
				public void run() {
					updateData();
				}
			});
		} else {
			showNoDataProgress();
			Map<String, String> map = new HashMap<String, String>();
			map.put("fund_account", "");
			requestTrade((short) 3229, map);
		}
	}

	@Override
	public void showProgress() {
		// When this page is hosted inside another PageImpl, the progress indicator is shown by the
		// parent rather than by this page.
		if (getParent() instanceof PageImpl) {
			PageImpl p = (PageImpl) getParent();
			p.showProgress();
		} else {
			super.showProgress();
		}
	}

	@Override
	public void dismissProgress() {
		if (getParent() instanceof PageImpl) {
			PageImpl p = (PageImpl) getParent();
			p.dismissProgress();
		} else {
			super.dismissProgress();
		}
	}

	@Override
	protected void showNoDataProgress() {
		// Child 0 of each empty-view switcher is shown while the bank query is pending; the
		// switchers are only visible when their list is empty.
		if (mVsEmptyIn != null) {
			mVsEmptyIn.setDisplayedChild(0);
		}

		if (mVsEmptyOut != null) {
			mVsEmptyOut.setDisplayedChild(0);
		}
	}

	@Override
	protected void dismissNoDataProgress() {
		// Switches both empty views to child 1 once the bank query has answered, whether the query
		// succeeded or not.
		if (mVsEmptyIn != null) {
			mVsEmptyIn.setDisplayedChild(1);
		}

		if (mVsEmptyOut != null) {
			mVsEmptyOut.setDisplayedChild(1);
		}
	}

	private void reset() {
		mEdtMoney.setText("");
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg) {
		if (pkg instanceof QueryBanksPackage) {
			dismissNoDataProgress();
		}

		if (pkg.getErrCode() != 0) {
			showTip(pkg.getErrMsg());
		} else {
			if (pkg instanceof QueryBanksPackage) {
				UserInfo userInfo = DataModule.getInstance().getUserInfo();
				// Replaces, rather than merges, the cached bank list with the server's rows.
				userInfo.clearBanks();

				List<Map<String, String>> bankData = pkg.getResponseData();
				for (int i = 0; i < bankData.size(); i++) {
					Map<String, String> map = bankData.get(i);

					BankInfo bankInfo = new BankInfo();
					bankInfo.setName(map.get("bank_name"));
					bankInfo.setCode(map.get("bank_code"));
					bankInfo.setFundAccount(map.get("fund_account"));
					String bankAccount = map.get("bank_account");
					bankInfo.setBankAccount(bankAccount);
					bankInfo.setCurrency(map.get("currency"));
					bankInfo.setCurrencyName(map.get("currency_name"));
					bankInfo.setMainAccountFlag(map.get("main_fund_acc_flag"));
					bankInfo.setTransableBalance(map.get("transable_balance"));
					bankInfo.setInnerTransferFlag(map.get("inner_trafer_flag"));// 赋值银行logo
					String bankCode = map.get("bank_code");// 银行logo code
					// The logo comes from a packaged resource when the bank code maps to a
					// positive id. Otherwise a cached bitmap is looked up by URL, and if there is
					// none, an image request is issued for it; in that last case the bank is
					// stored without a logo.
					int logo = ImageUtils.getBankLogoByCode(getContext(), bankCode);
					String url = DataModule.HTTP_BANK_LOGO + bankCode + ".png";
					if (logo > 0) {
						bankInfo.setLogo(logo);
					} else {
						Cache cache = getCacheManager().loadCache(url, ImageCache.class);
						if (cache != null) {

							ImageCache imgCache = (ImageCache) cache;
							Bitmap bmp = imgCache.getBitmap();
							if (bmp != null) {
								bankInfo.setLogoBmp(imgCache.getBitmap());
							} else {
								requestImage(url);
							}
						} else {

							requestImage(url);
						}
					}

					// 是否验证资金密码 chk_fundpwd
					bankInfo.setCheckFundPwdInFlag(map.get("chk_fundpwd_in"));
					bankInfo.setCheckFundPwdOutFlag(map.get("chk_fundpwd_out"));
					// 是否验证银行密码
					bankInfo.setCheckBankPwdInFlag(map.get("chk_bkpwd_in"));
					bankInfo.setCheckBankPwdOutFlag(map.get("chk_bkpwd_out"));
					bankInfo.setCheckBankPwdQueryFlag(map.get("chk_bkpwd_qry"));
					bankInfo.setCheckFundPwdQueryFlag(map
							.get("chk_fundpwd_qry"));

					userInfo.addBank(bankInfo);
				}

				// Rebuilds both lists from the freshly filled cache, which also resets any row
				// selection.
				updateData();
			} else if (pkg instanceof InnerTransferPackage) {
				List<Map<String, String>> data = pkg.getResponseData();
				if (data.size() > 0) {
					Map<String, String> map = data.get(0);
					String retCode = map.get("ret_code");
					String retMsg = map.get("ret_msg");

				}

				// The alert shows the package's message for a transfer reply as well; dismissing
				// it clears the amount through reset.
				String msg = pkg.getErrMsg();
				showAlert(msg, new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						reset();
					}
				});
			}
		}

	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Item 0 is the back button added in onCreatePageBarMenu.
		if (menuitem.getItemId() == 0) {
			finish();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		// Id 0 is the left back image and id 1 the centered title; onPageBarMenuItemSelected
		// reacts only to id 0.
		BarMenuImgItem leftItem = new BarMenuImgItem(0,
				R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		BarMenuTextItem titleItem = new BarMenuTextItem(1, "资金内转");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);

		menu.addItem(titleItem);
		return true;
	}

	/**
	 * Adds to SimpleAdapter's text binding a bold bank name, a selection tick driven by
	 * ITEM_BANK_SELECTED, and a logo taken from the resource id when it is positive, otherwise
	 * from the stored bitmap.
	 */
	class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (view != null) {
				TextView tvBankName = (TextView) view.findViewById(R.id.item_tv_bank_name);
				tvBankName.getPaint().setFakeBoldText(true);

				Map<String, Object> map = (Map<String, Object>) getItem(position);
				// The int cast requires every row to carry ITEM_BANK_LOGO; updateData puts it for
				// each bank.
				int logo = (Integer) map.get(ITEM_BANK_LOGO);
				Bitmap bmpLogo = (Bitmap) map.get(ITEM_BANK_LOGO_BITMAP);
				boolean isSelected = (Boolean) map.get(ITEM_BANK_SELECTED);

				ImageView ivSelected = (ImageView) view.findViewById(R.id.item_iv_bank_selected);
				// INVISIBLE rather than GONE keeps the tick's space, so rows keep the same layout
				// whether or not they are selected.
				ivSelected.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

				ImageView ivBankLogo = (ImageView) view.findViewById(R.id.item_iv_bank_logo);
				// Overrides whatever SimpleAdapter bound to the logo view from ITEM_BANK_LOGO, so
				// a bank without a resource id gets its downloaded or cached bitmap.
				if (logo > 0) {
					ivBankLogo.setImageResource(logo);
				} else {
					ivBankLogo.setImageBitmap(bmpLogo);
				}
			}

			return view;
		}

	}
}
