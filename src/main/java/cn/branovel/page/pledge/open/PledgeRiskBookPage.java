/*
 * Presents the pledge risk disclosure as one step in a parent RiskPage's flow. It works like the
 * contract step but uses agreement category "101". Each resume sends a status request. For a
 * nonempty reply, updateFromTrade advances the parent through showNext when pledge_ect_contract
 * equals "1", and otherwise loads the disclosure URL. A finished load enables the checkbox, which
 * gates the go-next button that sends the sign request, and a nonempty successful sign reply also
 * advances the parent. Unlike the contract step, every link other than dial and .apk links loads
 * inside the same WebView.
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
 * push页面是风险揭示书
 */

public class PledgeRiskBookPage extends PageImpl {

    private TextView mTvGoNext = null;
    private WebView mWebView =null;
    private CheckBox mCbIsChecked = null;

    @Override
    protected void initPage() {
        setContentView(R.layout.layout_pledgeriskbookpage);

        mCbIsChecked = (CheckBox)findViewById(R.id.pledgeriskbookpage_cb_ischecked);
        if(mCbIsChecked!=null){
            mCbIsChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking enables the button and unchecking disables it. mTvGoNext is
                    // assigned below, before any toggle can happen.
                    mTvGoNext.setEnabled(isChecked);
                }
            });
        }

        mTvGoNext = (TextView)findViewById(R.id.pledgeriskbookpage_tv_gonext);
        if(mTvGoNext!=null){
            mTvGoNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestSignRiskBook();
                }
            });
        }


        mWebView = (WebView)findViewById(R.id.pledgeriskbookpage_webview);
        if(mWebView!=null){
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.requestFocus();
        }


        bindBar(R.id.mainpage_titlebar);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void updateFromTrade(TradePackageImpl pkg) {
        // A nonzero error code only shows the server message and leaves the step unchanged.
        if(pkg.getErrCode() !=0){
            showTip(pkg.getErrMsg());
        }else {
            if(pkg instanceof SignAgreementPackage){
                List<Map<String, String>> data = pkg.getResponseData();
                if(data.size() > 0){
                    String s = data.get(0).get("serial_no");
                    // The cast assumes RiskPage is the parent, as its initPage arranges. showNext
                    // goes on to the following step, or closes the flow after the last one.
                    RiskPage page = (RiskPage) getParent();
                    page.showNext();
                }
            }else  if(pkg instanceof QuerySignAgreementPackage){
                List<Map<String, String>> data = pkg.getResponseData();
                if(data.size() > 0){
                    String serialNo = data.get(0).get("pledge_ect_contract") ;
                    // Only the first row is read. A value of "1" skips this step on resume, while
                    // another value or a missing key (null) shows the disclosure.
                    if("1".equals(serialNo)){
                        RiskPage page = (RiskPage) getParent();
                        page.showNext();
                    }else{
                        mWebView.loadUrl(DataModule.HTTP_PELDGE_TRADE_RISK_AGREEMENT);
                                 }
                }
            }
        }
    }

    public void requestSignRiskBook(){

        Map<String,String> data = new HashMap<String,String>();
        data.put("agreement_id", "");
        // Sends an empty agreement_id with category "101", the same value requestSignStatus
        // checks.
        data.put("agreement_cate", "101");

        requestTrade((short) 4317,data);
    }
    private void requestSignStatus(){
        Map<String,String> data = new HashMap<String,String>();
        data.put("agreement_cate", "101");
        requestTrade((short) 4419,data);
    }
    @Override
    protected void onPageResume() {
        super.onPageResume();
        // Re-checked on every resume, so a status reply of "1" moves the flow on without user
        // action.
        requestSignStatus();
    }

    @Override
    public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
        // Only id 0, the back image, reacts; it finishes this page.
        if(menuitem.getItemId() == 0){
            finish();
        }
    }

    @Override
    public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
        BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
        leftItem.setTag(TitleBar.Position.LEFT);
        menu.addItem(leftItem);

        BarMenuTextItem centerItem = new BarMenuTextItem(1,"股票质押风险揭示书");
        centerItem.setTag(TitleBar.Position.CENTER);
        centerItem.setTextSize(18);
        menu.addItem(centerItem);
        return true;
    }


    protected  class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For example, "tel:12345" opens the dialer with 12345, while a bare "tel:" splits
            // into one element and is dropped.
            if(url.startsWith("tel:")){
                String[] strAry =url.split(":");
                if(strAry.length>1 && strAry[1].length()>0){
                    String callTo = strAry[1];
                    Uri callToUri= Uri.parse("tel:" + callTo);
                    Intent intent = new Intent(Intent.ACTION_DIAL,callToUri);
                    getActivity().startActivity(intent);
                }
            }else if(url.endsWith(".apk")){

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
            }else{
                // Any other URL, on any host, loads in this WebView. Returning true below keeps
                // the WebView from also handling it itself.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgress();
            // The checkbox becomes usable after each finished load, including links followed
            // inside the view.
            mCbIsChecked.setEnabled(true);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
        }
    }
}
