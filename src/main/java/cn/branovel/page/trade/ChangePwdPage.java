/*
 * Lets the user change either the trading or the fund password, typed on an on-screen number
 * keyboard. Two tappable areas act as a radio pair: trade starts selected, and each tap selects
 * one and deselects the other. requestChangePwd reads that choice to set the password type and to
 * decide whether to send the main fund account. The OK button checks the three fields before
 * sending. On a successful ChangePwdPackage reply an alert is shown, and closing it stores the new
 * password in UserInfo when the trade type was chosen, then clears the fields.
 */
package cn.branovel.page.trade;

import android.content.DialogInterface;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.UserInfo;
import cn.branovel.http.trade.pkg.ChangePwdPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.utils.KeyboardUtils;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdPage extends PageImpl
{
	private EditText mEdtNewPwd = null;
	
	private EditText mEdtOldPwd = null;
	
	private EditText mEdtConfirmPwd = null;
	
	private TextView mTvOk = null;
	
	private KeyboardView mKeyboardView = null;
	
	/**
	 * Created in initData from mKeyboardView, which initPage looks up. The touch listeners and
	 * reset all go through it.
	 */
	private KeyboardUtils mKeyboardUtils = null;
	
	/**
	 * Type codes matched by index to TYPES_NAMES; requestChangePwd writes the same "T" and "C"
	 * codes directly.
	 */
	private String[] TYPES_IDS = {"T","C"};
	
	private String[] TYPES_NAMES = {"　交易密码　","　资金密码　"};
	
	private LinearLayout mLlPwdTradeArea = null;
	
	private LinearLayout mLlPwdFundArea = null;
	
	private ImageView mIvPwdTrade = null;

	
	private ImageView mIvPwdFund = null;
	
	@Override
	protected void initPage()
	{
		setContentView(R.layout.layout_changepwdpage);
		
		mIvPwdFund = (ImageView) findViewById(R.id.changepwdpage_iv_pwdfund);
		if(mIvPwdFund != null)
		{
			mIvPwdFund.setSelected(false);
		}
		
		mIvPwdTrade = (ImageView) findViewById(R.id.changepwdpage_iv_pwdtrade);
		if(mIvPwdTrade != null)
		{
			mIvPwdTrade.setSelected(true);
		}
		
		 mLlPwdTradeArea = (LinearLayout) findViewById(R.id.changepwdpage_ll_pwdtradearea);
		 if(mLlPwdTradeArea != null)
		 {
			 mLlPwdTradeArea.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					mIvPwdFund.setSelected(false);
					mIvPwdTrade.setSelected(true);
				}
			});
		 }
		 
		 mLlPwdFundArea = (LinearLayout) findViewById(R.id.changepwdpage_ll_pwdfundarea);
		 if(mLlPwdFundArea != null)
		 {
			 mLlPwdFundArea.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					mIvPwdFund.setSelected(true);
					mIvPwdTrade.setSelected(false);
				}
			});
		 }
		 
		mEdtOldPwd = (EditText) findViewById(R.id.changepwdpage_edt_oldpwd);
		if(mEdtOldPwd != null)
		{
			// Returning true consumes the touch, so the EditText's default handling does not run.
			// Instead, the number keyboard is attached to this field.
			mEdtOldPwd.setOnTouchListener(new View.OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					mKeyboardUtils.showKeyboard(mEdtOldPwd, R.xml.keyboard_number);
					return true;
				}
			});
		}
		
		mEdtNewPwd = (EditText) findViewById(R.id.changepwdpage_edt_newpwd);
		if(mEdtNewPwd != null)
		{
			mEdtNewPwd.setOnTouchListener(new View.OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					mKeyboardUtils.showKeyboard(mEdtNewPwd, R.xml.keyboard_number);
					return true;
				}
			});
		}
		
		mEdtConfirmPwd = (EditText) findViewById(R.id.changepwdpage_edt_confirmpwd);
		if(mEdtConfirmPwd != null)
		{
			mEdtConfirmPwd.setOnTouchListener(new View.OnTouchListener()
			{
				
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					mKeyboardUtils.showKeyboard(mEdtConfirmPwd, R.xml.keyboard_number);
					return true;
				}
			});
		}
			
		mKeyboardView = (KeyboardView) findViewById(R.id.changepwdpage_keyboardview);
		
		mTvOk = (TextView) findViewById(R.id.changepwdpage_tv_ok);
		if(mTvOk != null)
		{
			mTvOk.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					String oldPwd = mEdtOldPwd.getText().toString();
					String newPwd = mEdtNewPwd.getText().toString();
					String confirmPwd = mEdtConfirmPwd.getText().toString();
					
					// Checks run in order and the first failure shows its tip. For example, old
					// "1234" and new "1234" report the same-password tip before the confirmation
					// field is looked at.
					if(oldPwd.length() == 0)
					{
						showTip("原密码不能为空!");
					}
					else if(newPwd.length() == 0)
					{
						showTip("新密码不能为空!");
					}
					else if(newPwd.equals(oldPwd))
					{
						showTip("新密码与原密码相同,请重新输入!");
					}
					else if(confirmPwd.length() == 0)
					{
						showTip("密码确认不能为空!");
					}
					else if(!newPwd.equals(confirmPwd))
					{
						showTip("两次输入密码不一致!");
					}
					else
					{
						requestChangePwd(oldPwd, newPwd);
					}
				}
			});
		}
		

		
		 bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData()
	{
		
		mKeyboardUtils = new KeyboardUtils(getContext(), mKeyboardView);
		// Input starts on the old-password field.
		mKeyboardUtils.showKeyboard(mEdtOldPwd, R.xml.keyboard_number);
	}
	
	private void requestChangePwd(String oldPwd,String newPwd)
	{
		UserInfo info = DataModule.getInstance().getUserInfo();
		String mainFundAccount =info.getMainFundAccount();
		Map<String, String> data = new HashMap<String, String>();
		// pwd_type follows the selected area. The fund account is filled only for the fund
		// password and sent empty for the trading password.
		data.put("pwd_type", mIvPwdTrade.isSelected() ? "T" : "C");
		data.put("fund_account", mIvPwdFund.isSelected() ? mainFundAccount : "");
		data.put("new_pwd", newPwd);
		data.put("org_pwd", oldPwd);
		// change password request
		requestTrade((short) 3003, data);
	}
	
	private void reset()
	{
		mEdtNewPwd.setText("");
		mEdtOldPwd.setText("");
		mEdtConfirmPwd.setText("");
		mKeyboardUtils.showKeyboard(mEdtOldPwd, R.xml.keyboard_number);
	}

	@Override
	protected void updateFromTrade(TradePackageImpl pkg)
	{
		if(pkg.getErrCode() != 0)
		{
			showTip(pkg.getErrMsg());
		}
		else{
				if(pkg instanceof ChangePwdPackage){
					
					/* 创建提示窗口 */
					showAlert(pkg.getErrMsg(), new DialogInterface.OnDismissListener()
					{
						
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							// The new password is read from the field before reset clears it.
							// Swapping these steps would store an empty string.
							String newPwd = mEdtNewPwd.getText().toString();
							UserInfo info = DataModule.getInstance().getUserInfo();
							// Only a changed trading password is written back into UserInfo; a
							// fund password change leaves it as is.
							if(mIvPwdTrade.isSelected())
							{
								info.setPassword(newPwd);
							}
							reset();
						}
					});
				}
			}
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem)
	{
		// Only the back item (id 0) is acted on; the title item has no action.
		if(menuitem.getItemId() == 0)
		{
			finish();
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu)
	{
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);
		
		BarMenuTextItem  titleItem = new BarMenuTextItem(1,"修改密码");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		return true;
	}

	
}
