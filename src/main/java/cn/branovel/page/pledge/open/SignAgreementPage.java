/*
 * Shows the pledge repurchase agreement in a WebView and lets the user sign it. Each resume sends
 * a sign-status query, and every trade reply comes back through updateFromTrade. That method
 * either advances the parent RiskPage with showNext (already signed, or a non-empty sign reply) or
 * loads the agreement URL. Ticking the checkbox enables the next button, which sends the sign
 * request; the checkbox itself is enabled once a web page finishes loading.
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
import cn.branovel.http.trade.pkg.QuerySignAgreementPackage;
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

/**
 * 签署协议页面
 * @see 签署股票质押式回购交易业务协议
 */
public class SignAgreementPage extends PageImpl{
    
    /**
     * Enabled and disabled by the checkbox listener, so it follows the tick state after each
     * toggle.
     */
    private TextView mTvGoNext = null;
    private WebView mWebView = null;
    /**
     * Becomes usable in MyWebViewClient.onPageFinished, after a page has finished loading.
     */
    private CheckBox mCbIsChecked = null;
    
    @Override
    protected void initPage() {
        setContentView(R.layout.layout_signagreementpage);
        mCbIsChecked = (CheckBox)findViewById(R.id.signagreementpage_cb_ischecked);
        if(mCbIsChecked != null){
            mCbIsChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // mTvGoNext is assigned below this listener; the field is read only when the
                    // box is toggled, after initPage has run.
                    mTvGoNext.setEnabled(isChecked);
                }
            });
        }
        mTvGoNext = (TextView)findViewById(R.id.signagreementpage_tv_gonext);
        if(mTvGoNext != null){
            mTvGoNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestSignAgreement();
                }
            });
        }
        mWebView = (WebView)findViewById(R.id.signagreementpage_webview);
        if(mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(true);  
            mWebView.getSettings().setBuiltInZoomControls(true);  
            // Link clicks, progress display and enabling the checkbox all go through this client.
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);//滚动条风格
            mWebView.requestFocus();  
        }
        
        bindBar(R.id.mainpage_titlebar);
    }

    @Override
    protected void onPageResume() {
        super.onPageResume();
        // Runs on every resume, so returning to the page re-checks whether the agreement is
        // already signed.
        requestSignStatus();
    }

    @Override
    protected void updateFromTrade(TradePackageImpl pkg) {
        // A nonzero error code only shows the server message; neither package branch runs.
        if(pkg.getErrCode() != 0){
            showTip(pkg.getErrMsg());
        }else{
            if(pkg instanceof SignAgreementPackage) {
                List<Map<String, String>> data = pkg.getResponseData();
                // An empty reply leaves the page as it is, with no advance.
                if(data.size() > 0){
                    String s = data.get(0).get("serial_no");
                    //继续下一步操作
                    RiskPage page = (RiskPage)getParent();
                    page.showNext();
                }
            }else if(pkg instanceof QuerySignAgreementPackage){
                List<Map<String, String>> data = pkg.getResponseData();
                if (data.size() > 0) {
                    String serialNo = data.get(0).get("pledge_ect_contract");
                    // Only the string "1" counts as signed; any other value, or a missing key
                    // (null), loads the agreement instead.
                    if ("1".equals(serialNo)) // 已经签约，显示下一步
                    {
                        // 继续下一步操作
                        RiskPage page = (RiskPage) getParent();
                        page.showNext();
                    } else {
                        // 显示协议内容
                        mWebView.loadUrl(DataModule.HTTP_PLEDGE_BUSINESS_AGREEMENT);
                    }
                }
            }
        }
        
    }

    /**
     * Left empty because this page's data comes from requestSignStatus on resume.
     */
    @Override
    public void requestData() {
    }

    /**
     * 签署协议
     */
    public void requestSignAgreement() {
        //协议签署
        Map<String,String> data = new HashMap<String,String>();
        String agreement_id = "";
        data.put("agreement_id", agreement_id);
        data.put("agreement_cate", "102");
        // The reply is handled by the SignAgreementPackage branch of updateFromTrade.
        requestTrade((short) 4317, data);
        
    }
    private void requestSignStatus() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("agreement_cate", "102");
        // Uses the same agreement_cate value as the sign request, so both refer to the same
        // agreement category.
        requestTrade((short) 4419, data);
    }
    @Override
    public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
        // Id 0 is the back image item built in onCreatePageBarMenu.
        if(menuitem.getItemId() == 0){
            //返回键
            finish();
        }
    }
    @Override
    public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
        BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
        leftItem.setTag(TitleBar.Position.LEFT);
        menu.addItem(leftItem);
        
        BarMenuTextItem centerItem = new BarMenuTextItem(1,"签署股票质押式回购交易业务协议");
        centerItem.setTag(TitleBar.Position.CENTER);
        centerItem.setTextSize(18);
        menu.addItem(centerItem);
        return true;
    }
    protected class MyWebViewClient extends WebViewClient {  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            // Opens the dialer with the text after the first colon, e.g. "tel:123" gives
            // ["tel","123"] and dials 123; a bare "tel:" splits to ["tel"] and is ignored.
            if(url.startsWith("tel:")){
                String[] strAry = url.split(":");
                if(strAry.length > 1 && strAry[1].length() > 0){
                    String callTo = strAry[1];
                    Uri callToUri = Uri.parse("tel:" + callTo);
                    Intent intent = new Intent(Intent.ACTION_DIAL,callToUri);
                    SignAgreementPage.this.getActivity().startActivity(intent);
                }
            }else if(url.endsWith(".apk")){
                // APK links are handed to the system with ACTION_VIEW instead of loading in the
                // WebView.
                SignAgreementPage.this.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }else{
                view.loadUrl(url);  
            }
            // Returning true in every branch means the WebView never navigates on its own; only
            // the explicit loadUrl above loads pages.
            return true;
        }
        
        @Override  
        public void onPageFinished(WebView view, String url) {  
            super.onPageFinished(view, url);
            dismissProgress();
            mCbIsChecked.setEnabled(true);
        }
        
        @Override  
        public void onPageStarted(WebView view, String url, Bitmap favicon) {  
            super.onPageStarted(view, url, favicon);
            showProgress();
        }  
    }
}
