/*
 * Bridge exposed to page JavaScript that moves calls to showRiskExplain from the WebView's script
 * thread onto the thread that built this object and hands the URL to the registered listener.
 */
package cn.branovel.page.pledge.open;

import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * 质押开通业务Web交互代理
 *
 */
public class JavaScriptObject {

    /** JS静态对象名*/
    public static final String JS_OBJECT_NAME = "pledge";

    /** 处理消息代理 */
    private Handler mHandler = new Handler();
    /** 回调接口 */
    private OnLoadRiskExplainListener mInterface = null;

    /**
     * A null listener is accepted; calls are then dropped silently.
     */
    public JavaScriptObject(OnLoadRiskExplainListener page) {
        mInterface = page;
    }

    /**
     * 输出JS请求风控页面链接
     * @param url         页面UTL
     */
    @JavascriptInterface
    public void showRiskExplain(final String url) {
        // Script-bridge methods run off the creating thread, so the call is posted to mHandler,
        // bound to the Looper of the thread that created this object.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mInterface != null) {
                    mInterface.onLoad(url);
                }
            }
        });
    }

    /**
     * JS请求风控页面回调接口
     *
     */
    public interface OnLoadRiskExplainListener {
        /**
         * Receives the URL passed from JavaScript, on the Handler's thread.
         */
        void onLoad(String url);
    }
}
