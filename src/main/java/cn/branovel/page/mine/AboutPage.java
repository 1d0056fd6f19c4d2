/*
 * Builds the About screen and runs its update check. initPage inflates the layout, sends the taps
 * of five rows to onClick, fills in the hotline and binds the title bar. onPageResume rereads the
 * shared ConfigInfo from the DataModule singleton on each resume and relabels the upgrade row. The
 * upgrade row either opens SecurityHome's upgrade dialog at once or requests the config text over
 * HTTP. That text comes back through updateFromText, which parses it through SecurityHome and then
 * shows the upgrade dialog or an up-to-date notice.
 */
package cn.branovel.page.mine;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.SecurityHome;
import cn.branovel.data.ConfigInfo;
import cn.branovel.data.DataModule;
import cn.branovel.data.UpgradeInfo;
import cn.branovel.dialog.NoticeDialog;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.module.Module;
import com.gallenia.libs.network.model.HttpModel;
import com.gallenia.libs.page.GuidePage;
import com.gallenia.libs.page.PageIntent;

/**
 * 
 * @类名      AboutPage
 * @描述      “关于”页面实现
 */
public class AboutPage extends PageImpl implements View.OnClickListener {

	/**
	 * Both views are looked up in initPage and used without null checks in onPageResume, so
	 * initPage must run before any resume.
	 */
	private ImageView mIvUpgrade = null; // 升级图标
	private TextView mTvUpgrade = null; // 升级

	/**
	 * 初始化页面
	 */
	@Override
	protected void initPage() {
		// The layout must be set before any findViewById below, or every lookup returns null.
		setContentView(R.layout.layout_aboutpage);

		// 评论
		LinearLayout item_ll_comment = (LinearLayout) findViewById(R.id.item_ll_comment);
		// Each row is optional in the layout; a missing row gets no listener instead of throwing.
		if (item_ll_comment != null) {
			item_ll_comment.setOnClickListener(this);
		}

		// 检查升级
		LinearLayout item_ll_upgrade = (LinearLayout) findViewById(R.id.item_ll_upgrade);
		if (item_ll_upgrade != null) {
			item_ll_upgrade.setOnClickListener(this);
		}

		// 反馈
		LinearLayout item_ll_feedback = (LinearLayout) findViewById(R.id.item_ll_feedback);
		if (item_ll_feedback != null) {
			item_ll_feedback.setOnClickListener(this);
		}

		// 产品介绍
		LinearLayout item_ll_introduce = (LinearLayout) findViewById(R.id.item_ll_introduce);
		if (item_ll_introduce != null) {
			item_ll_introduce.setOnClickListener(this);
		}

		// 修改密码
		LinearLayout item_ll_mypwd = (LinearLayout) findViewById(R.id.item_ll_mypwd);
		if (item_ll_mypwd != null) {
			item_ll_mypwd.setOnClickListener(this);
		}

		// 升级图标
		mIvUpgrade = (ImageView) findViewById(R.id.item_iv_upgrade);

		// 升级文本
		mTvUpgrade = (TextView) findViewById(R.id.item_tv_upgrade);

		// 客服热线
		TextView item_tv_hotline = (TextView) findViewById(R.id.item_tv_hotline);
		if (item_tv_hotline != null) {
			// The hotline text is a static value from DataModule, set once here and not refreshed
			// on resume.
			item_tv_hotline.setText(DataModule.G_HOT_LINE);
		}

		// 标题栏
		bindBar(R.id.mainpage_titlebar);
	}

	@Override
	protected void initData() {

	}

	/**
	 * 页面恢复
	 */
	@Override
	protected void onPageResume() {
		super.onPageResume();
		// The config is read on each resume, so a version check done elsewhere (for example
		// through updateFromText) shows up when the user returns to this page.
		ConfigInfo configInfo = DataModule.getInstance().getConfigInfo();
		if (configInfo.hasNewVersion()) {
			boolean hasDownloadApk = false;
			// Only a SecurityHome host can report a finished APK download; under any other
			// activity the label falls back to "download update".
			if (getActivity() instanceof SecurityHome) {
				SecurityHome home = (SecurityHome) getActivity();
				hasDownloadApk = home.hasDownloadApk();
			}
			if (hasDownloadApk) {
				// The label reads "install update" when the APK is already downloaded and
				// "download update" when it is not; the new-version icon is shown in both cases.
				mTvUpgrade.setText("安装更新");
			} else {
				mTvUpgrade.setText("下载更新");
			}
			mIvUpgrade.setImageResource(R.drawable.icon_new);
		} else {
			mTvUpgrade.setText("检查更新");
			// Resource id 0 clears the icon, removing any new-version badge left from an earlier
			// resume.
			mIvUpgrade.setImageResource(0);
		}
	}

