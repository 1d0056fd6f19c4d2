/*
 * Shows the user's home tab: an account header, rows that open other pages, a hotline and an exit
 * action. initPage wires each row's click listener and sizes the banner area, and onClick routes
 * every tap. Rows that need a checked, logged-in user first go through gotoCheck or a LoginPage
 * opened for a result under a request code. onPageResult turns a result code of 1000 for one of
 * those codes into opening the page the user first asked for. onPageResume refreshes the
 * new-version badge and switches between the login banner and the account info each time the page
 * is shown.
 */
package cn.branovel.page.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.ConfigInfo;
import cn.branovel.data.DataModule;
import cn.branovel.data.UserInfo;
import cn.branovel.dialog.ConfirmDialog;
import cn.branovel.page.LoginPage;
import cn.branovel.page.PageImpl;
import cn.branovel.page.trade.MyBalancePage;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.PageIntent;

public class MineHome extends PageImpl implements View.OnClickListener
{
	private TextView  mTvPhoneNumber = null;
	private TextView  mTvClientName = null;
	private TextView  mTvClientId = null;
	private LinearLayout mExitContent = null;
	private ImageView mIvAbout = null;
	private LinearLayout mLoginArea = null;
	private LinearLayout mInfoArea = null;
	private TextView  mTvExit = null;
	@Override
	protected void initPage()
	{
		setContentView(R.layout.layout_minehome);
		mTvPhoneNumber = (TextView) findViewById(R.id.item_tv_phonenumber);
		mTvClientName = (TextView) findViewById(R.id.item_tv_clientname);
		mTvClientId = (TextView) findViewById(R.id.item_tv_clientid);

		LinearLayout llContent = null;
		TextView tvHotline = null;

		// Each row is looked up and null-checked, so a layout without that row is skipped instead
		// of failing; every row shares this page as its listener, and onClick tells them apart by
		// view id.
		llContent = (LinearLayout) findViewById(R.id.item_ll_myaccounts);
		if(llContent != null)
			llContent.setOnClickListener(this);
		llContent = (LinearLayout) findViewById(R.id.item_ll_myloans);
		if(llContent != null)
			llContent.setOnClickListener(this);
		llContent = (LinearLayout) findViewById(R.id.item_ll_myagreements);
		if(llContent != null)
			llContent.setOnClickListener(this);
		llContent = (LinearLayout) findViewById(R.id.item_ll_openaccount);
		if(llContent != null)
			llContent.setOnClickListener(this);
		llContent = (LinearLayout) findViewById(R.id.item_ll_adustLimit);
		if(llContent != null)
			llContent.setOnClickListener(this);
		llContent = (LinearLayout) findViewById(R.id.item_ll_mypwd);
		if(llContent != null)
			llContent.setOnClickListener(this);
		llContent = (LinearLayout) findViewById(R.id.item_ll_about);
		if(llContent != null)
			llContent.setOnClickListener(this);
		llContent = (LinearLayout) findViewById(R.id.item_ll_hotline);
		if(llContent != null)
			llContent.setOnClickListener(this);
		// The number shown here is the same constant the hotline dialog dials.
		tvHotline = (TextView) findViewById(R.id.item_tv_hotline);
		if(tvHotline != null)
			tvHotline.setText(DataModule.G_HOT_LINE);
		llContent = (LinearLayout) findViewById(R.id.item_ll_feedback);
		if(llContent != null)
			llContent.setOnClickListener(this);

		mExitContent = (LinearLayout) findViewById(R.id.item_ll_exit);
		mTvExit = (TextView) findViewById(R.id.item_tv_exit);
		if(mTvExit != null)
			mTvExit.setOnClickListener(this);
		
		llContent = (LinearLayout) findViewById(R.id.item_ll_risktest);
		if(llContent != null)
			llContent.setOnClickListener(this);
		
		// The login prompt checks isChecked first, so an unchecked user is sent to gotoCheck
		// rather than to the login page.
		TextView tv = (TextView) findViewById(R.id.item_tv_login);
		if(tv != null)
			tv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(MineHome.this.isChecked())
					{
						MineHome.this.gotoLogin();
					}else
					{
						MineHome.this.gotoCheck();
					}
				}
			});
		mIvAbout = (ImageView) findViewById(R.id.item_iv_about);
		mLoginArea = (LinearLayout) findViewById(R.id.item_ll_loginarea);
		mInfoArea = (LinearLayout) findViewById(R.id.item_ll_infoarea);
		if (mLoginArea != null) {
			// 按横幅图片比例铺满屏幕宽度
			ViewGroup.LayoutParams params = mLoginArea.getLayoutParams();
			Drawable drawable = getResources().getDrawable(R.drawable.img_banner);
			int height = drawable.getIntrinsicHeight();
			int width = drawable.getIntrinsicWidth();
			int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			// The height keeps the banner drawable's aspect ratio: a 1080-pixel-wide display with
			// a 720 by 240 drawable gives 1080 * 240 / 720 = 360. Multiplying before dividing
			// keeps integer precision.
			int h = w * height / width;
			params.width = w;
			params.height = h;
			mLoginArea.setLayoutParams(params);
		}
	}

	@Override
	protected void onPageResult(int requestCode, int resultCode, Bundle data)
	{
		super.onPageResult(requestCode, resultCode, data);
		// Only a result code of 1000 counts as a completed login; any other result leaves the user
		// on this page. Each request code pairs with the startPageForResult call for the same row
		// in onClick, so a code changed there must be changed here too.
		if(resultCode == 1000)
		{
			if(requestCode == 200) //登录成功后进入账户信息
			{
				PageIntent intent = new PageIntent(this, MyAccountsPage.class);
				startPage(R.id.mainpage_content, intent);
			}else if(requestCode == 100)//登录成功后进入我的贷款页面
			{
				PageIntent intent = new PageIntent(this, MyLoansPage.class);
				startPage(R.id.mainpage_content, intent);
			}else if(requestCode == 300)
			{
				PageIntent intent = new PageIntent(this, MyBalancePage.class);
				startPage(R.id.mainpage_content, intent);
			}else if(requestCode == 400)
			{
				PageIntent intent = new PageIntent(this, MyAgreements.class);
				startPage(R.id.mainpage_content, intent);
			}else if(requestCode == 902) //登录后进入额度调整
			{
				PageIntent intent = new PageIntent(this, AdjustLimitPage.class);
				startPage(R.id.mainpage_content, intent);
			}else if(requestCode == 500)
			{
				// The risk test opens in single-test mode with the same argument the direct path
				// in onClick passes, so both paths show the same screen.
				PageIntent intent = new PageIntent(this, RiskTestPage.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("key_is_single_test", true);
				intent.setArguments(bundle);
				startPage(R.id.mainpage_content, intent);
			}
		}
	}

	@Override
	protected void initData()
	{
		
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Protected rows share one pattern: not checked leads to gotoCheck, checked but not logged
		// in opens LoginPage for a result under the row's request code, and checked and logged in
		// opens the target page directly.
		if(id == R.id.item_ll_myaccounts)
		{
			if(this.isChecked())
			{
				if(this.isLogined())
				{
					PageIntent intent = new PageIntent(this, MyAccountsPage.class);
					startPage(R.id.mainpage_content, intent);
				}else
				{
					PageIntent intent = new PageIntent(this, LoginPage.class);
					startPageForResult(R.id.mainpage_content, intent, 200);
				}
			}else
			{
				this.gotoCheck();
			}
		}else if(id == R.id.item_ll_myloans)
		{
			if(this.isChecked())
			{
				if(this.isLogined())
				{
					PageIntent intent = new PageIntent(this, MyLoansPage.class);
					this.startPage(R.id.mainpage_content, intent);
				}else
				{
					PageIntent intent = new PageIntent(this, LoginPage.class);
					startPageForResult(R.id.mainpage_content, intent, 100);
				}
			}else
			{
				this.gotoCheck();
			}
		} else if(id == R.id.item_ll_risktest) {
			if (this.isChecked()) {
				if (this.isLogined()) {
					PageIntent intent = new PageIntent(this, RiskTestPage.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("key_is_single_test", true);
					intent.setArguments(bundle);
					this.startPage(R.id.mainpage_content, intent);
				} else {
					PageIntent intent = new PageIntent(this, LoginPage.class);
					startPageForResult(R.id.mainpage_content, intent, 500);
				}
			} else {
				this.gotoCheck();
			}
		}else if(id == R.id.item_ll_myagreements) {
			if (this.isChecked()) {
				if (this.isLogined()) {
					PageIntent intent = new PageIntent(this, MyAgreements.class);
					this.startPage(R.id.mainpage_content, intent);
				} else {
					PageIntent intent = new PageIntent(this, LoginPage.class);
					startPageForResult(R.id.mainpage_content, intent, 400);
				}
			} else {
				this.gotoCheck();
			}
		} else if(id == R.id.item_ll_mypwd)
		{
			// Password, about and feedback pages open without any check or login.
			PageIntent intent = new PageIntent(this, PwdPage.class);
			this.startPage(R.id.mainpage_content, intent);
		} else if(id == R.id.item_ll_about)
		{
			PageIntent intent = new PageIntent(this, AboutPage.class);
			this.startPage(R.id.mainpage_content, intent);
		} else if(id == R.id.item_ll_openaccount)
		{
			openAccount();
		}else if(id == R.id.item_ll_adustLimit)
		{
			if(isChecked())
			{
				if(isLogined())
				{
					PageIntent intent = new PageIntent(this, AdjustLimitPage.class);
					this.startPage(R.id.mainpage_content, intent);
				}else
				{
					PageIntent intent = new PageIntent(this, LoginPage.class);
					startPageForResult(R.id.mainpage_content, intent, 902);
				}
			}else
			{
				gotoCheck();
			}
		}else if(id == R.id.item_tv_exit)
		{
			ConfirmDialog dlg = new ConfirmDialog();
			dlg.setTitle("系统提示");
			dlg.setMessage("是否确定退出交易?");
			dlg.setOnOkListener("确定", new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Pressing OK clears the shared UserInfo held by DataModule, then sets the
					// three areas from isLogined, the same way onPageResume does.
					UserInfo userInfo = DataModule.getInstance().getUserInfo();
					userInfo.clear();
					if(MineHome.this.isLogined())
					{
						mLoginArea.setVisibility(View.GONE);
						mInfoArea.setVisibility(View.VISIBLE);
						mExitContent.setVisibility(View.VISIBLE);
					}else
					{
						mLoginArea.setVisibility(View.VISIBLE);
						mInfoArea.setVisibility(View.GONE);
						mExitContent.setVisibility(View.GONE);
					}
				}
			});
			// A null listener gives the cancel button no action of its own.
			dlg.setOnCancelListener("取消", null);
			dlg.show(getFragmentManager());
		}else if(id == R.id.item_ll_hotline)
		{
			ConfirmDialog dlg = new ConfirmDialog();
			dlg.setTitle("温馨提示");
			dlg.setMessage("是否拨打客服热线("+DataModule.G_HOT_LINE+")?");
			dlg.setOnOkListener("拨打", new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Uri callToUri = Uri.parse("tel:"+DataModule.G_HOT_LINE);
					// ACTION_CALL dials at once instead of opening the dialer, which on Android
					// needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, callToUri);
					MineHome.this.startActivity(intent);
				}
			});
			dlg.setOnCancelListener("取消", null);
			dlg.show(getFragmentManager());
		}else if(id == R.id.item_ll_feedback)
		{
			PageIntent intent = new PageIntent(this, FeedbackWebPage.class);
			this.startPage(R.id.mainpage_content, intent);
		}
	}

	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu)
	{
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "我");
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		// Item 2, the settings icon, is the only id onPageBarMenuItemSelected reacts to.
		BarMenuImgItem rightItem = new BarMenuImgItem(2, R.drawable.btn_settings);
		rightItem.setTag(TitleBar.Position.RIGHT);
		menu.addItem(rightItem);
		return true;
	}

	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem)
	{
		if(menuitem.getItemId() == 2)//设置按钮
		{
			PageIntent intent = new PageIntent(this, SettingsPage.class);
			this.startPage(R.id.mainpage_content, intent);
		}
	}

	@Override
	protected void onPageResume()
	{
		super.onPageResume();
		ConfigInfo configInfo = DataModule.getInstance().getConfigInfo();
		// Checked on each resume so the badge follows the current ConfigInfo; resource id 0
		// removes the image.
		if(configInfo.hasNewVersion())
		{
			mIvAbout.setImageResource(R.drawable.icon_new);
		}else
		{
			mIvAbout.setImageResource(0);
		}
		// The header is set here rather than in initPage, so returning from LoginPage or another
		// page shows the current login state and user details.
		if(isLogined())
		{
			mLoginArea.setVisibility(View.GONE);
			mInfoArea.setVisibility(View.VISIBLE);
			mExitContent.setVisibility(View.VISIBLE);
			UserInfo userInfo = DataModule.getInstance().getUserInfo();
			mTvPhoneNumber.setText(userInfo.getPhoneNumber());
			mTvClientName.setText(userInfo.getClientName());
			mTvClientId.setText(userInfo.getClientId());
		}else
		{
			mLoginArea.setVisibility(View.VISIBLE);
			mInfoArea.setVisibility(View.GONE);
			mExitContent.setVisibility(View.GONE);
		}
	}


	/**
	 * Groups a display name, the PageIntent to open and a layout id for one menu entry; the
	 * constructor only stores them.
	 */
	class MenuItem
	{
		String mItemName = null;
		PageIntent mItemAction = null;
		int mItemLayoutId = 0;
		public MenuItem(String name, PageIntent action, int layoutId)
		{
			mItemName = name;
			mItemAction = action;
			mItemLayoutId  = layoutId;
		}
	}
}
