/*
 * Shows an agreement page in a WebView loaded on every resume and sends a sign trade when continue
 * is pressed; continue follows the agreement checkbox, which is enabled each time a web page
 * finishes loading. MyWebViewClient keeps all navigation in-app: tel links open the dialer, links
 * ending in .apk go to the system viewer, and all others load in the same WebView, with a progress
 * indicator from page start to finish. A successful sign reply marks the pledge contract flag "1"
 * in the shared UserInfo and advances the parent RiskPage.
 */
package cn.branovel.page.pledge.open;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.http.trade.pkg.SignAgreementPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElectronicSignPage extends PageImpl {
    /* 继续按钮 */
    private TextView mTvGoNext = null;
    /* 电子签名Web控件 */
    private WebView mWebView = null;
    /* 是否认真仔细阅读协议，同意则打勾 */
    private CheckBox mCbIsChecked = null;

    public ElectronicSignPage() {

    }

    @Override
    protected void initPage() {
        setContentView(R.layout.layout_electronicsignpage);
        // The listener reads mTvGoNext, assigned just below; this works because it only runs on a
        // later toggle.
        mCbIsChecked = (CheckBox)findViewById(R.id.electronicsignpage_cb_ischecked);
        if (mCbIsChecked != null) {
            mCbIsChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mTvGoNext.setEnabled(isChecked);
                }
            });
        }
        mTvGoNext = (TextView)findViewById(R.id.electronicsignpage_tv_gonext);
        if (mTvGoNext != null) {
            mTvGoNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestSignEleContract();
                }
            });
        }

        mWebView = (WebView)findViewById(R.id.electronicsignpage_webview);
        if (mWebView != null) {
            // 支持JS
            mWebView.getSettings().setJavaScriptEnabled(true);

            // 内置缩放
            mWebView.getSettings().setBuiltInZoomControls(true);

            // 不调用第三放或系统浏览器打开
            mWebView.setWebViewClient(new MyWebViewClient());

            // 设置滚动条风格
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // 获取焦点
            mWebView.requestFocus();
        }

        bindBar(R.id.mainpage_titlebar);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void updateFromTrade(TradePackageImpl pkg) {
        // A non-zero error code only shows the message; the flag is not set and the page stays.
        if (pkg.getErrCode() != 0) {
            showTip(pkg.getErrMsg());
        } else {
            if (pkg instanceof SignAgreementPackage) {
                // 开通质押签署电子协议状态
                List<Map<String, String>> data = pkg.getResponseData();
                if (data.size() > 0) {
                    String s = data.get(0).get("serial_no");
                    // 更新用户信息, 质押开通合同是否签署
                    DataModule.getInstance().getUserInfo().setPledgeContractFlag("1");

                    // Requires a RiskPage parent, otherwise the cast throws.
                    RiskPage page = (RiskPage)getParent();
                    page.showNext();
                }
            }
        }
    }

    @Override
    protected void onPageResume() {
        super.onPageResume();

        // 加载电子签名Web页面
        mWebView.loadUrl(DataModule.HTTP_PLEDGE_ELEC_SIGN);
    }

    /**
     * Sends an empty agreement_id with category "104"; the reply is handled in updateFromTrade as
     * a SignAgreementPackage.
     */
    public void requestSignEleContract() {
        // 请求电子合同签名交易
        Map<String, String> data = new HashMap<String, String>();
        data.put("agreement_id", "");
        data.put("agreement_cate", "104");
        requestTrade((short)4317, data);
    }

    @Override
    public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
        // Id 0 is the back image created in onCreatePageBarMenu.
        if (menuitem.getItemId() == 0) {
            finish();
        }
    }

    @Override
    public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
        BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
        leftItem.setTag(TitleBar.Position.LEFT);
        menu.addItem(leftItem);

        BarMenuTextItem centerItem = new BarMenuTextItem(1, "电子签名约定书");
        centerItem.setTag(TitleBar.Position.CENTER);
        centerItem.setTextSize(18);
        menu.addItem(centerItem);

        return true;
    }

    protected class MyWebViewClient extends WebViewClient {
        /**
         * Always returns true, so the WebView never navigates by itself and every URL takes one of
         * the branches here. For "tel:123" the dialer opens prefilled with "123".
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                // 截取电话号码
                String[] strAry = url.split(":");
                // A bare "tel:" splits to one element and is ignored.
                if (strAry.length > 1 && strAry[1].length() > 0) {
                    String callTo = strAry[1];
                    // 跳转到拨号界面，同时传递电话号码
                    Uri callToUri = Uri.parse("tel:" + callTo);
                    Intent intent = new Intent(Intent.ACTION_DIAL, callToUri);
                    getActivity().startActivity(intent);
                }
            } else if (url.endsWith(".apk")) {
                // 调用系统服务, 下载安装最新apk
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                // Any other link loads in this WebView, which fires onPageStarted and
                // onPageFinished again.
                view.loadUrl(url);
            }

            return true;
        }

        /**
         * Pairs with onPageStarted: hides the progress shown at start and enables the agreement
         * checkbox.
         */
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // 加载Web中页面结束后消息ProgressBar框
            dismissProgress();

            mCbIsChecked.setEnabled(true);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // 页面开始显示出ProgressBar框
            showProgress();
        }
    }
}