    /**
     * 菜单选择
     * @param barId 标题栏编号
     * @param menuitem 菜单项
     */
	@Override
	public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
		// Item id 0 is the back image created in onCreatePageBarMenu; the title item (id 1) does
		// nothing when tapped.
		if (menuitem.getItemId() == 0) {
			// 返回
			finish();
		}
	}

	/**
	 * 创建菜单
	 */
	@Override
	public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
		// 左侧按钮
		BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
		leftItem.setTag(TitleBar.Position.LEFT);
		menu.addItem(leftItem);

		// 标题文本
		BarMenuTextItem titleItem = new BarMenuTextItem(1, "关于"
				+ getContext().getResources().getString(R.string.app_name));
		titleItem.setTag(TitleBar.Position.CENTER);
		titleItem.setTextSize(18);
		menu.addItem(titleItem);
		return true;
	}

	/**
	 * 跳转应用市场评价
	 */
	private void gotoComment() {
		try {
			Uri uri = Uri.parse("market://details?id="
					+ getActivity().getPackageName());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} catch (Exception e) {
			// If no activity can handle the intent, startActivity throws; the catch turns that
			// into an alert saying no app market is installed.
			showAlert("您尚未安装应用市场，无法评分!");
		}
	}

	/**
	 * 点击项
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.item_ll_comment) {
			gotoComment();
		} else if (id == R.id.item_ll_feedback) {
            // 跳转到意见反馈页面
			PageIntent intent = new PageIntent(this, FeedbackWebPage.class);
			startPage(R.id.mainpage_content, intent);
		} else if (id == R.id.item_ll_introduce) {
			// 功能介绍
			final GuidePage page = new GuidePage();
			page.addView(View.inflate(getContext(),
					R.layout.layout_startpage_item1, null));
			page.addView(View.inflate(getContext(),
					R.layout.layout_startpage_item2, null));
			page.addView(View.inflate(getContext(),
					R.layout.layout_startpage_item3, null));
			page.setOnGuideListener(new GuidePage.OnGuideListener() {
				@Override
				public void onGuide(View view, int pos) {
					// Position 2 is the third and last view added above; only that view's "use"
					// button closes the tour.
					if (pos == 2) {
						TextView tvUse = (TextView) view
								.findViewById(R.id.item_tv_use);
						if (tvUse != null) {
							tvUse.setOnClickListener(new View.OnClickListener() {
                                // 隐藏页面
								@Override
								public void onClick(View v) {
									// Finishes the guide page itself, not this AboutPage, so the
									// user lands back on About.
									page.finish();
								}
							});
						}
					}
				}
			});
			PageIntent intent = new PageIntent(this, page);
			startPage(R.id.mainpage_content, intent);
		} else if (id == R.id.item_ll_upgrade) {
			// With a SecurityHome module and a known new version, the cached UpgradeInfo opens the
			// dialog directly with no network call.
			Module module = getModule();
			if (module instanceof SecurityHome) {
				SecurityHome home = (SecurityHome) module;
				ConfigInfo configInfo = DataModule.getInstance()
						.getConfigInfo();
				UpgradeInfo upgradeInfo = configInfo.getUpgradeInfo();
				if (configInfo.hasNewVersion()) {
					home.showUpgradeDlg(upgradeInfo, false);
				} else {
					// With no new version known, the config is fetched again; the text result
					// arrives in updateFromText.
					HttpModel model = new HttpModel(
                            DataModule.HTTP_DOWNLOAD_CONFIG);
					model.setCacheType(4);
					requestText(model);
				}
			} else {
				// Without a SecurityHome module the config is still requested, but updateFromText
				// can then only show the up-to-date notice.
				HttpModel model = new HttpModel(
						DataModule.HTTP_DOWNLOAD_CONFIG);
				model.setCacheType(4);
				requestText(model);
			}
		} else if (id == R.id.item_ll_mypwd) {
			PageIntent intent = new PageIntent(this, PwdPage.class);
			startPage(R.id.mainpage_content, intent);
		}
	}

	/**
	 * 设置内容
	 */
	@Override
	protected void updateFromText(String result) {
		// A null or empty response leaves the page unchanged and shows no dialog.
		if (result == null || result.length() == 0)
			return;
		Module module = getModule();
		if (module instanceof SecurityHome) {
			SecurityHome home = (SecurityHome) module;
			// The config must be parsed first so that the ConfigInfo read on the next line
			// reflects the fresh server response.
			home.parserConfig(result.trim());
			ConfigInfo configInfo = DataModule.getInstance().getConfigInfo();
			UpgradeInfo upgradeInfo = configInfo.getUpgradeInfo();
			if (configInfo.hasNewVersion()) {
				home.showUpgradeDlg(upgradeInfo, false);
			} else {
				NoticeDialog dlg = new NoticeDialog();
				dlg.setMessage("当前版本已经是最新版本！");
				dlg.setTitle("温馨提示");
				dlg.show(getFragmentManager());
			}
		} else {
			// Without a SecurityHome module the response is not parsed at all, and the user is
			// always told the version is current.
			NoticeDialog dlg = new NoticeDialog();
			dlg.setMessage("当前版本已经是最新版本！");
			dlg.setTitle("温馨提示");
			dlg.show(getFragmentManager());
		}
	}

}
