/*
 * Drives the account-opening step that binds a bank for third-party custody: it loads the bank
 * list, shows it with a card-details item, validates the entered data, then signs the agreement
 * text with a local certificate before submitting. The bank list arrives through _cgzd_handler,
 * which rebuilds the list data and fills the name, ID and bank fields. Submitting runs a chain of
 * asynchronous handlers: certificate status query or DN check, optional certificate download and
 * import, detached signature, then the custody form. The last handler stores the returned serial
 * number in qmlsh, which createTCustodyData embeds in the form. A re-custody run, flagged by the
 * "isrecgzd" extra plus a parsed "kbdinfo" open status, takes the DN check path and the renew URL
 * instead of saving the step.
 */
package com.account.opener.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.account.opener.app.CertInstallerActivity;
import com.account.opener.app.R;
import com.account.opener.data.WSKHCGZDBank;
import com.account.opener.data.WSKHCGZDData;
import com.account.opener.data.WSKHData;
import com.account.opener.data.WSKHDetachedSign;
import com.account.opener.data.WSKHDownloadCert;
import com.account.opener.data.WSKHHTXYDataContent;
import com.account.opener.data.WSKHHTXYSets;
import com.account.opener.data.WSKHLoginResult;
import com.account.opener.data.WSKHOpenStatus;
import com.account.opener.data.WSKHQueryCertStatus;
import com.account.opener.data.WSKHResponse;
import com.account.opener.data.WSKHResponseProxy;
import com.account.opener.net.OpenerDataHandler;
import com.galvizo.data.LogoUtils;
import com.galvizo.data.UrlConstant;
import com.pelvirex.android.dialogs.ISimpleDialogListener;
import com.pelvirex.third.custody.TCItemBank;
import com.pelvirex.third.custody.TCItemCard;
import com.pelvirex.third.custody.TCItemData;
import com.pelvirex.third.custody.TCItemDataGroup;
import com.pelvirex.third.custody.TCItemTitle;
import com.pelvirex.third.custody.TCListView;
import com.pelvirex.third.custody.TCustodyAdapter;
import com.pelvirex.third.custody.TCustodyData;
import com.obrenor.raapi.implement.ClientForAndroid;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment for the custody step; _item_selected_data (the chosen bank) and _card_data (the
 * card-details item) are the shared state that the click listener, validation, signing and form
 * building all read.
 */
public class TCustodyFragment extends BaseFragment {
	private static final String TAG = "[TCustodyFragment]";	
	WSKHCGZDData cgzd_data = null;
	WSKHHTXYDataContent _htxy_content = null;
	private static final String STEP_NAME = "cgzd";
	/**
	 * The %s receives the selected bank's name; resetCheckTip renders this through Html.fromHtml
	 * so the agreement title appears underlined and blue in the tip label.
	 */
	private static final String TIP_HTML = "本人已阅读并同意%s" +"<u><font color=\"#0000ff\">《三方存管协议》<font></u>";
	/**
	 * Plain-text twin of TIP_HTML; signMessage formats it with the bank name and signs it, so the
	 * signed wording matches what the user agreed to.
	 */
	private static final String TIP_VALUE = "本人已阅读并同意%s" +"《三方存管协议》";
	private static final String BANK_DES = "选择%s三方存管，请登录%s网站，点击 个人网上银行登录-》银行业务-》第三方存管-》申请第三方存管-》自助注册第三方存管-》选择示例公司-》根据提示操作";
	/**
	 * Banks from this position onward are created hidden; with 99, list indexes 98 and up are
	 * hidden and index 98 is also flagged through setMoreBank.
	 */
	private static final int _INIT_BANK_NUM = 99;
	
