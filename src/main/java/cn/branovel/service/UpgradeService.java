/*
 * Downloads an APK from the URL in the start intent on a worker thread, writing a temporary file
 * and renaming it over the target only after the whole body has been read. Progress, completion,
 * cancellation and errors go out as broadcasts limited to this package. On success it can open the
 * installer, and on failure it can open the URL with ACTION_VIEW. The service stops itself when
 * the download returns, and onDestroy cancels a running download at the next read.
 */
package cn.branovel.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import cn.branovel.SecurityHome;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载升级包到SecurityHome.getApkFile("shzq.apk")，以action_download_*广播下载状态
 */
public class UpgradeService extends Service {
	private static final String APK_NAME = "shzq.apk";

	/**
	 * Set once per service instance and never cleared, so one instance runs at most one download.
	 */
	private Thread mThread = null;
	/**
	 * Volatile because onDestroy writes it on the main thread while the download thread reads it.
	 */
	private volatile boolean mIsCanceled = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 同一时间只下载一个
		if (mThread == null && intent != null) {
			final String url = intent.getStringExtra("extra_download_url");
			final boolean webIfFail = intent.getBooleanExtra("extra_download_web_if_fail", false);
			final boolean install = intent.getBooleanExtra("extra_download_install_after_finished", false);
			final File file = SecurityHome.mInstance != null ? SecurityHome.mInstance.getApkFile(APK_NAME)
					: getFileStreamPath(APK_NAME);
			mThread = new Thread() {
				@Override
				public void run() {
					download(url, file, webIfFail, install);
					// Runs whenever download returns, whether it finished, was cancelled or
					// failed.
					stopSelf();
				}
			};
			mThread.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mIsCanceled = true;
		super.onDestroy();
	}

	private void download(String url, File file, boolean webIfFail, boolean install) {
		// 先写临时文件，下载完整后才替换安装包
		File tmp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// -1 when the server sends no length, which switches progress reports to 100K steps.
			int total = conn.getContentLength();
			sendState("action_download_started", 0, total);
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int current = 0;
			long lastStep = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (mIsCanceled) {
					out.close();
					tmp.delete();
					sendState("action_download_canceled", current, total);
					return;
				}
				out.write(buffer, 0, len);
				current += len;
				// 每1%（长度未知时每100K）通知一次进度
				long step = total > 0 ? current * 100L / total : current / 102400;
				// E.g. a total of 5,000,000 and a current count of 2,600,000 give step 52, which
				// is broadcast once until step 53 is reached.
				if (step != lastStep) {
					lastStep = step;
					sendState("action_downloading", current, total);
				}
			}
			out.close();
			// Fails if an old file exists and cannot be deleted, or if the rename fails.
			if (file.exists() && !file.delete() || !tmp.renameTo(file)) {
				throw new IOException("cannot write " + file);
			}
			sendState("action_download_finished", current, total);
			if (install) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			tmp.delete();
			// Error broadcasts carry zero progress and zero total.
			sendState("action_download_error", 0, 0);
			if (webIfFail && url != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void sendState(String action, int current, int total) {
		Intent intent = new Intent(action);
		// Limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		intent.putExtra("extra_download_process_current", current);
		intent.putExtra("extra_download_total", total);
		sendBroadcast(intent);
	}
}
