/*
 * Shows the account's open-fund holdings in a paged slide list, and each row can open follow-up
 * pages for that fund. Every resume or refresh clears the list and sends trade request 3401 from
 * offset zero, and the footer asks for the next page starting at the current row count.
 * updateFromTrade appends each answer to mLstData, which PositionAdapter reads directly. It also
 * keeps the first answer's name/value pairs as the layout for the detail view. Once the menu is
 * built, the title bar's refresh group doubles as the progress indicator.
 */
package cn.branovel.page.fundopen;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;
import cn.branovel.http.trade.pkg.OpenFundQueryPositionPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;
import cn.branovel.page.fundplan.PlanFundRegist;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.PageIntent;
import com.gallenia.libs.slidelistview.ActionSlideListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenFundPosition extends PageImpl {

    private ActionSlideListView mListView = null;
    private PositionAdapter mAdapter = null;

    /**
     * Rows shown by PositionAdapter, one map per holding. The list grows page by page and is
     * emptied only by requestData.
     */
    private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();

    /**
     * Set in onCreatePageBarMenu. Until then, showProgress and dismissProgress fall back to the
     * base class.
     */
    private BarMenuGroupItem mRefreshItem = null;
    private AnimationDrawable mAnimRefresh = null;

    private TextView mTvFooterView = null;
    /**
     * Labels for the detail view, taken from the first page of the current load. Each pair's name
     * is the label, and its value is the key to read from a row map.
     */
    private List<NameValuePair> mLstPairs = new ArrayList<NameValuePair>();

    @Override
    protected void initPage() {
        setContentView(R.layout.layout_openfundposition);

        mListView = (ActionSlideListView) findViewById(R.id.openfundpositionpage_listview);
        if (mListView != null) {
            View footerView = View.inflate(getContext(), R.layout.layout_footer, null);
            // The footer loads the next page using the number of rows already held as the offset,
            // so with 20 rows loaded it asks from row 20.
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPosition(mLstData.size());
                }
            });
            mTvFooterView = (TextView) footerView.findViewById(R.id.listview_tv_footer);
            mListView.addFooterView(footerView);
            // The switcher is also set as the list's empty view, so it is what shows while
            // mLstData has no rows.
            mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.openfundpositionpage_viewswitcher);
            mAdapter = new PositionAdapter();
            mListView.setEmptyView(mNoDataSwitcher);
            mListView.setAdapter(mAdapter,
                    R.id.openfundpositionpage_ll_firstline,
                    R.id.openfundpositionpage_ll_secondline);

            TextView emptyView = (TextView) findViewById(R.id.openfundpositionpage_tv_empty);
        }
        bindBar(R.id.mainpage_titlebar);
    }

    @Override
    protected void initData() {
    }

    /**
     * 处理交易服务器通讯后的数据
     * @param pkg
     */
    @Override
    protected void updateFromTrade(TradePackageImpl pkg) {
        // Dismissed before the error check, so a failed position query still stops the no-data
        // progress.
        if (pkg instanceof OpenFundQueryPositionPackage) {
            dismissNoDataProgress();
        }

        // On error only the message is shown, and rows already listed stay as they were.
        if (pkg.getErrCode() != 0) {
            showTip(pkg.getErrMsg());
        } else {
            if (pkg instanceof OpenFundQueryPositionPackage) {
                List<Map<String, String>> data = pkg.getResponseData();

                // Pages are appended, so mLstData.size() stays the correct offset for the next
                // footer request.
                mLstData.addAll(data);

                // Only the first page after a reset supplies the detail labels. Later pages do not
                // add to them, so the labels are not duplicated.
                if(mLstPairs.isEmpty()) {
                    mLstPairs.addAll(pkg.getPairs());
                }

                // The footer stays visible only while the server reports more rows, so it is
                // hidden after the last page.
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
    protected void onPageResume() {
        super.onPageResume();
        // Each resume reloads the holdings from the first row.
        requestData();
    }

    @Override
    public boolean needPauseAndResumeWhenSwitch() {
        return false;
    }

    @Override
    public void requestData() {
        // Both lists are cleared and the adapter is told before the request, so the old rows
        // disappear at once and the request starts at offset 0.
        mLstData.clear();
        mLstPairs.clear();
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
        requestPosition(mLstData.size());
    }

    /**
     * 请求基金持仓信息
     */
    private void requestPosition(final int startNum) {
        // Called for every page, including footer loads; updateFromTrade dismisses it when a
        // position package arrives.
        showNoDataProgress();
        Map<String, String> data = new HashMap<String, String>();
        data.put("ta_code", "");
        data.put("fund_code", "");
        data.put("ta_account", "");
        // startNum is passed along as the start position for this page.
        requestTrade((short) 3401, data, startNum);
    }

    @Override
    public void showProgress() {
        // Item 3 of the refresh group is the animated image and item 2 the plain refresh button.
        // Showing 3 and starting the animation turns the button into a spinner while a request
        // runs.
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
            // Switches the group back to the refresh button and stops the animation.
            mRefreshItem.showItem(2);
            if (mAnimRefresh != null) {
                mAnimRefresh.stop();
            }
        } else {
            super.dismissProgress();
        }
    }

    @Override
    public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
        // Ids match those given in onCreatePageBarMenu: 0 is back, 2 is refresh and 4 is search.
        // The title (1) and animation (3) items are not handled.
        if (menuitem.getItemId() == 0) {
            finish();
        } else if (menuitem.getItemId() == 2) {
            requestData();
        } else if(menuitem.getItemId() == 4) {
            searchStock();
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
        BarMenuTextItem titleItem = new BarMenuTextItem(1, "基金份额");
        titleItem.setTag(TitleBar.Position.CENTER);
        titleItem.setTextSize(18);
        menu.addItem(titleItem);

        // 刷新按钮
        mRefreshItem = new BarMenuGroupItem();
        BarMenuImgItem refreshImgItem = new BarMenuImgItem(2,
                R.drawable.btn_refresh);
        mRefreshItem.addItem(refreshImgItem);

        BarMenuCustomItem refreshAnimItem = new BarMenuCustomItem(3);
        ImageView iv = new ImageView(getActivity());
        iv.setImageResource(R.drawable.anim_refresh);
        // The AnimationDrawable is kept so showProgress and dismissProgress can start and stop it.
        // The cast requires anim_refresh to be an animation-list drawable.
        mAnimRefresh = (AnimationDrawable) iv.getDrawable();
        refreshAnimItem.setCustomView(iv);
        mRefreshItem.addItem(refreshAnimItem);

        mRefreshItem.setTag(TitleBar.Position.RIGHT);
        menu.addItem(mRefreshItem);

        // 搜索按钮
        BarMenuImgItem searchItem = new BarMenuImgItem(4, R.drawable.btn_search);
        searchItem.setTag(TitleBar.Position.RIGHT);
        menu.addItem(searchItem);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // The search key does the same as the search bar button and is consumed. Every other key
        // goes to the base page.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            searchStock();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 适配器类
     */
    private class PositionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter keeps no copy of its own and always reads mLstData, so
            // notifyDataSetChanged must follow every change to that list.
            return mLstData.size();
        }

        @Override
        public Object getItem(int position) {
            return mLstData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so every text and listener below is set again to keep a reused
            // row from showing or acting on the previous holding.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.layout_openfundposition_listitem, null);
            }

            // Final so the click listeners below capture this row's map.
            final Map<String, String> map = (Map<String, String>) getItem(position);
            String profit = map.get("profit");

            TextView tvCode = (TextView) convertView.findViewById(R.id.item_tv_stockcode);
            tvCode.setText(map.get("fund_code"));

            TextView tvName = (TextView) convertView.findViewById(R.id.item_tv_stockname);
            tvName.setText(map.get("fund_name"));

            TextView tvProfit = (TextView) convertView.findViewById(R.id.item_tv_profit);
            tvProfit.setText(profit);

            TextView tvMarketValue = (TextView) convertView.findViewById(R.id.item_tv_marketvalue);
            tvMarketValue.setText(map.get("fund_value"));

            TextView tvEnableAmt = (TextView) convertView.findViewById(R.id.item_tv_enableamt);
            tvEnableAmt.setText(map.get("enable_amt"));

            int color;
            // A missing or empty profit is treated as zero. Any other value must be numeric, since
            // Float.parseFloat throws otherwise.
            float profitValue = 0f;
            if (profit != null && profit.trim().length() > 0) {
                profitValue = Float.parseFloat(profit);
            }
            // Positive profit is red, negative is green and zero is grey, and fund_value gets the
            // same colour. For example, "-12.5" parses to -12.5 and gives green.
            if (profitValue > 0) {
                color = 0xFFD80F0F;
            } else if (profitValue < 0) {
                color = 0xFF0D891D;
            } else {
                color = 0xFF8A8A8A;
            }
            tvProfit.setTextColor(color);
            tvMarketValue.setTextColor(color);

            // Each action button opens its page in mainpage_content with the row's fund_code under
            // key_fundcode.
            TextView tvBuy = (TextView)convertView.findViewById(R.id.openfundpositionpage_tv_sg);
            tvBuy.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    PageIntent intent = new PageIntent(OpenFundPosition.this, OpenFundSG.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_fundcode", map.get("fund_code"));
                    intent.setArguments(bundle);
                    startPage(R.id.mainpage_content, intent);
                }
            });

            TextView tvSell = (TextView)convertView.findViewById(R.id.openfundpositionpage_tv_rg);
            tvSell.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v) {
                    PageIntent intent = new PageIntent(OpenFundPosition.this, OpenFundRG.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_fundcode", map.get("fund_code"));
                    intent.setArguments(bundle);
                    startPage(R.id.mainpage_content, intent);
                }
            });

            TextView tvExchange = (TextView)convertView.findViewById(R.id.openfundpositionpage_tv_exchange);
            tvExchange.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View v)
              {
            	  PageIntent intent = new PageIntent(OpenFundPosition.this, OpenFundExchange.class);
            	  Bundle bundle = new Bundle();
            	  bundle.putString("key_fundcode", (String)map.get("fund_code"));
            	  intent.setArguments(bundle);
            	  startPage(R.id.mainpage_content, intent);
              }
            });

            TextView tvPlan = (TextView)convertView.findViewById(R.id.openfundpositionpage_tv_plan);
            tvPlan.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View v)
              {
            	  PageIntent intent = new PageIntent(OpenFundPosition.this, PlanFundRegist.class);
            	  Bundle bundle = new Bundle();
            	  bundle.putString("key_fundcode", (String)map.get("fund_code"));
            	  intent.setArguments(bundle);
            	  startPage(R.id.mainpage_content, intent);
              }
            });

            TextView tvDetail = (TextView)convertView.findViewById(R.id.openfundpositionpage_tv_detail);
            tvDetail.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View v)
              {
                  // Builds the detail rows from the stored labels. For a pair named X with value
                  // K, the detail shows X with this row's value for key K, or null when the row
                  // has no such key.
                  ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
                  for (int i = 0; i < mLstPairs.size(); i ++) {
                      NameValuePair pair = mLstPairs.get(i);
                      pairs.add(new NameValuePair(pair.getName(), map.get(pair.getValue())));
                  }
                  gotoRecordDetail("持仓详情", pairs);
              }
            });

            // This button opens the OpenFundRedeem page for the row's fund.
            TextView tvLend = (TextView)convertView.findViewById(R.id.openfundpositionpage_tv_redeem);
            tvLend.setOnClickListener(new View.OnClickListener()
            {
              public void onClick(View v)
              {
            	  PageIntent intent = new PageIntent(OpenFundPosition.this, OpenFundRedeem.class);
                  Bundle bundle = new Bundle();
                  bundle.putString("key_fundcode", (String)map.get("fund_code"));
                  intent.setArguments(bundle);
                  startPage(R.id.mainpage_content, intent);
              }
            });

            return convertView;
        }
    }

}
