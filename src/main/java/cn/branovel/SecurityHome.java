/*
 * Hosts the app's single activity and starts it up: it loads saved settings and cached data, then
 * shows a splash page that leads to a first-run guide, a lock page or the main page. At start-up
 * it also downloads a config document and the user's watch list. The config is parsed into the
 * shared ConfigInfo, which drives a delayed upgrade prompt. The prompt either installs an
 * already-downloaded package or starts a download service, whose finish broadcast brings back an
 * install prompt. DataModule's static flags are mirrored to the global key-value store so they
 * survive restarts.
 */
package cn.branovel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branovel.data.ConfigInfo;
import cn.branovel.data.DataModule;
import cn.branovel.data.DeviceUtil;
import cn.branovel.data.Goods;
import cn.branovel.data.OptionalInfo;
import cn.branovel.data.ServerInfo;
import cn.branovel.data.SmsChannelInfo;
import cn.branovel.data.UpgradeInfo;
import cn.branovel.data.UserInfo;
import cn.branovel.dialog.ConfirmDialog;
import cn.branovel.dialog.InteractDialog;
import cn.branovel.page.LockPage;
import cn.branovel.page.MainPage;
import cn.branovel.page.PageImpl;
import cn.branovel.service.PackageComparer;
import cn.branovel.service.StockUpdateService;
import cn.branovel.service.UpgradeService;

