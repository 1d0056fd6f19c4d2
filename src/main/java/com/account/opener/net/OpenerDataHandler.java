/*
 * Reacts to the results of an HTTP request. On failure or finish it updates the observer's error
 * text, request count and progress message. When a successful reply is JSON with a "success" flag,
 * a background thread appends the encrypted request and reply as one line to a per-name .dat file.
 * When that flag is false, a second thread waits for the write, uploads the file with the name as
 * the "mobile" parameter, then deletes it. setContext and setFileName must be called before a
 * reply arrives.
 */
package com.account.opener.net;

import cn.branovel.data.DataModule;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.galvizo.data.HttpUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ysn.des.DES;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenerDataHandler extends AsyncHttpResponseHandler {
	protected OpenerRequestObserver openerRequestObserver = null;
	
	/**
	 * Only read and written through its accessors; this handler's own callbacks never consult it.
	 */
	protected boolean isNeedDismissMessage = true;

	private Context mContext;

	private String requestContent = "";

	private String fileName = "";

	/**
	 * Holds the latest writer thread so sendErrMsg can wait for it before uploading.
	 */
	private Thread saveThread;

	public final static String INFO_PATH = "/shzq/errInfo/";

	private final String URL = DataModule.HTTP_JR + "100104.ha";

	public void setOpenerRequestObserver(OpenerRequestObserver opener) {
		this.openerRequestObserver = opener;
	}

	@Override
	public void onFailure(Throwable error, String content) {
		super.onFailure(error, content);
		if (openerRequestObserver != null) {
			openerRequestObserver.ShowErrorMessage(content);
			openerRequestObserver.clearRequestNum();
			openerRequestObserver.dismissMessage();
		}
	}

	public boolean isNeedDismissMessage() {
		return isNeedDismissMessage;
	}

	public void setNeedDismissMessage(boolean isNeedDismissMessage) {
		this.isNeedDismissMessage = isNeedDismissMessage;
	}

	/**
	 * Each finished request removes one from the observer's count, and the message is dismissed
	 * only once none remain: with two requests in flight, the first finish leaves it showing.
	 */
	@Override
	public void onFinish() {
		super.onFinish();
		if (openerRequestObserver != null) {
			openerRequestObserver.removeRequest(1);
			if (openerRequestObserver.isEmptyRequest() ) {
				openerRequestObserver.dismissMessage();
			}
		}
	}

	/**
	 * Replies that aren't JSON or have no "success" key are ignored, and parse errors are only
	 * printed.
	 */
	@Override
	public void onSuccess(String content) {
		super.onSuccess(content);
		if (content!=null) {
			try {
				JSONObject obj = new JSONObject(content);
				if (obj.has("success")) {
					if (obj.getBoolean("success")) { //save to local .dat
						saveRequestMsg(content);
					} else { //save to local and upload .dat
						sendErrMsg(content);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void saveRequestMsg(String content) {

		saveThread = new Thread() {
			@Override
			public void run() {
				if ("mounted".equals(Environment.getExternalStorageState())) {
					String filePath = mContext.getFilesDir().toString()
							+ INFO_PATH;

					if (!TextUtils.isEmpty(fileName)) {
						String name = fileName + ".dat";
						File file = new File(filePath);
						try {
							if (!file.exists()) {
								file.mkdirs();
							}
							File path = new File(filePath, name);
							if (!path.exists()) {
								path.createNewFile();
							}
							// Seeking to the current length makes every write an append; for
							// example, a 40-byte file gets its next record at offset 40.
							RandomAccessFile rafile = new RandomAccessFile(path, "rw");
							long len = rafile.length();
							rafile.seek(len);
							FileChannel channel = rafile.getChannel();
							FileLock lock;
							// tryLock either returns or throws, and each exception triggers a 500
							// ms sleep and another try until a call succeeds.
							while (true) {
								try {
									lock = channel.tryLock();
									break;
								} catch (Exception e) {
									try {
										sleep(500);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								}
							}
							// Each record is the request text, a colon and the reply,
							// DES-encrypted, written as UTF-8 and ended by CRLF.
							rafile.write(DES.encryptDES(requestContent + ":"
									+ content, "12345678").getBytes("utf-8"));
							rafile.write("\r\n".getBytes("utf-8"));
							lock.release();
							channel.close();
							rafile.close();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		saveThread.start();
	}

	private void sendErrMsg(String content) {
		saveRequestMsg(content);
		// Captured right after the writer starts, so a later call that replaces saveThread does
		// not change which write this upload waits for.
		final Thread saver = saveThread;
		if ("mounted".equals(Environment.getExternalStorageState())) {
			new Thread() {
				public void run() {
					try {
						// Joining puts the error record in the file before it is uploaded; an
						// interrupt ends the wait early.
						saver.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(fileName)) {

						String filePath = mContext.getFilesDir().toString()
								+ INFO_PATH;
						File file = new File(filePath, fileName + ".dat");
						if (file.exists()) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("mobile", fileName);
							HashMap<String, String> files = new HashMap<String, String>();
							// The path is joined by plain concatenation, relying on INFO_PATH
							// ending in a slash.
							files.put(fileName, filePath + fileName + ".dat");
							HttpUtils.sendUploadPost(URL,"upload",files,params,mContext);
							// The file is deleted after the upload call, so the next record starts
							// a new file.
							file.delete();
						}
					}
				}
			}.start();
		}
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setReqeustContent(String request) {
		this.requestContent = request;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
