/*
 * Presents the pledge contract as one step of the flow held by a parent RiskPage, and moves that
 * flow on once the server reports the contract signed. On every resume it sends a status request.
 * For a nonempty reply, updateFromTrade either calls the parent's showNext when the
 * pledge_ect_contract field equals "1", or loads the contract URL into the WebView. A finished
 * page load enables the checkbox, the checkbox enables the go-next button, and that button sends
 * the sign request, whose nonempty successful reply also advances the parent. onLoad, the listener
 * passed to the JavaScriptObject registered as "pledge", opens a popup holding a second WebView
 * for another URL.
 */
package cn.branovel.page.pledge.open;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
 * push一个页面是电子协议。
 */

public class PledgeContractPage extends PageImpl implements JavaScriptObject.OnLoadRiskExplainListener{

    private TextView mTvGoNext = null;
    private WebView mWebView =null;
    private CheckBox mCbIsChecked =null;
    /**
     * Built on the first onLoad call and reused by later calls, so its size stays fixed to the
     * screen metrics measured that first time.
     */
    private PopupWindow mShowRiskExplainWin = null;
    private View mRiskExplainView=null;
    /**
     * Taken from mRiskExplainView. If the layout lacks this id it stays null, and the popup opens
     * without loading anything.
     */
    private  WebView mRiskExplainWebView =null;