	private CheckBox _chx_tip;
	private TextView _txt_tip;
	private EditText _input_bank_num;
	private EditText _input_bank_pwd;
	private TextView _input_card_num;
	private TextView _input_name;
	private TextView txt_bank_des = null;
	private TCListView _list_content;
	private TCustodyData _third_custody_data;
	private TCustodyAdapter _third_custody_adapter;
	private TCItemData _item_selected_data;
	private TCItemData _card_data;
	private WSKHOpenStatus _open_status;
	private WSKHDownloadCert _download_cert_data;
	private boolean _is_recgzd = false;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);		
		Intent intent = getBaseActivity().getIntent();
		// The current step is saved only on a normal run; a re-custody run skips it.
		boolean isrecgzd = intent.getBooleanExtra("isrecgzd", false);
		if (!isrecgzd) {
			saveCurrStepInfo(STEP_NAME);
		}
		requestBankList(STEP_NAME, _cgzd_handler);
		initCGZDMethod(intent);
	}

		/**
		 * Reads the re-custody flag and the "kbdinfo" open status from the launching intent; both
		 * feed isRecgzd, which picks the submit path and the extra GTKHH/ZJZH parameters.
		 */
		public void initCGZDMethod(Intent intent) {
		_is_recgzd = intent.getBooleanExtra("isrecgzd", false);
		String _open_status_value = intent.getStringExtra("kbdinfo");
		if (_open_status_value != null) {			
			_open_status = new WSKHOpenStatus(_open_status_value);	
			// On the first call from onCreate, _card_data has not been built yet, so the name and
			// ID override below has no effect then; initNameAndCardId applies the same override
			// once the bank list has arrived.
			WSKHResponseProxy.fillResponseData(_open_status_value, _open_status);	
			
			//重新填充姓名和证件号
			if ( (_card_data != null) && _is_recgzd && (_open_status != null)) {
				_card_data.setName(_open_status.khxm);
				_card_data.setCardNum(_open_status.zjbh);
				
				if (_input_name != null) {
					_input_name.setText(_open_status.khxm);
				}
				
				if (_input_card_num != null) {
					_input_card_num.setText(_open_status.zjbh);
				}
			}		
		}		
	}
	
	@Override
	public int inflateViewGroupId() {
		return R.layout.fragment_third_custody;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}	

	/**
	 * Binds the list adapter to _third_custody_data; the existing data and adapter are kept if
	 * already created, so the listed banks survive a view rebuild.
	 */
	@Override
	public void initFragment() {
		ViewGroup root = getRootViewGroup();
		_list_content = (TCListView) root.findViewById(R.id.lst_third_custody);
		if (_third_custody_data == null) {
			_third_custody_data = new TCustodyData();
		}
		
		if (_third_custody_adapter == null) {
			_third_custody_adapter = new TCustodyAdapter(getActivity(), _third_custody_data);			
		}
		
		_list_content.setAdapter(_third_custody_adapter);
		_list_content.setOnTCItemClickListener(new TCListView.OnTCItemClickListener() {
			
			@Override
			public void OnTCItemClick(AdapterView<?> parent, View view, int group,
					int posInGroup, int posInGlobal, TCItemData itemData) {
				LogoUtils.error(TAG, "item is : " + (itemData == null ? null : itemData.getName()));
				// An item marked invisible, from the 99th bank onward, does not select anything:
				// clicking it makes every item visible and refreshes the list.
				boolean _isHide = !itemData.isVisiable();
				if (_isHide) {					
					_third_custody_data.setVisiable(true);	
					if (_third_custody_adapter != null) {
						_third_custody_adapter.notifyDataSetChanged();
					}
				} else {											
					// Clears the selection across all groups before marking the clicked bank, so
					// exactly one bank is selected afterwards.
					_third_custody_data.setSelected(false);
					itemData.setSelected(true);
					_item_selected_data = itemData;
					
					if (_item_selected_data != null) {
						_card_data.setBankPwdTitle(_item_selected_data.getBankPwdTitle());
						_card_data.setKHTS(_item_selected_data.getKHTS());
						_card_data.setMmsr(_item_selected_data.getMmsr());
						_card_data.setZDFS(_item_selected_data.hasZDFS());
						_card_data.setCgzdfs(_item_selected_data.getCgadfs()); //重设存管指定方式
						// Copies the bank's password title, tip, password mode and method flags
						// into the card item, then resets the chosen method to "1" so that
						// card-number validation applies again.
						_card_data.setSelectedZDFS("1");						
					}
					resetBankDescription();
					if (_third_custody_adapter != null) {
						_third_custody_adapter.notifyDataSetChanged();
						resetCheckTip();
					}	
				}
			}
		});		
	}

	/**
	 * Rewrites the agreement label with the selected bank's name and resets its colour to black;
	 * nothing happens until both the selection and the label exist.
	 */
	private void resetCheckTip() {
		if ( (_item_selected_data != null) &&  (_txt_tip !=null)) {
			_txt_tip.setTextColor(Color.BLACK);
			_txt_tip.setText(Html.fromHtml(String.format(TIP_HTML,_item_selected_data.getName())));
		}		
	}

	/**
	 * Asks for the step parameters of step_name; for this fragment the answer is the bank list
	 * handled by _cgzd_handler.
	 */
	protected void requestBankList(String step_name, OpenerDataHandler handler) {
		requestGotoStepParams(step_name, handler);
	}
	
	@Override
	public String getTitleName() {
		return "三方存管";
	}	
	
	/**
	 * Parses the bank list reply, rebuilds the whole list and refreshes the agreement tip, in that
	 * order, so the tip uses the bank that updateListContent selected by default.
	 */
	private OpenerDataHandler _cgzd_handler = new OpenerDataHandler() {
		public void onSuccess(String content) {			
			super.onSuccess(content);
			LogoUtils.error(TAG, "_cgzd_handler : " + content);
			cgzd_data = new WSKHCGZDData(content);
			updateListContent(cgzd_data);
			resetCheckTip();
		}
	};
	
	/**
	 * Rebuilds the data from scratch: group 0 holds a title item plus one item per bank, and group
	 * 1 holds the single card-details item. It then fills the name and ID, shows or hides the bank
	 * fields and sets the description.
	 */
	private void updateListContent(WSKHCGZDData cgzd_data) {
		if ( _third_custody_data != null) {
			_third_custody_data.clearAllData();
		}	
		
		// do the group 0 对应自定义 第一个 Item 是一个Title
		TCItemData data = new TCItemData();
		// The title row is the head item of group 0, created with an adapter type that tells the
		// adapter how to render it.
		data.setTitle("请选择第三方存管银行");
		data.setAdapterType(TCItemTitle.class.getName());
		TCItemDataGroup item_data_group = new  TCItemDataGroup (0,2,data);
		
		ArrayList<WSKHCGZDBank> bankList = cgzd_data.getBankList();
		WSKHCGZDBank temp = null;
		for (int i = 0; i < bankList.size(); i++ ) {
			temp = bankList.get(i);
			
			data = new TCItemData();									
			data.setName(temp.YHMC);
			data.setYHDM(temp.YHDM);
			data.setCgzdfs(temp.getCgzdfs());//设置指定方式
			data.setMmsr(temp.MMSR);
			// Two-way binding is flagged only when the method string contains both "1" and "2";
			// for example "1,2" gives true and "1" gives false. createTCustodyData sends this flag
			// as TWOWAYS.
			data.setZDFS(temp.getCgzdfs().contains("1") 
					   && temp.getCgzdfs().contains("2"));
			data.setHtxy(temp.XYID);
			data.setKHTS(temp.KHTS);
			// Phone-bank codes label the password field as a phone-bank password, and every other
			// bank labels it as a card password.
			data.setBankPwdTitle(cgzd_data.isPhoneBank(temp.YHDM)==true?"电话银行密码:":"　银行卡密码:");
			data.setAdapterType(TCItemBank.class.getName());
						
			item_data_group.getItemDataArray().add(data);
			// The first bank becomes the default selection only when nothing is selected yet, so a
			// selection made before a reload is kept.
			if ( (i == 0) && ( _item_selected_data == null)) {				
				_item_selected_data = data;
				_item_selected_data.setSelected(true);
			}	
			// With _INIT_BANK_NUM 99, i = 98 and beyond are hidden, and only i = 98 gets the
			// setMoreBank mark.
			if ((i + 1) >= _INIT_BANK_NUM) {
				data.setVisiable(false);				
			}
			if ( (i + 1) == _INIT_BANK_NUM) {
				data.setMoreBank(i);
			}			
		}		
		_third_custody_data.addItemGroup(item_data_group);
		
		// do the groupt 1 对应的Item 是 银行卡信息
		_card_data = new TCItemData();
		// A fresh card item is built on every reload and takes its titles and method flags from
		// the current selection. With no selection, it stays blank and has no adapter type.
		if (_item_selected_data != null) {
			_card_data.setKHTS(_item_selected_data.getKHTS());
			_card_data.setBankPwdTitle(_item_selected_data.getBankPwdTitle());
			_card_data.setCgzdfs(_item_selected_data.getCgadfs());
			_card_data.setMmsr(_item_selected_data.getMmsr());
			_card_data.setZDFS(_item_selected_data.hasZDFS());
			_card_data.setAdapterType(TCItemCard.class.getName());
		} 		
		
		
		// Group 1 carries no header data, only the card item.
		item_data_group = new  TCItemDataGroup (0,1,null);
		item_data_group.getItemDataArray().add(_card_data);
		_third_custody_data.addItemGroup(item_data_group);
		
		if (_third_custody_adapter != null) {
			_third_custody_adapter.notifyDataSetChanged();
		}
		// Must run after _card_data is created above, because it writes the name and ID into it.
		initNameAndCardId();
		resetBankNum();
		
		// do the 用户存管开户提示协议描述信息
		resetBankDescription();
	}
	
	/**
	 * Fills the name and ID fields from the user's basic profile. When that profile is absent, it
	 * falls back to the "jbzl" object nested in the login result's "stepData". A re-custody open
	 * status then overrides both values.
	 */
	private void initNameAndCardId() {	
		WSKHData _data = getWSKHData();
		WSKHResponse jbzl = _data.getUserJbzl();
		if (jbzl == null) {
			WSKHLoginResult result = null;
			if (_data != null) {
				result = _data.getLoginResult();
			}
			
			WSKHResponse stepData = null;
			if (result != null && (result.getUserLoginInfo() != null)) {
				// stepData is itself a JSON string inside the login info, so it is parsed into its
				// own response before "jbzl" is read.
				stepData = new WSKHResponse(result.getUserLoginInfo().getStringValue("stepData"));
			}
			
			if (stepData != null) {
				jbzl = new WSKHResponse(stepData.getStringValue("jbzl")) ;				
			}
		}		
		
		ViewGroup rootViewGroup = getRootViewGroup();
		if ( _input_name == null) {
			_input_name = (EditText) rootViewGroup.findViewById(R.id.edt_input_name);
		}
		
		if (_input_card_num == null) {
			_input_card_num = (EditText) rootViewGroup.findViewById(R.id.edt_input_card);
		}
		
		// On a normal run, the card item and the two fields take KHXM as the name and ZJBH as the
		// ID number.
		if (jbzl != null) {
			_card_data.setName(jbzl.getStringValue("KHXM"));
			_card_data.setCardNum(jbzl.getStringValue("ZJBH"));
			
			if (_input_name != null) {
				_input_name.setText(jbzl.getStringValue("KHXM"));
			}
			
			if (_input_card_num != null) {
				_input_card_num.setText(jbzl.getStringValue("ZJBH"));
			}
		}
		
		// Re-custody values are applied last so they win over the profile values set just above.
		if ( (_card_data != null) && _is_recgzd && (_open_status != null)) {
			_card_data.setName(_open_status.khxm);
			_card_data.setCardNum(_open_status.zjbh);
			
			if (_input_name != null) {
				_input_name.setText(_open_status.khxm);
			}
			
			if (_input_card_num != null) {
				_input_card_num.setText(_open_status.zjbh);
			}
		}		
	}

	/**
	 * Shows or hides the bank rows from the selected bank's binding method. With method "1", the
	 * password row shows only when the password mode contains "1". Any other non-null method hides
	 * both the password and card-number rows. With no selection, nothing changes.
	 */
	private void resetBankNum() {
		ViewGroup rootViewGroup = getRootViewGroup();
		
		if (_input_bank_pwd == null) {
			_input_bank_pwd = (EditText) rootViewGroup.findViewById(R.id.edt_input_bank_pwd);
		}
		
		if (_input_bank_num == null) {
			_input_bank_num = (EditText) rootViewGroup.findViewById(R.id.edt_input_bank);
		}
		
		if ( (_input_bank_pwd != null) && (_input_bank_num != null)) {
			// The visibility is set on each field's parent group, so the label next to the field
			// is shown or hidden with it.
			if (isSelectWithBank()) {
				if (_item_selected_data != null && (_item_selected_data.getMmsr() != null)
						&& _item_selected_data.getMmsr().contains("1")) {
					// 需要输入银行密码
					ViewGroup _bank_pwd_group = ((ViewGroup) _input_bank_pwd.getParent());
					_bank_pwd_group.setVisibility(View.VISIBLE);					
				}
				else {
					ViewGroup _bank_pwd_group = ((ViewGroup) _input_bank_pwd.getParent());									
					_bank_pwd_group.setVisibility(View.GONE);	
				}
			}
			else if (isSelectNotNull()) {
				// A bank that is not bound by card number needs neither the card number nor the
				// password.
				ViewGroup _bank_pwd_group = ((ViewGroup)_input_bank_pwd.getParent());	
				_bank_pwd_group.setVisibility(View.GONE);	
				
				ViewGroup _bank_number_group = ((ViewGroup)_input_bank_num.getParent());
				_bank_number_group.setVisibility(View.GONE);					
			}
		}
	}
	
	/**
	 * Looks up the description label each time and shows the selected bank's opening tip (KHTS) in
	 * it; without a selection the label is left as it is.
	 */
	private void resetBankDescription() {
		ViewGroup rootViewGroup = getRootViewGroup();
		
		txt_bank_des = (TextView) rootViewGroup.findViewById(R.id.txt_bank_des);
		if ((txt_bank_des != null) && (_item_selected_data != null)) {
			txt_bank_des.setVisibility(View.VISIBLE);			
			txt_bank_des.setText(_item_selected_data.getKHTS());
		}
 	}
	
	/**
	 * True only when a bank is selected and that bank carries a binding-method string.
	 */
	private boolean isSelectNotNull() {
		return (_item_selected_data != null) && (_item_selected_data.getCgadfs() != null);
	}

	/**
	 * Method "1" means the card number is entered in the app; checkTCustody and resetBankNum test
	 * the same condition.
	 */
	private boolean isSelectWithBank() {
		return isSelectNotNull() && (_item_selected_data.getCgadfs().contains("1"));
	}
	
	/**
	 * Result of the re-custody submission: success moves to the next page and failure shows the
	 * server note.
	 */
	private OpenerDataHandler _renew_cgzd_handler = new OpenerDataHandler() {
		public void onSuccess(String content) {			
			super.onSuccess(content);
			LogoUtils.error(TAG, "_renew_cgzd_handler : " + content);
			WSKHResponse response = new WSKHResponse(content);			
			WSKHResponseProxy.fillResponseData(content, response);
			if (response.isSuccess()) {
				getBaseActivity().gotoNextPage();
			} else {
				showMessage(response.getNote());
			}			
		}
	};	
	

	//重新存管时使用的 提交接口
	private void renewCgzd(String formjson, OpenerDataHandler save_step_handler) {
		// Sends the phone number, the form JSON as "formJson" and, when an open status exists, its
		// counter client number and fund account to the renew URL.
		RequestParams params = new RequestParams();
		WSKHData _data = getWSKHData();
		params.put("sj", _data.getPhoneNum());
		if (formjson != null) {
			params.put("formJson", formjson);
		}
		
		if (_open_status != null) {
			params.put("GTKHH", _open_status.gtkhh);
			params.put("ZJZH", _open_status.zjzh);
		}
		requestData(UrlConstant.getRenewCgzdUrl(), params, save_step_handler);
	}
	
	//组装存管提交的表单数据, 重新存管时附带 BDID
	private String createTCustodyData() {		
		// The agreement number is today's yyyyMMdd followed by a four-digit random part, giving 12
		// characters.
		String dateStr =  new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Math.random() is below 1, so the value runs from 1000 up to 9998 after the int cast and
		// always has four digits.
		String str = String.valueOf((int) (Math.random() * 8999 + 1000));
		String xybhStr = dateStr + str;
		String formatData = null;		
		// Sent as TWOWAYS through %b, so the JSON holds the string "true" or "false".
		boolean twoWays = false;
		if (_item_selected_data.hasZDFS()) {
			twoWays = true;
		}		
		
		// Both templates carry the bank account, password, bank code, agreement id, agreement
		// number and the signing serial qmlsh; only the re-custody template adds BDID from the
		// open status.
		if (_is_recgzd && (_open_status != null)) {
			formatData = "{\"CGYHSTR\":[{\"YHZH\":\"%s\",\"YHMM\":\"%s\",\"ZZHBZ\":\"1\",\"BZ\":\"1\",\"YHDM\":\"%s\",\"TWOWAYS\":\"%b\"}],\"CGXYSTR\":[{\"HTXY\":\"%s\",\"XYBH\":\"%s\",\"QMLSH\":\"%s\"}],\"BDID\":\"%s\"}";
			formatData = String.format(formatData,getEditText(_input_bank_num),getEditText(_input_bank_pwd),_item_selected_data.getYHDM(),twoWays,_item_selected_data.getHtxy(),xybhStr,qmlsh,_open_status.bdid);			
		}
		else  {
			formatData = "{\"CGYHSTR\":[{\"YHZH\":\"%s\",\"YHMM\":\"%s\",\"ZZHBZ\":\"1\",\"BZ\":\"1\",\"YHDM\":\"%s\",\"TWOWAYS\":\"%b\"}],\"CGXYSTR\":[{\"HTXY\":\"%s\",\"XYBH\":\"%s\",\"QMLSH\":\"%s\"}]}";
			formatData = String.format(formatData,getEditText(_input_bank_num),getEditText(_input_bank_pwd),_item_selected_data.getYHDM(),twoWays,_item_selected_data.getHtxy(),xybhStr,qmlsh);
		}		
		return formatData;	
	}
	
	/**
	 * Builds the save-step request with the phone number and step name, adds GTKHH and ZJZH on
	 * re-custody, and puts the form JSON under "formjson".
	 */
	@Override
	protected RequestParams prepareSaveStepInfoParams(String stepname, String formjson) {
		RequestParams params = new RequestParams();
		WSKHData _data = getWSKHData();
		params.put("sj", _data.getPhoneNum());
		params.put("stepname", stepname);		
		if (_is_recgzd && (_open_status != null)) {
			//将柜台客户号和资金账号 等作为参数传递
			params.put("GTKHH", _open_status.gtkhh);
			params.put("ZJZH", _open_status.zjzh);
		}
		
		if (formjson != null) {
			params.put("formjson", formjson);
		}
		return params;
	}
	
	/**
	 * Result of the normal step save: success moves to the next page and failure shows the server
	 * note.
	 */
	private OpenerDataHandler _save_step_handler = new OpenerDataHandler() {
		public void onSuccess(String content) {			
			super.onSuccess(content);
			LogoUtils.error(TAG, "_save_step_handler : " + content);
			WSKHResponse response = new WSKHResponse(content);			
			WSKHResponseProxy.fillResponseData(content, response);
			if (response.isSuccess()) {
				getBaseActivity().gotoNextPage();
			} else {
				showMessage(response.getNote());
			}			
		}
	};	
	//从服务器获取, 流水号
	private String qmlsh = "";
	
	/**
	 * Entry point for submission. After validation passes, a re-custody run starts with checkDn. A
	 * normal run either queries the certificate status or, when a status is already cached, signs
	 * at once. Each branch ends in _detached_sign_handler, which fills qmlsh before the form is
	 * built.
	 */
	public void submitData() {
		try {		
			if ( checkTCustody() ) {
				WSKHData _data = getWSKHData();
				if (_is_recgzd && (_open_status != null)) {
					if (_data != null && (_data.getKHLX() == 1)) {
						checkDn();
					} else {
						checkDn();
					}
				} else {
					// A cached status comes from an earlier query in this session through
					// resetCertStatus.
					WSKHQueryCertStatus status = _data.getCertStatus();
					if (status == null) {
						queryCertRequestStatus();
					} else {					
						detachedSignCert();
					}
				}
			}
			
		} catch (Exception e) {
			// Any exception thrown while validating or starting the chain ends here with the same
			// prompt to check that the local certificate is downloaded and installed.
			showMessage("请确认本地证书已下载并安装");
			return;
		}		
	}
	
	/**
	 * Checks, in order: card number and password (only for binding method "1"), name, ID number,
	 * agreement checkbox and selected bank, and stops at the first failure. Every message but the
	 * checkbox one appears through showMessage; the checkbox case opens a dialog instead and also
	 * returns false.
	 */
	private boolean checkTCustody() {
		ViewGroup rootViewGroup = getRootViewGroup();
		_input_name = (TextView) rootViewGroup.findViewById(R.id.edt_input_name);
		_input_bank_num = (EditText) rootViewGroup.findViewById(R.id.edt_input_bank);
		_input_bank_pwd = (EditText) rootViewGroup.findViewById(R.id.edt_input_bank_pwd);
		_input_card_num = (TextView) rootViewGroup.findViewById(R.id.edt_input_card);
		
		String message = null;		
		// The card and password checks apply only when the chosen method is "1" and the selected
		// bank also supports method "1"; choosing method "2" skips both.
		if (_card_data.getSelectedZDFS().contains("1") //自动指定
				&& (_item_selected_data != null) && ( _item_selected_data.getCgadfs() != null)	
				&& _item_selected_data.getCgadfs().contains("1")) { //有银行指定					
				if (message == null) {
					// The card number must be 15 to 20 characters; for example 16 passes and 14 or
					// 21 fail.
					String _bank_num_value = getEditText(_input_bank_num);		
					if ( (_input_bank_num == null) || TextUtils.isEmpty(_bank_num_value) ) {
						message = "银行借记卡号输入不正确，请重新输入";
					} else if ( (_bank_num_value.length() < 15)
					|| (_bank_num_value.length() > 20) ) {
						message = "银行借记卡号输入不正确，请重新输入";
					} 
				}
				
				if (message == null) {
					// The password is required only when the bank's password mode contains "1",
					// and it must then be at least 6 characters.
					String _bank_pwd_value = getEditText(_input_bank_pwd);	
					if ( (_item_selected_data != null) && (_item_selected_data.getMmsr() != null)
						&& _item_selected_data.getMmsr().contains("1") ) {
						if ((_input_bank_pwd == null) || TextUtils.isEmpty(_bank_pwd_value)	
							|| ( _bank_pwd_value.length() < 6) ) {
							message = "银行密码输入不正确，请重新输入";
						}
					}
				}
		}

		if ( message == null) {		
			// getEditText returns "" for a missing view, so TextUtils.isEmpty catches both a
			// missing view and an empty field.
			String _input_name_value = getEditText(_input_name);
			if ( (_input_name == null) || TextUtils.isEmpty(_input_name_value)) {
				message = "请输入您的真实姓名";				
			} else {		
				// The name must be 1 to 10 CJK ideographs, an optional single middle dot or
				// period, then 1 to 10 more; a single character therefore fails.
				String patenName = "^[\u4e00-\u9fa5]{1,10}[\u00b7.]{0,1}[\u4e00-\u9fa5]{1,10}$";
				if (!_input_name_value.matches(patenName)) {
					message = "姓名输入不正确，请重新输入";
				}
			}
		}

		if (message == null) {
			String _card_num_value = getEditText(_input_card_num);
			if ( (_input_card_num == null) || TextUtils.isEmpty(_card_num_value)) {
				message = "身份证号为空";
			} else {		
				// Fewer than 18 characters is rejected outright; only exactly 18 characters goes
				// on to the pattern and age checks.
				if ( _card_num_value.length() < 18 ) {
					message = "身份证号码输入长度不对，请重新输入";
				} else if (_card_num_value.length() == 18) {
					// At length 18, only 18 digits, or 17 digits followed by X or x, can match.
					String patenCardno = "^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$";
					if (! _card_num_value.matches(patenCardno) ) {
						message = "身份证号码输入错误，请重新输入";
					}
					else {		
						try {				
							// Characters 6 to 13 are the yyyyMMdd birth date; if they are not a
							// number, the catch below reports an invalid ID.
							String date = _card_num_value.substring(6, 14);
							int csrq = Integer.valueOf(date);
							
							SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
							Date now = new Date();
							int currentDateN = Integer.valueOf( formatter.format(now));
							// Both dates are compared as yyyyMMdd integers, so 18 years equals a
							// difference of 180000; a difference of 179999 is one day short and is
							// refused. Math.abs also refuses birth dates less than 18 years in the
							// future.
							if (( Math.abs(currentDateN - csrq) )< 180000) {
								message = "您未满18周岁，未成年不能开户";
							} 
						} catch (Exception e) {
							message = "身份证号码输入错误，请重新输入";
							e.printStackTrace();
						}									
					}
				}				
			}
		}
		

		// An unchecked agreement opens a dialog instead of a message: agreeing ticks the box, so
		// the user must press submit again, and declining quits the app.
		if ( (message == null) && ( (_chx_tip == null) || (! _chx_tip.isChecked()))  ) {	
			message = "您是否同意签署三方存管协议？";
			BaseFragment.VerifyXYFragment fragment = new BaseFragment.VerifyXYFragment("温馨提示", message,"同意", "不同意");
			fragment.show(getBaseActivity().getSupportFragmentManager(), "", new ISimpleDialogListener() {				
				@Override
				public void onPositiveButtonClicked(int requestCode) {
					if (_chx_tip != null) {
						_chx_tip.setChecked(true);
					}
				}
				
				@Override
				public void onNegativeButtonClicked(int requestCode) {
					getBaseActivity().quitApp();				
				}
			});
			return false;
		}
		
		
		// A missing selection overwrites any earlier message, because it is checked last.
		if (_item_selected_data == null) {
			message = "请选择第三方存管";
		}
		
		if (!TextUtils.isEmpty(message)) {
			showMessage(message);
			return false;
		}

		return true;
	}
	
	/**
	 * Returns "" when the field is absent and null when its text is null; callers check both with
	 * TextUtils.isEmpty.
	 */
	private String getEditText (EditText edt_text) {
		String s = "";
		if (edt_text != null) {
			Editable l_editable = edt_text.getText();
			s = l_editable == null ? null : l_editable.toString();
		}
		
		return s;
	}
	
	/**
	 * The TextView overload is the one chosen for the name and ID fields, because those fields are
	 * declared as TextView.
	 */
	private String getEditText (TextView edt_text) {
		String s = "";
		if (edt_text != null) {
			CharSequence l_text = edt_text.getText();
			s = l_text == null ? null : l_text.toString();
		}
		return s;
	}
	
	/**
	 * Called from outside this fragment to hand over the agreement checkbox and its label. The
	 * checkbox listener does nothing, so only isChecked is read at submit time. Tapping the label
	 * fetches the selected bank's agreement text.
	 */
	public void setChxTip(CheckBox chx_tip, TextView txt_tip) {
		_txt_tip = txt_tip;
		_chx_tip = chx_tip;
		if ( (_chx_tip != null) && (_txt_tip != null) ) {
			_chx_tip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			});
			
			_txt_tip.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					WSKHCGZDBank bank = getSelectedBank();
					if (bank != null) {
						requestCgxy(bank.YHDM, _htxy_handler);
					} else {
						showMessage("您还未选择三方存管银行");
					}
				}
			});
		}
	}

	/**
	 * Fetches the agreement text for the bank code; the reply goes to _htxy_handler.
	 */
	protected void requestCgxy(String yhdm, OpenerDataHandler handler) {
		RequestParams params = prepareCgxy(yhdm);		
		requestData(UrlConstant.getCgxyUrl(), params, handler);
	}

	protected RequestParams prepareCgxy(String yhdm) {
		RequestParams params = new RequestParams();
		params.put("yhdm", yhdm);
		return params;
	}
	
	/**
	 * Shows the fetched agreement. The content is recorded in the shared agreement set, created on
	 * the data object on first use. _khxy_array is replaced so it holds only the latest agreement.
	 */
	private OpenerDataHandler _htxy_handler = new OpenerDataHandler() {
		public void onSuccess(String content) {			
			super.onSuccess(content);
			LogoUtils.error(TAG, "_htxy_handler" + content);
			// An empty reply is ignored without any message.
			if ( !isEmptyJsonData(content) ) {
				WSKHResponse response = new WSKHResponse(content);
				WSKHResponseProxy.fillResponseData(content, response);
				if (response.isSuccess()) {
					WSKHData _data = getWSKHData();
					if (_data != null) {
						WSKHHTXYSets l_wskh_htxy_sets = _data.getHTXYSets();
						if (l_wskh_htxy_sets == null) {
							l_wskh_htxy_sets = new WSKHHTXYSets();
							_data.setHTXYSets(l_wskh_htxy_sets);
						}
											
						_htxy_content = new WSKHHTXYDataContent(content);	
						if (_khxy_array != null) {
							_khxy_array.clear();
							_khxy_array.add(_htxy_content);
						}
						WSKHResponseProxy.fillResponseData(content, _htxy_content);
						l_wskh_htxy_sets.addHTXYData(_htxy_content);						
						// The agreement body is trimmed and wrapped in html tags before
						// Html.fromHtml renders it in the dialog.
						showMessage("三方存管协议", Html.fromHtml("<html>"+_htxy_content.getXYNR().trim()+"</html>"),"确定");						
					}					
				} else {
					showMessage(response.getNote());
				}
			}
		}
	};		
	
	/**
	 * Holds at most one entry, the agreement last shown by _htxy_handler.
	 */
	private ArrayList<WSKHHTXYDataContent> _khxy_array = new ArrayList<WSKHHTXYDataContent>();
	
	/**
	 * Finds the raw bank record whose code matches the selected item; returns null when nothing is
	 * selected or the list is empty.
	 */
	public WSKHCGZDBank getSelectedBank() {
		WSKHCGZDBank bank = null;
		if ( (_item_selected_data != null) && (_item_selected_data.getYHDM() != null) ) {
			ArrayList<WSKHCGZDBank> list = cgzd_data.getBankList();
			int nlen = list != null ? list.size() : 0;
			for (int i = 0; i < nlen; i++) {
					bank = list.get(i);
					if    ( (bank.YHDM != null) && bank.YHDM.equals(_item_selected_data.getYHDM())) {
							return bank;
					}
			}
		}		
		return bank;	
	}
	
	/**
	 * Re-custody mode needs both the intent flag and a parsed open status; submitData and the
	 * dialog in prepareDetachedSignCert test the same condition.
	 */
	public boolean isRecgzd() {
		return _is_recgzd && (_open_status != null);
	}
	
	/**
	 * Selects method "1", which makes checkTCustody validate the card number and password again.
	 */
	public void changeToZjzd(View view) {
		_card_data.setSelectedZDFS("1");
		_third_custody_adapter.notifyDataSetChanged();		
	}

	/**
	 * Selects method "2", which makes checkTCustody skip the card number and password checks.
	 */
	public void changeToYzd(View view) {
		_card_data.setSelectedZDFS("2");
		_third_custody_adapter.notifyDataSetChanged();				
	}		
	
	/**
	 * Receives message 17 from _reload_cert_handler ten seconds after a certificate reload
	 * succeeds, runs the DN check and removes request 1 from requestObserver, which that handler
	 * added.
	 */
	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 17) {
				checkDn();
				requestObserver.removeRequest(1);
			}
		}
	};
	
	/**
	 * Stores the download result on the shared data so detachedSignCert can read the new SN and
	 * DN. On success it imports the certificate under the device model name and signs straight
	 * away.
	 */
	OpenerDataHandler _download_cert_handler = new OpenerDataHandler() {
		public void onSuccess(String content) {			
			super.onSuccess(content);
			LogoUtils.error(TAG, "_download_cert_handler : " + content);
			_download_cert_data = new WSKHDownloadCert(content);
			WSKHResponseProxy.fillResponseData(content, _download_cert_data);	
			WSKHData _data = getWSKHData();
			_data.setDownloadCert(_download_cert_data);
			if (_download_cert_data.isSuccess()) {				
					ClientForAndroid cfa = getClientForAndroid();
					LogoUtils.error(TAG, "验证pin_download_cert："+ cfa.VerifyUserPIN("", getBaseActivity().getUserCertPwd(), 0));
					// The certificate must be imported before detachedSignCert, because getCertId
					// looks it up among the locally installed certificates.
					cfa.ImportCert(Build.MODEL, _download_cert_data.getZSSJ());					
					detachedSignCert();				
			} else {	
				showMessage(_download_cert_data.getNote());
			}
		}
	};		
	/**
	 * Certificate request produced by dowloadCert and read by requestDownLoadCert.
	 */
	private String PKCS;
	/**
	 * Builds a 1024-bit RSA certificate request for the status holder's name and email, then posts
	 * the download request to the handler created with this fragment.
	 */
	private void dowloadCert() {
		WSKHData _data = getWSKHData();
		WSKHQueryCertStatus status = _data.getCertStatus();
		if ( status != null) {
			ClientForAndroid cfa = getClientForAndroid();
			LogoUtils.error(TAG, "验证pinrun************："+ cfa.VerifyUserPIN("", getBaseActivity().getUserCertPwd(), 0));
			PKCS = cfa.GenCSR(Build.MODEL, status.getKHXM(), status.getEMAIL(), "", "", 1024, "RSA");
			if (PKCS != null) {
				// Removing the CR and LF characters lets the request sit inside a one-line JSON
				// string value.
				PKCS = PKCS.replace("\r", "");	//去掉多余的回车符
				PKCS = PKCS.replace("\n", "");	//去掉行尾的换行符
				handler.post(new Runnable() {
					@Override
					public void run() {
						requestDownLoadCert();
					}
				});
			}
		}		
	}
	
	/**
	 * Sends type, customer number, auth code, the stripped request and the account type as one
	 * JSON string in parameter "p"; a missing request shows an error instead.
	 */
	private void requestDownLoadCert() {
		try {
			if (PKCS != null) {
				String object = "{\"LX\":\"%s\",\"CKH\":\"%s\",\"AUTHCODE\":\"%s\",\"PKCS\":\"%s\", \"BFJG\":\"%s\"}";
				WSKHData _data = getWSKHData();
				WSKHQueryCertStatus l_status = _data.getCertStatus();			
				object = String.format(	object, 
									 l_status.getLX(),		
									 l_status.getCKH(), 		
									 l_status.getAUTHCODE(),				
									 PKCS, 
									 _data.getKHLX()+"");
				RequestParams params = prepareDownloadCertParams(object.toString());			
				requestData(UrlConstant.getDownloadCertUrl(), params, _download_cert_handler);
			} else {
				showMessage("下载数字证书参数错误");				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}	
	
	private RequestParams prepareDownloadCertParams(String jsonParam) {
		RequestParams params = new RequestParams();
		params.put("p", jsonParam);			
		return params;
	}
	
	/**
	 * Signs the agreement text and sends the detached signature. The SN comes from the downloaded
	 * certificate or else the queried status. The DN tries the same two sources and then a search
	 * of the local store by SN.
	 */
	private void detachedSignCert() {
		WSKHData _data = getWSKHData();
		WSKHQueryCertStatus status = _data.getCertStatus();
		WSKHDownloadCert cert = _data.getDownloadCert();
		String sn = cert == null ? null : cert.getSN();	
		String dn = cert == null ? null : cert.getDN();	
		if (TextUtils.isEmpty(sn) && (status != null)) {
			sn = status.getSN();
		}
		
		if (dn == null) {
			dn = status.getDN();
		}
		
		if ( dn == null) {
			dn = getCertDN(sn);
		}		
		// The signed text is built from TIP_VALUE plus the agreement id, the same value sent as
		// "value" below.
		String signMessage = signMessage();
		LogoUtils.error("hqq", "byte之前："+signMessage);
		String id = getCertId(sn);
		ClientForAndroid cfa = getClientForAndroid();
		cfa.VerifyUserPIN("", getBaseActivity().getUserCertPwd(), 0);
		String signature = null;
		try {
			// The text is signed as GBK bytes, so the server must check it against the same
			// encoding.
			byte[] srcData = signMessage.getBytes("GBK");
			// Signs with SHA1 using the local certificate whose serial equals sn; the account type
			// is passed through.
			signature = cfa.SignMessageBYTE(srcData, id, "SHA1", _data.getKHLX());
			LogoUtils.error("hqq", "byte之后的："+new String(srcData, "GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The signature stays null if GBK encoding fails, and the request is still sent.
		RequestParams params = prepareDetachedSignParams(sn, dn, signMessage, signature);
		
		requestData(UrlConstant.getDetachedSignUrl(), params, _detached_sign_handler);
	}
	
	/**
	 * Scans the local certificates and returns the subject of the one whose serial equals SN; when
	 * several match, the last one wins. Returns null when none match or the store returns nothing.
	 */
	private String getCertDN(String SN) {
		ClientForAndroid cfa = getClientForAndroid();
		cfa.VerifyUserPIN("", getBaseActivity().getUserCertPwd(), 0);
		String DN = null;
		// The same filter arguments are used in getCertId, so both methods walk the same list.
		String[] certArr = cfa.FilterCert("","","",0,30);
		if (certArr != null) {
			for (String cert: certArr) {
				LogoUtils.error(TAG, "查找证书************:"+ cert);
				Integer verifyPin1 = cfa.VerifyUserPIN("", getBaseActivity().getUserCertPwd(), 0);
				LogoUtils.error(TAG, "验证pin1************："+verifyPin1);
				String sn = cfa.GetCertSerialNumber(cert);
				LogoUtils.error(TAG, "查找证书SN************:"+sn);
				if (sn.equals(SN)){
					Integer verifyPin2 = cfa.VerifyUserPIN("", getBaseActivity().getUserCertPwd(), 0);
					LogoUtils.error(TAG, "验证2pin************："+verifyPin2);
					DN = cfa.GetCertSubject(cert);
					LogoUtils.error(TAG, "DN************："+DN);
				}
			}
			return DN;
		}
		return DN;
	}
	
	/**
	 * Returns the handle of the local certificate whose serial equals SN, the last match if
	 * several; null means no such certificate is installed.
	 */
	private String getCertId(String SN) {
		ClientForAndroid cfa = getClientForAndroid();
		cfa.VerifyUserPIN("", getBaseActivity().getUserCertPwd(), 0);
		String id = null;
		String[] certArr = cfa.FilterCert("","","",0,30);
		if (certArr != null) {
			for (String cert: certArr) {
				LogoUtils.error(TAG, "查找证书:"+ cert);
				int i = cfa.VerifyUserPIN("", getBaseActivity().getUserCertPwd(), 0);
				LogoUtils.error(TAG, "验证pin："+i);

				String sn = cfa.GetCertSerialNumber(cert);
				LogoUtils.error(TAG, "查找证书SN:"+sn);
				// The loop does not stop at a match, so a later match replaces an earlier one.
				if (sn.equals(SN))
					id = cert;
			}
			return id;
		}
		return id;
	}
	
	/**
	 * After a successful signature, stores the server record id as qmlsh; createTCustodyData reads
	 * it, so it must be set before either submission below.
	 */
	OpenerDataHandler _detached_sign_handler = new OpenerDataHandler() {
		public void onSuccess(String content) {			
			super.onSuccess(content);
			LogoUtils.error(TAG, "_detached_sign_handler result : " + content);
			WSKHDetachedSign response = new WSKHDetachedSign(content);			
			WSKHResponseProxy.fillResponseData(content, response);			
			if (response.isSuccess()) {
				// 获取流水号
				qmlsh = response.getRecordid();
				if (qmlsh == null) {
					String message = "签名流水号为空";
					showMessage(message);					
				} else {
					// Re-custody posts to the renew URL; a normal run saves the step through the
					// base class.
					if (_is_recgzd && (_open_status != null)) {
						renewCgzd(createTCustodyData(),_renew_cgzd_handler);			
					} else {
						saveStepInfo(STEP_NAME, createTCustodyData(),_save_step_handler);
					}
				}
			} else {
				showMessage(response.getNote());
			}						
		}
	};	
	
	/**
	 * Returns the bank name inserted into TIP_VALUE followed by the agreement id; with no
	 * selection, the result is an empty string.
	 */
	public String signMessage() {
		StringBuffer buffer = new StringBuffer();
		String value = null;
		if (_item_selected_data != null) {
			value = String.format(TIP_VALUE, _item_selected_data.getName());
			value += "协议id:"+_item_selected_data.getHtxy();
			buffer.append(value);
		}
		value = buffer.toString();
		return value;
	}
	
	/**
	 * Puts the serial, subject, signed text, signature and the account type as "bfjg" into one
	 * request.
	 */
	private RequestParams prepareDetachedSignParams(String sn, String dn, String value, String sign) {
		WSKHData _data = getWSKHData();
		int khlx = _data.getKHLX();
		RequestParams params = new RequestParams();
		params.put("sn", sn);
		params.put("dn", dn);
		params.put("value", value);
		params.put("sign", sign);
		params.put("bfjg", khlx+"");		
		return params;
	}
	
	/**
	 * Normal-run certificate status reply: the nested certJson is cached, and signing starts only
	 * when prepareDetachedSignCert finds a local certificate.
	 */
	OpenerDataHandler _query_cert_handler = new OpenerDataHandler() {
		public void onSuccess(String content) {			
			super.onSuccess(content);
			LogoUtils.error(TAG, "_query_cert_handler : " + content);
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);	
			if (response.isSuccess()) {			
				String certJson = response.getStringValue("certJson");
				LogoUtils.error("[CerFragment]", "_query_cert_handler : " + certJson);
				resetCertStatus(certJson);
				// A false result means a download or an install dialog has started instead, and
				// that path continues the chain itself.
				if ( prepareDetachedSignCert() ){
					detachedSignCert();
				}					
			} else {	
				showMessage(response.getNote());
			}
		}
	};
	
	/**
	 * Re-custody DN check reply: it handles the result exactly like _query_cert_handler, caching
	 * certJson and signing when a local certificate is present.
	 */
	OpenerDataHandler _check_cert_dn_handler = new OpenerDataHandler() {
		public void onSuccess(String content) {			
			super.onSuccess(content);
			LogoUtils.error(TAG, "_check_cert_dn_handler : " + content);
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);	
			if (response.isSuccess()) {			
				String certJson = response.getStringValue("certJson");
				LogoUtils.error("[CerFragment]", "_query_cert_handler : " + certJson);
				resetCertStatus(certJson);
				if ( prepareDetachedSignCert() ) {
					detachedSignCert();
				}					
			} else {	
				showMessage(response.getNote());
			}
		}
	};

	
	/**
	 * Empty certJson shows a message and leaves any cached status in place; otherwise the parsed
	 * status replaces the cached one.
	 */
	private void resetCertStatus(String certJson) {
		if ( isEmptyJsonData(certJson) ) {
			showMessage("查询数字证书内容为空");
			return;					
		}
		
		WSKHQueryCertStatus _query_cert_data = new WSKHQueryCertStatus(certJson);
		WSKHResponseProxy.fillResponseData(certJson, _query_cert_data);
		WSKHData _data = getWSKHData();
		_data.setCertStatus(_query_cert_data);		
	}
	
	/**
	 * Asks for the certificate status by phone number and account type; the reply goes to
	 * _query_cert_handler.
	 */
	private void queryCertRequestStatus() {
		WSKHData _data = getWSKHData();
		String phoneNum = _data.getPhoneNum();
		String bfjg = _data.getKHLX() + "";
		RequestParams params = prepareQueryCertParams(phoneNum, bfjg);
		requestData(UrlConstant.getQueryCertUrl(), params, _query_cert_handler);		
	}
	
	private RequestParams prepareQueryCertParams(String phoneNum, String bfjg) {
		RequestParams params = new RequestParams();
		params.put("sj", phoneNum);
		params.put("bfjg", bfjg);
		return params;
	}	
	
	/**
	 * Returns true only when a local certificate matches the known SN. If none is found, it opens
	 * either the install dialog or a certificate download; both return false, so the caller does
	 * not sign yet.
	 */
	private boolean prepareDetachedSignCert() {
		boolean status = false;
		WSKHData _data = getWSKHData();
		WSKHQueryCertStatus query_cert_status = _data.getCertStatus();
		WSKHDownloadCert cert = _data.getDownloadCert();
		String sn = cert == null ? null : cert.getSN();
		if (TextUtils.isEmpty(sn) && (query_cert_status != null)) {
			sn = query_cert_status.getSN();
		}
		
		// When the SN is null, no installed serial can equal it, so the id stays null and the
		// no-certificate branches below run.
		String id = getCertId(sn);
		// With no matching certificate and this fixed password value, the user is offered
		// CertInstallerActivity instead of an in-app download.
		if (  TextUtils.isEmpty(id) && getBaseActivity().getUserCertPwd().equals("0Mozilla")) {
			String message = "证书内容为空，是否下载安装证书？";
			BaseFragment.VerifyXYFragment fragment = new BaseFragment.VerifyXYFragment("温馨提示", message,"确定", null);
			fragment.show(getBaseActivity().getSupportFragmentManager(), "", new ISimpleDialogListener() {				
				@Override
				public void onPositiveButtonClicked(int requestCode) {
					Intent intent = new Intent( getBaseActivity(),CertInstallerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isgotonext", false);
					if (isRecgzd()) {
						intent.putExtra("kbdinfo", _open_status.toString());
					}
					startActivityForResult(intent, 0);						
				}
				@Override
				public void onNegativeButtonClicked(int requestCode) {
										
				}
			});
		} else if (TextUtils.isEmpty(id)) {
			// With any other password value, the certificate is downloaded and imported here, and
			// _download_cert_handler then signs.
			dowloadCert();			
		} else {			
			// A matching local certificate exists, so the caller can sign at once.
			status = true;
		}		
		return status;
	}
	
	/**
	 * Requests a certificate reload using the branch id, phone number and the open status's ID
	 * type, number and name; this needs a non-null _open_status.
	 */
	private void reloadCert() {
		WSKHData _data = getWSKHData();
		String phoneNum = _data.getPhoneNum();
		RequestParams params = new RequestParams();
		params.put("yyb", _data.getYYBID());
		params.put("sj", phoneNum);
		params.put("zjlb", _open_status.zjlb);
		params.put("zjbh", _open_status.zjbh);
		params.put("khxm", _open_status.khxm);
		
		requestData(UrlConstant.getReloadCertUrl(), params, _reload_cert_handler);
	}
	
	/**
	 * On success, schedules message 17 for ten seconds later, which triggers checkDn through
	 * handler2, and registers request 1 with requestObserver until then.
	 */
	OpenerDataHandler _reload_cert_handler = new OpenerDataHandler() {
		public void onSuccess(String content) {			
			super.onSuccess(content);
			LogoUtils.error(TAG, "_reload_cert_handler : " + content);
			WSKHResponse response = new WSKHResponse(content);
			WSKHResponseProxy.fillResponseData(content, response);	
			if (response.isSuccess()) {		
				// The what value 17 is the only one handler2 acts on.
				Message msg = new Message();
				msg.what = 17;
				handler2.sendMessageDelayed(msg, 10 * 1000);
				requestObserver.addRequest(1);
			} else {	
				showMessage(response.getNote());
			}
		}
	};
	
	/**
	 * Asks the server to check the certificate DN for the account type and the open status's ID
	 * type, number and name; this needs a non-null _open_status, and the reply goes to
	 * _check_cert_dn_handler.
	 */
	private void checkDn() {
		WSKHData _data = getWSKHData();
		String bfjg = _data.getKHLX() + "";
		RequestParams params = new RequestParams();
		params.put("bfjg", bfjg);
		params.put("zjlb", _open_status.zjlb);
		params.put("zjbh", _open_status.zjbh);
		params.put("khxm", _open_status.khxm);		
		requestData(UrlConstant.getCheckDnCertUrl(), params, _check_cert_dn_handler);				
	}	
}