import com.baidu.mobstat.StatService;
import com.gallenia.libs.db.GlobalDBHelper;
import com.gallenia.libs.log.Tracer;
import com.gallenia.libs.module.NettingModule;
import com.gallenia.libs.network.HttpTextResponseHandler;
import com.gallenia.libs.network.model.HttpModel;
import com.gallenia.libs.network.model.HttpModelParams;
import com.gallenia.libs.page.GuidePage;
import com.gallenia.libs.page.Page;
import com.gallenia.libs.page.PageIntent;
import com.gallenia.libs.page.SplashPage;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SecurityHome extends NettingModule {
	/**
	 * Last network type reported to onNetworkStatusChanged; static so other classes can read it
	 * without a reference to this activity.
	 */
	public static int CONNECT_TYPE = 0;

	/**
	 * Runs the delayed upgrade check; onDestroy clears its queue so a pending prompt cannot fire
	 * after the activity is gone.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Created once and kept so the same instance can be unregistered in onDestroy.
	 */
	private UpgradeBroadcastReceiver mBroadcastReceiver = null;
	/**
	 * Kept in a field so the OK listener can dismiss the dialog it belongs to.
	 */
	private InteractDialog mUpgradeDialog = null;
	private GlobalDBHelper mDBHelper = null;
	/**
	 * Splash duration in milliseconds (3 seconds).
	 */
	private final int TIME_SPLASH = 3 * 1000;

	/**
	 * Set in initModule so other classes can reach the running activity; stays null until then.
	 */
	public static SecurityHome mInstance = null;

	@Override
	public void initData() {
		// The splash page is shown first, and its finish callback picks the next page from the
		// persisted first-use and password flags.
		SplashPage splashPage = new SplashPage();
		splashPage.setContentView(View.inflate(this, R.layout.layout_splashpage,
				null));
		splashPage.setDelayedTime(TIME_SPLASH);
		splashPage.setSupportAnimation(false);
		splashPage
				.setOnSplashListener(new SplashPage.OnSplashListener() {

					@Override
					public void onSplashStarted(View view) {

					}

					@Override
					public void onSplashFinished(View view) {
						PageIntent intent = null;
						// Reads the stored first-use flag, using the in-memory default when
						// nothing is stored yet.
						DataModule.G_IS_FIRST_USE = getDBHelper().getBoolean(
								"key_is_first_use",
								DataModule.G_IS_FIRST_USE);
						if (DataModule.G_IS_FIRST_USE) {
							// The flag is cleared and saved before the guide is built, so the
							// guide appears on first launch only, even if the user leaves it
							// midway.
							DataModule.G_IS_FIRST_USE = false;
							getDBHelper().setBoolean("key_is_first_use",
									DataModule.G_IS_FIRST_USE);
							GuidePage guidePage = new GuidePage();
							View view1 = View.inflate(SecurityHome.this,
									R.layout.layout_startpage_item1, null);
							guidePage.addView(view1);
							View view2 = View.inflate(SecurityHome.this,
									R.layout.layout_startpage_item2, null);
							guidePage.addView(view2);
							View view3 = View.inflate(SecurityHome.this,
									R.layout.layout_startpage_item3, null);
							guidePage.addView(view3);

							guidePage
									.setOnGuideListener(
											new GuidePage.OnGuideListener() {
												@Override
												public void onGuide(
														View view, int position) {
													// Position 2 is the third and last guide view; only
													// that view's use button leads on to the main page.
													if(position == 2)	{
														TextView tv = (TextView) view
																.findViewById(R.id.item_tv_use);
														if (tv != null) {
															tv.setOnClickListener(new View.OnClickListener(){
																@Override
																public void onClick(View arg0) {
																	PageIntent intent = new PageIntent(
																			null, MainPage.class);
																	intent.setSupportAnimation(false);
																	startPage(R.id.securityhome_frame, intent);
																}
															});
														}
													}
												}
											});
							intent = new PageIntent(null, guidePage);
							intent.setFlags(3);
						} else {
							// A stored password sends the user to the lock page instead of
							// straight to the main page.
							DataModule.G_HASPWD = getDBHelper().getBoolean(
									"key_haspwd",
									DataModule.G_HASPWD);
							if(DataModule.G_HASPWD){
								intent = new PageIntent(null, LockPage.class);
								intent.setSupportAnimation(false);
								intent.setFlags(3);
							}
							else{
								intent = new PageIntent(null, MainPage.class);
								intent.setSupportAnimation(false);
							}
						}
						// intent is set on every branch above, so a page is always started here.
						startPage(R.id.securityhome_frame, intent);
					}
				});
		PageIntent intent = new PageIntent(null, splashPage);
		intent.setFlags(3);
		startPage(R.id.securityhome_frame, intent);
	}

	@Override
	public void initModule() {
		// Set before anything else so code run by the later calls can already use mInstance.
		mInstance = this;
		setContentView(R.layout.layout_module_securityhome);
		// 首页数据初始化
		DataModule.G_QUOTE_PERIOD = getDBHelper().getInt(
				"key_quote_period", DataModule.G_QUOTE_PERIOD);
		DataModule.G_REFRESHTIME = getDBHelper().getInt(
				"key_refreshtime", DataModule.G_REFRESHTIME);
		
		// 配置信息存取
		ConfigInfo configInfo = DataModule.getInstance().getConfigInfo()
				.load(getDBHelper(), this);
		// When the stored config reports no newer version, the upgrade-dialog flag is set back on,
		// so an earlier choice to skip prompts lasts only until the versions match again.
		if (!configInfo.hasNewVersion()) {
			DataModule.G_IS_SHOW_UPGRADE_DLG = true;
			getDBHelper().setBoolean("key_is_show_upgrade_dialog",
					DataModule.G_IS_SHOW_UPGRADE_DLG);
		}
		// 自选股初始数据存取
		DataModule.getInstance().getOptionalInfo().load(getDBHelper());
		// 用户信息存取
		DataModule.getInstance().getUserInfo().load(getDBHelper());
		// 是否第一次下载自选股存取
		DataModule.G_IS_FIRST_DOWNLOAD = getDBHelper()
				.getBoolean("key_is_first_download",
						DataModule.G_IS_FIRST_DOWNLOAD);
		// 监听网络及下载状态
		registerNetworkStateReceiver();
		// 启动后台服务
		startStockUpdateService();
		// 下载配置信息
		startDownloadConfig();
		// 下载自选股列表
		startDownloadZXGList();
		// Tracing is switched off only after the start-up work above has been started.
		Tracer.disable();
	}

	@Override
	protected void onDestroy() {
		// null removes every pending callback and message, including a delayed upgrade check still
		// waiting.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		stopStockUpdateService();
		unregisterNetworkStateReceiver();
	}

	/**
	 * 启动后台服务
	 */
	public void startStockUpdateService() {
		Intent intent = new Intent(SecurityHome.this, StockUpdateService.class);
		startService(intent);
	}

	/**
	 * 停止后台服务
	 */
	public void stopStockUpdateService() {
		Intent intent = new Intent(SecurityHome.this, StockUpdateService.class);
		stopService(intent);
	}

	/**
	 * 解析配置文件
	 */
	public void parserConfig(String xmlContent) {
		// Parsed entries are added to the shared ConfigInfo that initModule loaded, not to a new
		// object.
		ConfigInfo configInfo = DataModule.getInstance().getConfigInfo();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xmlContent));
			/**
			 * mRootName 顶层级节点名，即 server、fileinfo、channel；mNodeName 叶子节点名，即
			 * lbname、lbip等；mSubNodeName 子级节点名，即 ForcedVersion 下的 Version
			 */
			String mRootName = null, mNodeName = null, mSubNodeName = null;
			// mRootName says which record the current text belongs to, mNodeName which field, and
			// mSubNodeName marks the Version element inside ForcedVersion. Example:
			// <server><lbname>A</lbname></server> creates a ServerInfo, then sets mNodeName to
			// lbname, then TEXT "A" becomes its quote server name, and the server end tag adds it
			// to the config.
			ServerInfo serverInfo = null;
			UpgradeInfo upgradeInfo = null;
			SmsChannelInfo smsChannelInfo = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("server".equals(parser
							.getName())) {// 如果是根节点
						mRootName = parser.getName();
						serverInfo = new ServerInfo();
					} else if ("lbname"
							.equals(parser.getName())) {
						mNodeName = parser.getName();
					} else if ("lbip"
							.equals(parser.getName())) {
						mNodeName = parser.getName();
					} else if ("tradename"
							.equals(parser.getName())) {
						mNodeName = parser.getName();
					} else if ("tradeip"
							.equals(parser.getName())) {
						mNodeName = parser.getName();
					} else if ("infoname"
							.equals(parser.getName())) {
						mNodeName = parser.getName();
					} else if ("infoip"
							.equals(parser.getName())) {
						mNodeName = parser.getName();
					} else if ("fileinfo"
							.equals(parser.getName())) {
						// Only a fileinfo whose name attribute is exactly Android gets an
						// UpgradeInfo; for other platforms it stays null, so their text is ignored
						// and their end tag stores nothing.
						String platform = parser.getAttributeValue(null,
								"name");
						if ("Android"
								.equals(platform)) {
							upgradeInfo = new UpgradeInfo();
						} else {
							upgradeInfo = null;
						}
						mRootName = parser.getName();
					} else if ("version"
							.equals(parser.getName())) {
						mNodeName = parser.getName();
					} else if ("msg"
							.equals(parser.getName())) {
						mNodeName = parser.getName();
					} else if ("upgradeurl"
							.equals(parser.getName())) {
						mNodeName = parser.getName();
					} else if ("ForcedVersion"
							.equals(parser.getName())) {
						mNodeName = parser.getName();
					} else if ("Version"
							.equals(parser.getName())) {
						// Matching is case-sensitive, so Version here is a different element from
						// the lowercase version field.
						mSubNodeName = parser.getName();
					} else if ("channel"
							.equals(parser.getName())) {
						smsChannelInfo = new SmsChannelInfo();
						mRootName = parser.getName();
					} else if ("msg"
							.equals(parser.getName())) {
						mNodeName = parser.getName();
					} else if ("name"
							.equals(parser.getName())) {
						mNodeName = parser.getName();
					} else if ("number"
							.equals(parser.getName())) {
						mNodeName = parser.getName();
					} else {
						// Any tag not listed clears both node names, so its text cannot be written
						// into the field of an earlier tag.
						mNodeName = null;
						mSubNodeName = null;
					}
					break;
				case XmlPullParser.END_TAG:
					if ("server"
							.equals(parser.getName())) {
						configInfo.addServer(serverInfo);
					} else if ("fileinfo"
							.equals(parser.getName())) {
						if (upgradeInfo != null) {
							configInfo.setUpgradeInfo(upgradeInfo);
						}
					} else if ("channel"
							.equals(parser.getName())) {
						configInfo.addSmsChannel(smsChannelInfo);
					}
					break;
				case XmlPullParser.TEXT:
					String text = parser.getText();
					// Text that is only whitespace or holds a line break is dropped, which skips
					// the indentation between tags, since node names are not reset at end tags.
					if (!parser.isWhitespace() && !text.contains("\n")) {
						if ("server".equals(mRootName)) {
							if ("lbname"
									.equals(mNodeName)) {// 行情服务器
								serverInfo.setQuoteServerName(text);
							} else if ("lbip"
									.equals(mNodeName)) {// 行情服务器
								serverInfo.setQuoteServerAddress(text);
							} else if ("tradename"
									.equals(mNodeName)) {// 交易服务器
								serverInfo.setTradeServerName(text);
							} else if ("tradeip"
									.equals(mNodeName)) {// 交易服务器
								serverInfo.setTradeServerAddress(text);
							} else if ("infoname"
									.equals(mNodeName)) {// 资讯服务器
								serverInfo.setInfoServerName(text);
							} else if ("infoip"
									.equals(mNodeName)) {// 资讯服务器
								serverInfo.setInfoServerAddress(text);
							}
						} else if ("fileinfo"
								.equals(mRootName)) {
							if (upgradeInfo != null) {// upgradeInfo不为空才是Android
								if ("version"
										.equals(mNodeName)) {
									upgradeInfo.setVersion(text);
								} else if ("msg"
										.equals(mNodeName)) {
									upgradeInfo.setUpgradeMsg(text);
								} else if ("upgradeurl"
										.equals(mNodeName)) {
									upgradeInfo.setUpgradeUrl(text);
								} else if ("ForcedVersion"
										.equals(mNodeName)
										&& "Version"
												.equals(mSubNodeName)) {
									upgradeInfo.addForcedVersion(text);
								}
							}
						} else if ("channel"
								.equals(mRootName)) {
							if ("msg"
									.equals(mNodeName)) {
								smsChannelInfo.setChannelMsg(text);
							} else if ("name"
									.equals(mNodeName)) {
								smsChannelInfo.setChannelName(text);
							} else if ("number"
									.equals(mNodeName)) {
								smsChannelInfo.setChannelNumber(text);
							}
						}
					}
					break;
				}
				// next() moves past the current event; an exception thrown here ends the loop
				// through the catch blocks below.
				eventType = parser.next();

			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 保存实体数据到数据库
		configInfo.save(getDBHelper());
	}

	/**
	 * 下载自选股列表
	 */
	private void startDownloadZXGList() {
		UserInfo userInfo = DataModule.getInstance().getUserInfo();
		if (userInfo.hasPhoneNumber()) {// 有记录电话号码
			HttpModel param = new HttpModel(DataModule.HTTP_OPERATE_ZXG);
			HttpModelParams params = new HttpModelParams();
			// The SID value is "0|<phone number>|228".
			StringBuilder sb = new StringBuilder();
			sb.append("0|");
			sb.append(userInfo.getPhoneNumber());
			sb.append("|");
			sb.append("228");
			params.addParam("SID", sb.toString());
			param.setRequestParams(params);
			getHttpClient().requestTextData(param,
					new HttpTextResponseHandler() {
						@Override
						public void onRequestSuccess(String response) {
							super.onRequestSuccess(response);
							updateZXGList(response);
						}
					});
		} else {// 未记录手机号码，则使用本地自选股
			// Without a stored phone number there is no server request; an empty local list is
			// seeded with three default entries and saved.
			OptionalInfo optionalInfo = DataModule.getInstance()
					.getOptionalInfo();
			if (optionalInfo.isEmpty()) {// 如果是空集合，则存上证指数、深圳成指、创业板数据
				optionalInfo.addGoods(new Goods(
						1,
						"上证指数"));
				optionalInfo.addGoods(new Goods(
						1399001,
						"深成指数"));
				optionalInfo.addGoods(new Goods(
						1399006,
						"创业板"));
				optionalInfo.save(getDBHelper());
			}
		}
	}

	/**
	 * 更新自选股列表
	 */
	private void updateZXGList(String xmlContent) {
		// A null or empty response leaves the current list unchanged.
		if (xmlContent == null || xmlContent.length() == 0) {
			return;
		}
		String[] arrs = xmlContent.split("\\|");
		// Only "0|id,id,..." replaces the list. Example: stored {1:"X"} and response "0|1,1399001"
		// give [(1,"X"), (1399001,"")]: known ids keep their names, new ids get an empty name, and
		// the order follows the response. Any other first field, or more than one '|', changes
		// nothing.
		if (arrs.length == 2) {
			if ("0".equals(arrs[0])) {
				String[] arrGoodsId = arrs[1].split(",");
				OptionalInfo optionalInfo = DataModule.getInstance()
						.getOptionalInfo();
				// Old names are copied into the map before clear() empties the list they come
				// from.
				Map<Integer, String> tempMap = new HashMap<Integer, String>();
				List<Goods> lstOldGoods = optionalInfo.getAllGoods();
				for (int i = 0, size = lstOldGoods.size(); i < size; i++) {
					Goods g = lstOldGoods.get(i);
					tempMap.put(g.getGoodsId(), g.getGoodsName());
				}

				optionalInfo.clear();
				for (int i = 0, size = arrGoodsId.length; i < size; i++) {
					// A non-numeric id throws NumberFormatException here, after the list was
					// cleared and before it is saved.
					int goodsId = Integer.parseInt(arrGoodsId[i]);
					if (tempMap.containsKey(goodsId)) {
						optionalInfo.addGoods(new Goods(goodsId, tempMap
								.get(goodsId)));
					} else {
						optionalInfo.addGoods(new Goods(goodsId, ""));
					}
				}
				optionalInfo.save(getDBHelper());

				// The first-download flag is cleared only after a successful replace.
				DataModule.G_IS_FIRST_DOWNLOAD = false;
				getDBHelper().setBoolean("key_is_first_download",
						DataModule.G_IS_FIRST_DOWNLOAD);
			}
		} else if (arrs.length == 1) {
			if ("0".equals(arrs[0])) {// 返回结果只有一个时清空自选股
				OptionalInfo optionalInfo = DataModule.getInstance()
						.getOptionalInfo();
				optionalInfo.clear();
				optionalInfo.save(getDBHelper());

				DataModule.G_IS_FIRST_DOWNLOAD = false;
				getDBHelper().setBoolean("key_is_first_download",
						DataModule.G_IS_FIRST_DOWNLOAD);
			}
		}

	}

	/**
	 * 下载配置信息
	 */
	private void startDownloadConfig() {

		HttpModel model = new HttpModel(DataModule.HTTP_DOWNLOAD_CONFIG);
		// The cache type is passed through to the HTTP client unchanged.
		model.setCacheType(4);
		getHttpClient().requestTextData(model, new HttpTextResponseHandler() {

			@Override
			public void onRequestStart(int from) {
				super.onRequestStart(from);
			}

			@Override
			public void onRequestSuccess(String response) {
				super.onRequestSuccess(response);
				// A live response and a cached one (below) are handled the same way: parse it,
				// then check for an upgrade.
				parserConfig(response);
				checkUpgrade();
			}

			@Override
			public void onRequestSuccessFromHttpCache(String response) {
				super.onRequestSuccessFromHttpCache(response);
				parserConfig(response);
				checkUpgrade();
			}

			@Override
			public void onRequestFailure(String response) {
				super.onRequestFailure(response);
			}

			@Override
			public void onRequestFinish(int from) {
				super.onRequestFinish(from);
			}

		});
	}

	/**
	 * 监测升级
	 */
	private void checkUpgrade() {
		ConfigInfo configInfo = DataModule.getInstance().getConfigInfo();
		if (configInfo.hasNewVersion()) {
			UpgradeInfo upgradeInfo = configInfo.getUpgradeInfo();
			// Forced upgrades are prompted after 3 seconds, others after 30 seconds.
			final int DELAY_TIME = upgradeInfo != null
					&& upgradeInfo.isForcedVersion() ? 3 * 1000 : 30 * 1000;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The flag is read from the store again when the timer fires, so a skip saved
					// during the delay still applies.
					DataModule.G_IS_SHOW_UPGRADE_DLG = getDBHelper()
							.getBoolean("key_is_show_upgrade_dialog",
									DataModule.G_IS_SHOW_UPGRADE_DLG);
					if (DataModule.G_IS_SHOW_UPGRADE_DLG) {
						ConfigInfo configInfo = DataModule.getInstance()
								.getConfigInfo();
						UpgradeInfo upgradeInfo = configInfo.getUpgradeInfo();
						// The version check is repeated because the config may have changed during
						// the delay.
						if (configInfo.hasNewVersion()) {
							showUpgradeDlg(upgradeInfo, true);
						}
					}
				}
			}, DELAY_TIME);
		}
	}

	/**
	 * 显示升级提示框
	 */
	public void showUpgradeDlg(UpgradeInfo upgradeInfo, boolean isShowHint) {
		// upgradeInfo must not be null, since its message and URL are read directly.
		showUpgradeDlg("升级提示", "速e融有新版本了！", upgradeInfo.getUpgradeMsg(),
				upgradeInfo.getUpgradeUrl(), isShowHint);
	}

	/**
	 * 注册网络转变及下载状态监听器
	 */
	private void registerNetworkStateReceiver() {
		// Connectivity changes go to the base class; the download actions are the broadcasts
		// UpgradeBroadcastReceiver handles.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mIntentFilter.addAction("action_download_started");
		mIntentFilter.addAction("action_download_finished");
		mIntentFilter.addAction("action_download_error");
		mIntentFilter.addAction("action_download_canceled");
		mIntentFilter.addAction("action_downloading");
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new UpgradeBroadcastReceiver();
		}
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

	/**
	 * 解除网络监听器
	 */
	private void unregisterNetworkStateReceiver() {
		if (mBroadcastReceiver != null) {
			try {
				// Any exception from unregistering, for example when the receiver was never
				// registered, is ignored so onDestroy can finish.
				unregisterReceiver(mBroadcastReceiver);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 显示安装apk提示框
	 */
	public void showInstallApkDlg() {
		final ConfigInfo configInfo = DataModule.getInstance().getConfigInfo();
		final UpgradeInfo upgradeInfo = configInfo.getUpgradeInfo();
		ConfirmDialog dlg = new ConfirmDialog();
		dlg.setTitle("安装提示");
		dlg.setMessage("速e融升级包下载完成，是否立即安装？");
		dlg.setOnOkListener("立即安装", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				installApk(getApkFile("shzq.apk"));
			}
		});
		// For a forced upgrade the cancel button is relabelled, and both cancel paths below close
		// the app.
		boolean isForced = upgradeInfo != null
				&& upgradeInfo.isForcedVersion() ? true : false;
		String cancelLabel = "下次再说";
		if (isForced)
			cancelLabel = "取消安装";
		dlg.setOnCancelListener(cancelLabel, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isForced = upgradeInfo != null
						&& upgradeInfo.isForcedVersion() ? true : false;
				if (isForced) {
					SecurityHome.this.quitApp();
				}
			}
		});

		// Covers dismissal without a button, such as the back key, with the same forced-upgrade
		// rule.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				boolean isForced = upgradeInfo != null
						&& upgradeInfo.isForcedVersion() ? true : false;
				if (isForced) {
					SecurityHome.this.quitApp();
				}
			}
		});
		dlg.show(getSupportFragmentManager());
	}

	/**
	 * 获取Apk文件，有SD卡时在SD卡根目录，否则在应用私有目录
	 */
	public File getApkFile(String downloadFile) {
		// The file lives at the root of external storage when it is mounted, otherwise in the
		// app's private files directory.
		File file = null;
		if (checkSDCard()) {
			file = new File(Environment.getExternalStorageDirectory(),
					downloadFile);
		} else {
			file = SecurityHome.this.getFileStreamPath(downloadFile);
		}
		return file;
	}

	/**
	 * SD卡是否存在
	 */
	public static boolean checkSDCard() {
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;

	}

	/**
	 * 安装apk
	 */
	protected void installApk(File file) {
		// ACTION_VIEW on a file URI with the package-archive MIME type hands the file to the
		// system installer.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void Upgrade(String url) {
		// The download service is told not to fall back to a web page and not to install by
		// itself; its finish broadcast leads to showInstallApkDlg.
		Intent intent = new Intent(this, UpgradeService.class);
		intent.putExtra("extra_download_url", url);
		intent.putExtra("extra_download_web_if_fail", false);
		intent.putExtra("extra_download_install_after_finished", false);
		startService(intent);
	}

	/**
	 * 判断比当前版本新的安装包是否已下载
	 */
	public boolean hasDownloadApk(){
		File file = getApkFile("shzq.apk");
		if (file.exists()) {
			// A downloaded file only counts if it is this app's package and newer than the
			// installed version; a stale or foreign file triggers a fresh download.
			PackageComparer comparer = new PackageComparer(this,
					file);
			if (comparer
					.isTheSameApp(getPackageName())
					&& comparer
							.isVersionNewerThan(this,
									getPackageName())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 显示升级提示框
	 * @param title 标题
	 * @param msg 提示消息
	 * @param content 升级内容
	 * @param url 下载地址
	 * @param isShowHint 是否显示不提示标记
	 */
	public void showUpgradeDlg(String title, String msg, String content,final String url,
			boolean isShowHint) {
		final ConfigInfo configInfo = DataModule.getInstance().getConfigInfo();
		final UpgradeInfo upgradeInfo = configInfo.getUpgradeInfo();
		// Forced comes from the config's current upgrade info, not from the arguments passed in.
		boolean isForced = upgradeInfo != null
				&& upgradeInfo.isForcedVersion() ? true : false;
		LinearLayout view = null;
			String okLabel = "后台更新";
			// The OK label depends on whether a usable package is already on disk.
			if (hasDownloadApk()) {
				okLabel = "立即安装";
			}
			view = (LinearLayout) getLayoutInflater().inflate(
					R.layout.layout_upgrade, null);
			TextView tvMsg = (TextView) view.findViewById(R.id.y_upgrade_msg);
			tvMsg.setText(msg);
			TextView tvContent = (TextView) view
					.findViewById(R.id.y_upgrade_content);
			tvContent.setText(content);
			final TextView tvHint = (TextView) view
					.findViewById(R.id.y_upgrade_hint);
			LinearLayout hintArea = (LinearLayout) view
					.findViewById(R.id.upgrade_hintarea);
			// The "don't remind me" area is always hidden for a forced upgrade; otherwise
			// isShowHint decides.
			if(isForced) hintArea.setVisibility(View.GONE);
			else if (isShowHint)
				hintArea.setVisibility(View.VISIBLE);
			else
				hintArea.setVisibility(View.GONE);
			final CheckBox cb = (CheckBox) view
					.findViewById(R.id.y_upgrade_cb_skip);
			// The hint's first visibility follows the checkbox's initial state from the layout.
			if (cb.isChecked()) {
				tvHint.setVisibility(View.VISIBLE);
			} else {
				tvHint.setVisibility(View.GONE);
			}
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if (tvHint != null) {
						if (arg1) {
							tvHint.setVisibility(View.VISIBLE);
						} else {
							tvHint.setVisibility(View.GONE);
						}
					}
					// Ticking the box saves false, which stops checkUpgrade from prompting until
					// initModule finds no newer version and turns the flag back on.
					DataModule.G_IS_SHOW_UPGRADE_DLG = !cb.isChecked();
					getDBHelper().setBoolean("key_is_show_upgrade_dialog",
							DataModule.G_IS_SHOW_UPGRADE_DLG);
				}
			});
		mUpgradeDialog = new InteractDialog();
		mUpgradeDialog.setCustomView(view);
		mUpgradeDialog.setTitle(title);
		// Not cancelable, so only the two buttons close the dialog.
		mUpgradeDialog.setCancelable(false);
		mUpgradeDialog.setOnOkListener(okLabel, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mUpgradeDialog.dismiss();
						// The package is checked again at click time, so one downloaded after the
						// dialog opened is installed instead of downloaded again.
						if(hasDownloadApk()){
							File file = getApkFile("shzq.apk");
							installApk(file);
						}
						else{
							Upgrade(url);
						}
						boolean isForced = upgradeInfo != null
								&& upgradeInfo.isForcedVersion() ? true : false;
						// After either action a forced upgrade closes the app.
						if (isForced) {
							SecurityHome.this.quitApp();
						}
					}
				});
		mUpgradeDialog.setOnCancelListener("取消", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isForced = upgradeInfo != null
						&& upgradeInfo.isForcedVersion() ? true : false;
				if (isForced) {
					SecurityHome.this.quitApp();
				}
			}
		});

		mUpgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				boolean isForced = upgradeInfo != null
						&& upgradeInfo.isForcedVersion() ? true : false;
				if (isForced) {
					SecurityHome.this.quitApp();
				}
			}
		});
		mUpgradeDialog.show(getSupportFragmentManager());
	}

	public GlobalDBHelper getDBHelper() {
		// Created on first use and reused; everything in this class uses the store named
		// shzq_db_global through this method.
		if (mDBHelper == null) {
			mDBHelper = new GlobalDBHelper(SecurityHome.this,
					"shzq_db_global");
		}
		return mDBHelper;
	}

	private void quitApp() {
		// Watch list and user info are saved before DataModule.clear(), so that data is not lost
		// when the app closes.
		DataModule.getInstance().getOptionalInfo().save(getDBHelper());
		DataModule.getInstance().getUserInfo().save(getDBHelper());
		DataModule.getInstance().clear();
		SecurityHome.this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		StatService.onResume(this);
	}

	/**
	 * 用户客户端统计
	 */
	private void appStartCount() {
		// Sends start-up statistics by HTTP with fixed code parameters.
		HttpModel param = new HttpModel(DataModule.HTTP_JR + "100134.ha");
		HttpModelParams params = new HttpModelParams();
		params.addParam("cpdm", "cp00sr");
		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(SecurityHome.this);
		// The SCYX preference marks a prior run: its absence sends scyx=1 and writes the key, and
		// later runs send 0.
		if (mSharedPreferences.contains("SCYX")) {
			params.addParam("scyx", "0");
		} else {
			params.addParam("scyx", "1");
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString("SCYX", "1");
			editor.commit();
		}
		params.addParam("gndm", "gn0001");
		params.addParam("lydm", "ly00sz");
		params.addParam("sjimei", DeviceUtil.getIMSI(SecurityHome.this));
		PackageManager packageManager = getPackageManager();
		// If the package lookup fails, the version parameter is left out and the request still
		// goes out.
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), PackageManager.GET_ACTIVITIES);
			params.addParam("rjbbh", packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		params.addParam("sbdm", "sb00ad");
		param.setRequestParams(params);
		param.setMethod(1);
		getHttpClient().requestTextData(param, new HttpTextResponseHandler() {
			@Override
			public void onRequestSuccess(String response) {
				super.onRequestSuccess(response);
			}

			@Override
			public void onRequestFailure(String reason) {
				super.onRequestFailure(reason);
			}

		});
	}

	class UpgradeBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Declared but not read by onReceive.
		 */
		final String TAG = "ConnectionChangeReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			// Of the download actions only the finish broadcast has an effect; the others are
			// received and ignored.
			if ("action_download_started".equals(actionName)) {

			} else if ("action_downloading".equals(actionName)) {
				int completed = intent.getIntExtra(
						"extra_download_process_current", 0);
				int total = intent.getIntExtra(
						"extra_download_total", 0);
				// Guards against division by zero when the total is unknown. Example: 512 of 2048
				// gives 512 * 100 / 2048 = 25.
				if (total != 0) {
					int percent = completed * 100 / total;
				}
			} else if ("action_download_finished"
					.equals(actionName)) {
				{
					// The finished download is offered for installation through the install
					// dialog.
					showInstallApkDlg();
				}
			} else if ("action_download_error".equals(actionName)) {
			} else if ("action_download_canceled".equals(actionName)) {
			}
		}
	}

	@Override
	protected void onNetworkStatusChanged(boolean connected, int type) {
		// The type is stored on every change, connected or not.
		CONNECT_TYPE = type;
		if (connected) {
			PageIntent intent = getPageManager().getTopIntent();
			// On reconnect the top page, if it is a PageImpl, gets its resume handler run again.
			if (intent != null && intent.getTargetInstance() != null) {
				Page page = intent.getTargetInstance();
				if (page instanceof PageImpl) {
					PageImpl p = (PageImpl) page;
					p.dispatchPageResume();
				}
			}
		}
	}
}
