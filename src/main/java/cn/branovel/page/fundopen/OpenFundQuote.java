/*
 * Lists open funds in a paged list, optionally filtered by one fund company, and opens a detail
 * view for a tapped fund. Each load clears mLstData and sends trade request 3407 with the current
 * company code from offset zero. The footer fetches the next page from the current row count, and
 * updateFromTrade appends each page. A SimpleAdapter binds five keys of every row map straight to
 * the item layout. Choosing a company opens OpenFundCompany for a result, and an accepted result
 * updates the label and reloads the list.
 */
package cn.branovel.page.fundopen;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;
import cn.branovel.http.trade.pkg.OpenFundQueryFundPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.PageIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenFundQuote extends PageImpl {

    private ListView mListView = null;
    private TextView mTvCompany = null;
    private SimpleAdapter mAdapter = null;
    private LinearLayout mLlChooseCompany = null;

    /**
     * Backing list shared with the SimpleAdapter, which reads it directly, so any change must be
     * followed by notifyDataSetChanged.
     */
    private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
    private TextView mTvFooterView = null;

    /**
     * An empty code is sent until a company is picked, and mCurrTaFullName is the label shown for
     * that state.
     */
    private String mCurrTaCode = "";
    private String mCurrTaFullName = "所有基金公司";
    /**
     * Detail labels from the first response. requestData does not clear them, so they are filled
     * once for the life of the page.
     */
    private List<NameValuePair> mLstPairs = new ArrayList<NameValuePair>();

    private BarMenuGroupItem mRefreshItem = null;
    private AnimationDrawable mAnimRefresh = null;

    @Override
    public void initPage() {
        setContentView(R.layout.layout_openfundquote);

        mListView = (ListView) findViewById(R.id.openfundquotepage_listview);
        if (mListView != null) {
            View footerView = View.inflate(getContext(), R.layout.layout_footer, null);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The next page starts at the number of rows already loaded.
                    requestFundQuote(mLstData.size());
                }
            });
            mTvFooterView = (TextView) footerView.findViewById(R.id.listview_tv_footer);
            mListView.addFooterView(footerView);
            mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.openfundquotepage_viewswitcher);
            // Keys and view ids pair up by position, so fund_name goes to item_tv_fundname,
            // fund_code to item_tv_fundcode, and so on. A key that a row lacks leaves that view
            // with empty text.
            mAdapter = new SimpleAdapter(getContext(), mLstData,
                    R.layout.layout_openfundquote_listitem,
                    new String[]{"fund_name", "fund_code", "fund_nav",
                            "fund_status_name", "div_name"},
                    new int[]{R.id.item_tv_fundname, R.id.item_tv_fundcode, R.id.item_tv_fundprice,
                            R.id.item_tv_fundstatus, R.id.item_tv_sharesetname});
            mListView.setEmptyView(mNoDataSwitcher);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes mLstData directly, which works because the list has no
                    // header views.
                    Map<String, String> map = mLstData.get(position);
                    ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
                    for (int i = 0; i < mLstPairs.size(); i ++) {
                        NameValuePair pair = mLstPairs.get(i);
                        pairs.add(new NameValuePair(pair.getName(), map.get(pair.getValue())));
                    }
                    gotoRecordDetail("基金信息详情", pairs);
                }
            });
            mListView.setAdapter(mAdapter);

            TextView emptyView = (TextView) findViewById(R.id.openfundquotepage_tv_empty);
        }

        mTvCompany = (TextView) findViewById(R.id.openfundquotepage_tv_company);

        mLlChooseCompany = (LinearLayout) findViewById(R.id.openfundquotepage_ll_choosecompany);
        if (mLlChooseCompany != null) {
            mLlChooseCompany.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageIntent intent = new PageIntent(OpenFundQuote.this, OpenFundCompany.class);
                    // Request code 13 is checked again in onPageResult to recognise this result.
                    startPageForResult(intent, 13);
                }
            });
        }
        bindBar(R.id.mainpage_titlebar);
    }

    @Override
    public void initData() {
    }

    @Override
    public void requestData() {
        mLstData.clear();
        mAdapter.notifyDataSetChanged();
        // After the clear the offset is 0, so the reload starts from the first fund.
        requestFundQuote(mLstData.size());
    }

    @Override
    protected void onPageResume() {
        super.onPageResume();
        requestData();
    }

    @Override
    public boolean needPauseAndResumeWhenSwitch() {
        return false;
    }

    @Override
    protected void onPageResult(int requestCode, int resultCode, Bundle data) {
        super.onPageResult(requestCode, resultCode, data);
        // Only a result of 30 for request 13 is accepted. A key missing from the Bundle keeps the
        // previous value, and a null Bundle changes nothing.
        if (resultCode == 30 && requestCode == 13) {
            if (data != null) {
                if (data.containsKey("ta_code")) {
                    mCurrTaCode = data.getString("ta_code");
                }
                if (data.containsKey("ta_name")) {
                    mCurrTaFullName = data.getString("ta_name");
                }
                // The label is updated before the reload, so it already names the company whose
                // funds are being fetched.
                mTvCompany.setText(mCurrTaFullName);
                requestData();
            }
        }
    }

    @Override
    public void showProgress() {
        if (mRefreshItem != null) {
            mRefreshItem.showItem(3);
            if (mAnimRefresh != null) {
                mAnimRefresh.start();
            }
        } else {
            super.showProgress();
        }
    }

    @Override
    public void dismissProgress() {
        if (mRefreshItem != null) {
            mRefreshItem.showItem(2);
            if (mAnimRefresh != null) {
                mAnimRefresh.stop();
            }
        } else {
            super.dismissProgress();
        }
    }

    private void requestFundQuote(int startNum) {
        showNoDataProgress();
        Map<String, String> params = new HashMap<String, String>();
        // The current company code filters the query, and it stays empty when no company has been
        // chosen.
        params.put("ta_code", mCurrTaCode);
        params.put("fund_code", "");
        params.put("finance", "");
        params.put("auto_invest", "");
        requestTrade((short) 3407, params, startNum);
    }

    /**
     * 处理交易服务器通讯后的数据
     * @param pkg
     */
    @Override
    protected void updateFromTrade(TradePackageImpl pkg) {
        // Dismissed before the error check, so a failed fund query still stops the no-data
        // progress.
        if (pkg instanceof OpenFundQueryFundPackage) {
            dismissNoDataProgress();
        }

        if (pkg.getErrCode() != 0) {
            showTip(pkg.getErrMsg());
        } else {
            if (pkg instanceof OpenFundQueryFundPackage) {
                List<Map<String, String>> data = pkg.getResponseData();
                // Pages are appended, keeping mLstData.size() correct as the next offset.
                mLstData.addAll(data);

                if(mLstPairs.isEmpty()) {
                    mLstPairs.addAll(pkg.getPairs());
                }

                // The footer is shown only while more rows remain, so it is hidden after the last
                // page.
                if (pkg.hasMore()) {
                    mTvFooterView.setVisibility(View.VISIBLE);
                } else {
                    mTvFooterView.setVisibility(View.GONE);
                }

                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
        // Only back (0) and refresh (2) are handled, since this page's bar has no search item.
        if (menuitem.getItemId() == 0) {
            finish();
        } else if (menuitem.getItemId() == 2) {
            requestData();
        }
    }

    @Override
    public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
        // 返回按钮
        BarMenuImgItem leftItem = new BarMenuImgItem(0,
                R.drawable.btn_back);
        leftItem.setTag(TitleBar.Position.LEFT);
        menu.addItem(leftItem);

        // 标题栏
        BarMenuTextItem titleItem = new BarMenuTextItem(1, "基金行情");
        titleItem.setTag(TitleBar.Position.CENTER);
        titleItem.setTextSize(18);
        menu.addItem(titleItem);

        // 刷新按钮
        mRefreshItem = new BarMenuGroupItem();
        BarMenuImgItem refreshImgItem = new BarMenuImgItem(2,
                R.drawable.btn_refresh);
        mRefreshItem.addItem(refreshImgItem);

        BarMenuCustomItem refreshAnimItem = new BarMenuCustomItem(3);
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.anim_refresh);
        // Kept so showProgress and dismissProgress can start and stop it; anim_refresh must be an
        // animation-list drawable for the cast to work.
        mAnimRefresh = (AnimationDrawable) iv.getDrawable();
        refreshAnimItem.setCustomView(iv);
        mRefreshItem.addItem(refreshAnimItem);

        mRefreshItem.setTag(TitleBar.Position.RIGHT);
        menu.addItem(mRefreshItem);

        return true;
    }

}