    @Override
    protected void initPage() {
        setContentView(R.layout.layout_pledgecontractpage);

        mCbIsChecked = (CheckBox)findViewById(R.id.pledgecontractpage_cb_ischecked);
        if(mCbIsChecked!=null){
            mCbIsChecked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // mTvGoNext is assigned after this listener is registered. That works because
                    // the listener runs only on a later toggle. Unchecking disables the button
                    // again.
                    mTvGoNext.setEnabled(isChecked);
                }
            });
        }


        mTvGoNext = (TextView) findViewById(R.id.pledgecontractpage_tv_gonext);
        if (mTvGoNext!=null){
            mTvGoNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestSignContract();
                }
            });
        }

        mWebView = (WebView)findViewById(R.id.pledgecontractpage_webview);
        if(mWebView!=null){
            mWebView.getSettings().setJavaScriptEnabled(true);
            // The JavaScriptObject is built with this page as its OnLoadRiskExplainListener and is
            // exposed to page script under the name "pledge".
            mWebView.addJavascriptInterface(new JavaScriptObject(this),"pledge");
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
        // A nonzero error code only shows the server message, and neither reply type then changes
        // the page or the flow.
        if(pkg.getErrCode() !=0){
            showTip(pkg.getErrMsg());
        }else {
            if(pkg instanceof  SignAgreementPackage){
                List<Map<String,String>> data= pkg.getResponseData();
                if(data.size()>0){
                    String s=data.get(0).get("serial_no");
                    // The cast relies on this page sitting inside a RiskPage, which adds it to its
                    // switcher. showNext then moves to the following step, or ends the flow after
                    // the last one.
                    RiskPage page = (RiskPage) getParent();
                    page.showNext();
                }
            }else if(pkg instanceof QuerySignAgreementPackage){
                List<Map<String,String>> data=pkg.getResponseData();
                if(data.size()>0){
                    String serialNo= data.get(0).get("pledge_ect_contract");
                    // Comparing from the literal side keeps a missing key (null) from throwing. A
                    // reply of [{pledge_ect_contract=1}] skips this step, while any other value or
                    // an absent key loads the contract for reading.
                    if("1".equals(serialNo)){
                        RiskPage page = (RiskPage) getParent();
                        page.showNext();
                    }else{
                        mWebView.loadUrl(DataModule.HTTP_PLEDGE_CONTRACT);
                    }
                }
            }
        }
    }

    @Override
    protected void onPageResume() {
        super.onPageResume();
        // Because this runs on every resume, coming back to the page re-checks the status and can
        // skip the step without user action.
        requestSignStatus();
    }
    private  void requestSignStatus(){
        Map<String,String> data = new HashMap<String,String>();
        // Category "103" is the same value requestSignContract sends, so the status check and the
        // signing use one category.
        data.put("agreement_cate", "103");
        requestTrade((short) 4419,data);
    }

    public void requestSignContract(){

        Map<String,String> data = new HashMap<String,String>();
        data.put("agreement_id", "");
        data.put("agreement_cate", "103");
        // Sent with an empty agreement_id. Its reply is handled in updateFromTrade, where a
        // nonempty SignAgreementPackage advances the flow.
        requestTrade((short) 4317,data);
    }


    @Override
    public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
        if(menuitem.getItemId() == 0){
            finish();
        }
    }

    @Override
    public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
        BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
        leftItem.setTag(TitleBar.Position.LEFT);
        menu.addItem(leftItem);

        BarMenuTextItem centerItem = new BarMenuTextItem(1,"股票质押式回购交易业务规则\n及风险揭示");
        centerItem.setTag(TitleBar.Position.CENTER);
        centerItem.setTextSize(18);
        menu.addItem(centerItem);
        return true;
    }
   // 加载风险揭示书window输入URL
    @Override
    public void onLoad(String url) {
        if(mShowRiskExplainWin == null){
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            mShowRiskExplainWin = new PopupWindow(getActivity());
            int w = dm.widthPixels;
            int h = dm.heightPixels;
            mShowRiskExplainWin.setWidth(w);
            // The popup takes the full screen width and three quarters of the height: a 1080x1920
            // display gives a 1080x1440 popup.
            mShowRiskExplainWin.setHeight(h * 3 / 4);
            mShowRiskExplainWin.setFocusable(true);
            mShowRiskExplainWin.setTouchable(true);
            mShowRiskExplainWin.setOutsideTouchable(true);

            mRiskExplainView = View.inflate(getContext(), R.layout.layout_dlg_riskexplain, null);
            mRiskExplainWebView = (WebView)mRiskExplainView.findViewById(R.id.riskexplain_webview);//加载风险揭示书布局里的webview
            ImageView ivClose = (ImageView)mRiskExplainView.findViewById(R.id.riskexplain_iv_close);
            if(ivClose!=null){//关闭按钮 关闭风险揭示书
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mShowRiskExplainWin.dismiss();
                    }
                });
            }
            mShowRiskExplainWin.setContentView(mRiskExplainView);
            mShowRiskExplainWin.setBackgroundDrawable(new ColorDrawable(0));
        }
        // While the popup is already open, a new URL is ignored rather than swapped into the open
        // window.
        if(!mShowRiskExplainWin.isShowing()){
            mShowRiskExplainWin.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
            if(mRiskExplainWebView != null){
                mRiskExplainWebView.loadUrl(url);
            }
        }
    }

    /**
     * Takes over every navigation in the main WebView. Dial links, .apk links and URLs from other
     * origins are handed to other activities, and only contract-origin URLs stay here.
     */
    protected  class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.startsWith("tel:")){
                String[] strAry =url.split(":");
                // For "tel:12345" the split gives ["tel","12345"] and the dialer opens with 12345.
                // A bare "tel:" yields one element and is dropped without loading anything.
                if(strAry.length>1 && strAry[1].length()>0){
                    String callTo = strAry[1];
                    Uri callToUri= Uri.parse("tel:" + callTo);
                    Intent intent = new Intent(Intent.ACTION_DIAL,callToUri);
                    getActivity().startActivity(intent);
                }
            }else if(url.endsWith(".apk")){

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
            }else if(isContractOrigin(url)){
                view.loadUrl(url);
            }else{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
            }
            // Returning true in every branch stops the WebView from loading on its own, so a URL
            // is shown here only through the loadUrl call above.
            return true;
        }

        private boolean isContractOrigin(String url){
            Uri target = Uri.parse(url);
            Uri base = Uri.parse(DataModule.HTTP_PLEDGE_CONTRACT);
            return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                    && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                    && base.getPort() == target.getPort();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgress();
            // Enabled after each finished load of the main WebView, so the checkbox becomes usable
            // once a contract page has loaded.
            mCbIsChecked.setEnabled(true);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
        }
    }
}
