/*
 * Drives one account-opening step screen with four market rows, tagged SH, HJ, SZ and SJ. onCreate
 * records the step and requests its data; on success the handler parses the response into account,
 * rights, enabled-rights and forced-rights maps, then updateUI fills each row from them.
 * initFragment must build the row holders in mMapHolders first, because updateUI and the OK button
 * read them. On OK, rows that need an account are checked, every row is written into one JSON
 * string, and saveStepInfo sends it; a successful save moves to the next page. A failed load
 * offers a retry dialog.
 */
package com.account.opener.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.account.opener.app.R;
import com.account.opener.data.WSKHResponse;
import com.account.opener.data.WSKHResponseProxy;
import com.account.opener.net.OpenerDataHandler;
import com.galvizo.data.LogoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseMarketFragment extends BaseFragment 
{
	
	private static final String TAG = "ChooseMarketFragment";
	/**
	 * Same key for saveCurrStepInfo, the load request and the final save, so all three refer to
	 * one step.
	 */
	private static final String STEP_NAME = "gdzh";
	
	/**
	 * Links the retry dialog shown on load failure to onPositiveButtonClicked, which reissues the
	 * request.
	 */
	private static final int REQ_CODE_RETRY = 1002;
	
	private TextView mTvPrev = null;
	private TextView mTvOk = null;
	
	/**
	 * Keyed by group name such as "SH_A", each holding that group's record objects; updateUI reads
	 * only "SH_A" and "SZ_A".
	 */
	private Map<String, List<JSONObject>> mMapAccounts = new HashMap<String, List<JSONObject>>();
	/**
	 * Keyed by each right's "IBM" string; updateRightList takes the checkbox label from the stored
	 * object's "NOTE".
	 */
	private Map<String, JSONObject> mMapRights = new HashMap<String, JSONObject>();
	/**
	 * Keyed "ENGDJYQX_" plus a row tag: the rights offered as checkboxes in that row, in display
	 * order.
	 */
	private Map<String, List<String>> mMapEnRights = new HashMap<String, List<String>>();
	/**
	 * Keyed "GDJYQX_" plus a row tag: the rights whose checkboxes start checked.
	 */
	private Map<String, List<String>> mMapEnForcedRights = new HashMap<String, List<String>>();
	
	/**
	 * These three arrays are parallel by index, so row i uses tag i, title i and layout i; the tag
	 * also keys mMapHolders and suffixes the saved JSON keys.
	 */
	private String[] MARKET_TAGS = new String[] {"SH", "HJ", "SZ", "SJ"};
	private String[] MARKET_TITLES = new String[] {"上海A股账户:", "上海基金账户:", "深圳A股账户:", "深圳基金账户:"}; 
	private int[] MARKET_LAYOUT_IDS = new int[] {
			R.id.item_onemarket_sha, 
			R.id.item_onemarket_shfund,
			R.id.item_onemarket_sza, 
			R.id.item_onemarket_szfund};
	
	private Map<String, ViewHolder> mMapHolders = new HashMap<String, ViewHolder>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Records the current step before the load request is sent.
		saveCurrStepInfo(STEP_NAME);
		
		requestGDZHData();
	}
	
	@Override
	public int inflateViewGroupId() {
		return R.layout.fragment_choose_market;
	}
	
	private void requestGDZHData() {
		requestGotoStepParams(STEP_NAME, _query_gdzh_handler);
	}
		
	private OpenerDataHandler _query_gdzh_handler = new OpenerDataHandler() {
		
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			
			LogoUtils.error(TAG, "_query_gdzh_handler : "+content);
			
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			if(response.isSuccess())
			{
				// Each group key present in this object becomes a list in mMapAccounts; absent
				// keys add no entry, so the later lookup yields null and getAccount returns an
				// empty list.
				JSONObject mainObj = response.getJsonObject("zdzhJson");
				
				mMapAccounts.clear();
				addOneAccount(mainObj, "SH_A");
				addOneAccount(mainObj, "SZ_A");
				addOneAccount(mainObj, "SH_B");
				addOneAccount(mainObj, "SZ_B");
				addOneAccount(mainObj, "SB_A");
				addOneAccount(mainObj, "SB_B");
				
				mMapRights.clear();
				// A JSONException stops the loop, keeping rights read before the bad entry; a
				// repeated IBM value replaces the earlier object.
				try {
					JSONArray rights = response.getJsonArray("gdjyqxJson");
					for (int i = 0; i < rights.length(); i++) {
						JSONObject right = rights.getJSONObject(i);
						
						String ibm = right.getString("IBM");
						mMapRights.put(ibm, right);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				mMapEnRights.clear();
				mMapEnForcedRights.clear();
				
				JSONObject enRights = response.getJsonObject("showMap");
				addOneRights(mMapEnRights, enRights, "ENGDJYQX_SJ");
				addOneRights(mMapEnRights, enRights, "ENGDJYQX_SH");
				addOneRights(mMapEnRights, enRights, "ENGDJYQX_HJ");
				addOneRights(mMapEnRights, enRights, "ENGDJYQX_SZ");
				
				addOneRights(mMapEnForcedRights, enRights, "GDJYQX_SJ");
				addOneRights(mMapEnForcedRights, enRights, "GDJYQX_SH");
				addOneRights(mMapEnForcedRights, enRights, "GDJYQX_HJ");
				addOneRights(mMapEnForcedRights, enRights, "GDJYQX_SZ");
				
				// Runs after all four maps are rebuilt, since updateOneMarket reads accounts and
				// both rights maps together.
				updateUI();
			}
			else {
				showMessage(response.getNote());
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			showMessage("温馨提示", "请求失败，是否重新请求？", 
					"确定", "取消", 
					REQ_CODE_RETRY);
		}
		
	};
	
	@Override
	public void onPositiveButtonClicked(int requestCode) {
		super.onPositiveButtonClicked(requestCode);
		
		if(requestCode == REQ_CODE_RETRY)
			requestGDZHData();
	}
	
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		super.onNegativeButtonClicked(requestCode);
	}
	
	/**
	 * Copies the string array under key into a new list; an absent key adds nothing, so the row
	 * shows no checkboxes or forced ticks. If parsing fails midway, the partial list is still
	 * stored.
	 */
	private void addOneRights(Map<String, List<String>> rights, JSONObject obj, String key) {
		if(obj.has(key)) {
			List<String> rightVals = new ArrayList<String>();
			try {
				JSONArray arr = obj.getJSONArray(key);
				for (int i = 0; i < arr.length(); i++) {
					rightVals.add(arr.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			rights.put(key, rightVals);
		}
	}
	
	/**
	 * Collects the "records" array of one group; a parse failure still stores whatever records
	 * were read before it.
	 */
	private void addOneAccount(JSONObject obj, String key) {
		if(obj.has(key)) {
			List<JSONObject> lstAccounts = new ArrayList<JSONObject>();
			try {
				JSONObject tmpObj = obj.getJSONObject(key);
				JSONArray records = tmpObj.getJSONArray("records");
				for (int i = 0; i < records.length(); i++) {
					lstAccounts.add(records.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			mMapAccounts.put(key, lstAccounts);
		}
	}

	@Override
	public String getTitleName() {
		return "股东账户";
	}

	@Override
	public void initFragment() {
		
		ViewGroup root = getRootViewGroup();
		
		mTvPrev = (TextView) root.findViewById(R.id.btn_prev);
		if(mTvPrev != null) {
			mTvPrev.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The back button jumps to the "cgzd" page rather than calling the plain
					// gotoNextPage used after saving.
					getBaseActivity().gotoNextPage("cgzd", true);
				}
			});
		}
		
		mTvOk = (TextView) root.findViewById(R.id.btn_ok);
		if(mTvOk != null) {
			mTvOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Rows are checked in SH, HJ, SZ, SJ order and only the first failure is
					// shown. Only a row with the second radio button checked needs an account;
					// getAccount's empty result, such as from a blank edit text, blocks the save.
					ViewHolder sha = mMapHolders.get("SH");
					if(sha.isNeedCheckAccount() && (sha.getAccount() == null || sha.getAccount().length() == 0)) {
						showMessage("请输入上海A股账号!");
						return;
					}
					
					ViewHolder shfund = mMapHolders.get("HJ");
					if(shfund.isNeedCheckAccount() && (shfund.getAccount() == null || shfund.getAccount().length() == 0)) {
						showMessage("请输入上海基金账号!");
						return;
					}
					
					ViewHolder sza = mMapHolders.get("SZ");
					if(sza.isNeedCheckAccount() && (sza.getAccount() == null || sza.getAccount().length() == 0)) {
						showMessage("请输入深圳A股账号!");
						return;
					}
					
					ViewHolder szfund = mMapHolders.get("SJ");
					if(szfund.isNeedCheckAccount() && (szfund.getAccount() == null || szfund.getAccount().length() == 0)) {
						showMessage("请输入深圳基金账号!");
						return;
					}
					
					String result = createStepString();
					
					saveStepInfo(STEP_NAME, result, _save_step_handler);
				}
			});
		}
		
		mMapHolders.clear();

		// Builds one holder per row from the parallel arrays; each layout id must exist in the
		// inflated view, since its children are looked up without a null check.
		for (int i = 0; i < MARKET_LAYOUT_IDS.length; i++) {
			ViewHolder holder = new ViewHolder();
			
			View v = root.findViewById(MARKET_LAYOUT_IDS[i]);
			holder.mTag = MARKET_TAGS[i];
			holder.mTvTitle = (TextView) v.findViewById(R.id.item_tv_title);
			holder.mTvTitle.setText(MARKET_TITLES[i]);
			holder.mSpAccount = (Spinner) v.findViewById(R.id.item_sp_account);
			holder.mEdtAccount = (EditText) v.findViewById(R.id.item_edt_account);
			holder.mRightListArea = (LinearLayout) v.findViewById(R.id.item_ll_rightlistarea);
			holder.mRightList = (LinearLayout) v.findViewById(R.id.item_ll_rightlist);
			holder.mRbOpenStatus1 = (RadioButton) v.findViewById(R.id.item_rb1);
			holder.mRbOpenStatus2 = (RadioButton) v.findViewById(R.id.item_rb2);
			holder.mRbOpenStatus3 = (RadioButton) v.findViewById(R.id.item_rb3);
			holder.mRgOpenStatus = (RadioGroup) v.findViewById(R.id.item_rg);
			// The third option hides the rights area; only the second option enables the spinner
			// and edit text.
			holder.mRgOpenStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					holder.mRightListArea.setVisibility(holder.mRbOpenStatus3.isChecked()?View.GONE:View.VISIBLE);
					holder.mSpAccount.setEnabled(holder.mRbOpenStatus2.isChecked());
					holder.mEdtAccount.setEnabled(holder.mRbOpenStatus2.isChecked());
				}
			});
			holder.mVsAccountArea = (ViewSwitcher) v.findViewById(R.id.item_vs);
			holder.mView = v;
			
			mMapHolders.put(MARKET_TAGS[i], holder);
		}
	}
	
	/**
	 * Writes three keys per row. Example: SH with the second option, spinner on "A123" and rights
	 * "1" and "5" checked gives GDKH_SH "9", GDDJ_SH "A123", GDJYQX_SH "1;5".
	 */
	private String createStepString() {
		JSONObject js = new JSONObject();
		try {
			for (int i = 0; i < MARKET_TAGS.length; i++) {
				String tag = MARKET_TAGS[i];
				ViewHolder holder = mMapHolders.get(tag);
				js.put("GDKH_"+tag, holder.getOpenStatus());
				js.put("GDDJ_"+tag, holder.getAccount());
				js.put("GDJYQX_"+tag, holder.getRightList());
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}
	
	/**
	 * Returns the "ZDGDH" value of each record whose "ZHLB" equals type, in record order; a record
	 * lacking either field is skipped through the caught exception, and a null list gives an empty
	 * result.
	 */
	private List<String> getAccount(List<JSONObject> accounts, String type) {
		List<String> lst = new ArrayList<String>();
		
		if(accounts == null)
			return lst;
		
		int size = accounts.size();
		for (int i = 0; i < size; i++) {
			JSONObject obj = accounts.get(i);
						
			try {
				String t = obj.getString("ZHLB");
				if(type.equals(t))
				{
					lst.add(obj.getString("ZDGDH"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return lst;
	}
	
	/**
	 * With known accounts, the second option is selected, the first disabled, and the spinner
	 * (child 0) lists them; otherwise the first option is selected and the edit text (child 1)
	 * shown. Checking a button fires the RadioGroup listener, which sets visibility and enablement
	 * to match.
	 */
	private void updateOneMarket(String tag, List<String> accounts) {
		ViewHolder holder = mMapHolders.get(tag);
		if(accounts.size() > 0) {
			holder.mRbOpenStatus2.setChecked(true);
			holder.mRbOpenStatus1.setEnabled(false);
			holder.mVsAccountArea.setDisplayedChild(0);
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, accounts);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			holder.mAccountAdapter = adapter;
			holder.mSpAccount.setAdapter(adapter);
		}
		else {
			holder.mRbOpenStatus1.setChecked(true);
			holder.mVsAccountArea.setDisplayedChild(1);
		}
		
		// Replaces the holder's checkbox list with the new ones so getRightList reads the boxes
		// now on screen.
		List<CheckBox> cbs = updateRightList(holder.mRightList, mMapEnRights.get("ENGDJYQX_"+tag), mMapEnForcedRights.get("GDJYQX_"+tag));
		holder.mLstCheckBox.clear();
		holder.mLstCheckBox.addAll(cbs);
		
	}
	
	/**
	 * Only the SH_A and SZ_A groups are read. ZHLB "1" feeds the A-share row and "2" feeds the
	 * fund row of the same exchange. If either group is missing from the response, getAccount gets
	 * null and returns no accounts for those rows.
	 */
	private void updateUI() {
		List<JSONObject> shAccounts = mMapAccounts.get("SH_A");
		List<String> sha = getAccount(shAccounts, "1");
		updateOneMarket("SH", sha);
		List<String> shfund = getAccount(shAccounts, "2");
		updateOneMarket("HJ", shfund);
		
		List<JSONObject> szAccounts = mMapAccounts.get("SZ_A");
		List<String> sza = getAccount(szAccounts, "1");
		updateOneMarket("SZ", sza);
		List<String> szfund = getAccount(szAccounts, "2");
		updateOneMarket("SJ", szfund);
	}
	
	/**
	 * Empties the container, then adds one checkbox per enabled right with the right code as its
	 * tag, ticking it when it is also in forcedLst. A null enabled list yields no boxes.
	 */
	private List<CheckBox> updateRightList(LinearLayout content, List<String> enLst, List<String> forcedLst) {
		content.removeAllViews();
		content.removeAllViewsInLayout();
		
		List<CheckBox> lstCbs = new ArrayList<CheckBox>();
		
		if(enLst != null) {
			for (int i = 0; i < enLst.size(); i++) {
				String right = enLst.get(i);
				
				JSONObject obj = mMapRights.get(right);
				CheckBox cb = (CheckBox) View.inflate(getActivity(), R.layout.include_checkbox, null);
				cb.setTag(right);
				try {
					cb.setText(obj.getString("NOTE"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(forcedLst != null && forcedLst.contains(right)) {
					cb.setChecked(true);
				}
				
				//权限"1"强制勾选，且不可编辑
				if("1".equals(right)) {
					cb.setChecked(true);
					cb.setEnabled(false);
				}
				
				content.addView(cb);
				lstCbs.add(cb);
			}
		}
		
		return lstCbs;
	}
	
	/**
	 * Only a successful save response advances; otherwise the response note is shown and the page
	 * stays.
	 */
	private OpenerDataHandler _save_step_handler = new OpenerDataHandler() {
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			
			LogoUtils.error(TAG, "_save_step_handler : "+content);
			
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);
			if(response.isSuccess())
			{
				getBaseActivity().gotoNextPage();
				
			}
			else {
				showMessage(response.getNote());
			}
		}
		
	};
	
	/**
	 * Widgets and state of one market row; the three radio buttons pick the row's open status.
	 */
	class ViewHolder {	
		String mTag = null;
		TextView mTvTitle = null;
		Spinner mSpAccount = null;
		EditText mEdtAccount = null;
		LinearLayout mRightListArea = null;
		LinearLayout mRightList = null;
		RadioGroup mRgOpenStatus = null;
		RadioButton mRbOpenStatus1 = null;
		RadioButton mRbOpenStatus2 = null;
		RadioButton mRbOpenStatus3 = null;
		ViewSwitcher mVsAccountArea = null;
		List<CheckBox> mLstCheckBox = new ArrayList<CheckBox>();
		View mView = null;
		ArrayAdapter<String> mAccountAdapter = null;
		
		/**
		 * An account is required only when the second option is checked.
		 */
		public boolean isNeedCheckAccount() {
			return mRbOpenStatus2.isChecked();
		}
		
		/**
		 * Returns an empty string under the first or third option. Under the second, child 0 gives
		 * the spinner's selected account, or empty when no adapter was set, and child 1 gives the
		 * edit text upper-cased, so "a12b" becomes "A12B".
		 */
		public String getAccount() {
			String account = "";
			if(!(mRbOpenStatus3.isChecked() || mRbOpenStatus1.isChecked())) {
				int displayedChild = mVsAccountArea.getDisplayedChild();
				if(displayedChild == 0) {
					if(mAccountAdapter != null)
						account = mAccountAdapter.getItem(mSpAccount.getSelectedItemPosition());
				}
				else if(displayedChild == 1) {
					account = mEdtAccount.getText().toString().toUpperCase();
				}
			}
			
			return account;
		}
		
		/**
		 * First option gives "1" on SH or SZ and "2" on HJ or SJ; second gives "9"; third, or none
		 * checked, gives "0".
		 */
		public String getOpenStatus() {
			String openStatus = mRbOpenStatus1.isChecked() ? 
					((!"HJ".equals(mTag) && !"SJ".equals(mTag))?"1":"2") : 
						(mRbOpenStatus2.isChecked() ? "9" : "0");
			return openStatus;
		}
		
		/**
		 * Empty under the third option; otherwise the tags of checked boxes in list order, joined
		 * with ";" and no trailing separator, so checked "1" and "3" give "1;3".
		 */
		public String getRightList() {
			String token = "";
			if(!mRbOpenStatus3.isChecked()) {
				List<CheckBox> checked = new ArrayList<CheckBox>();
				int size = mLstCheckBox.size();
				for (int i = 0; i < size; i++) {
					CheckBox cb = mLstCheckBox.get(i);
					if(cb.isChecked())
						checked.add(cb);
				}
				StringBuffer sb = new StringBuffer();
				size = checked.size();
				for (int i = 0; i < size; i++) {
					CheckBox cb = checked.get(i);
					if(i != size - 1)
						sb.append(cb.getTag()+";");
					else
						sb.append(cb.getTag());
				}
				
				return sb.toString();
			}
			
			return token;
		}
	}

}
