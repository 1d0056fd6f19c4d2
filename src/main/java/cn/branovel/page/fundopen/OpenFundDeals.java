/*
 * Shows an open-fund trade record list for a date range picked in a date bar, with rows loaded
 * page by page through trade requests. requestData clears the list and asks for the first page,
 * the footer asks for the next page, and updateFromTrade appends each reply and shows or hides the
 * footer by whether more rows exist. mLstData is shared by the adapter, the footer and the item
 * click handler. The field mapping in mLstPairs, taken from the first reply, turns a tapped row
 * into a name/value list for the detail page.
 */
package cn.branovel.page.fundopen;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.branovel.R;
import cn.branovel.data.NameValuePair;
import cn.branovel.http.trade.pkg.OpenFundQueryDealsPackage;
import cn.branovel.http.trade.pkg.TradePackageImpl;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.FontUtils;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenFundDeals extends PageImpl {
    private ListView mListView = null;
    private MySimpleAdapter mAdapter = null;
    /**
     * Backing list for mAdapter, mutated in place so notifyDataSetChanged can redraw it; its size
     * doubles as the start offset of the next page.
     */
    private List<Map<String, String>> mLstData = new ArrayList<Map<String, String>>();
    private Calendar mStartCalendar = null;
    private Calendar mEndCalendar = null;
    private TextView mTvStartDate = null;
    private TextView mTvEndDate = null;
    private TextView mTvQuery = null;
    private String mStartDate = "";
    private String mEndDate = "";
    private BarMenuGroupItem mRefreshItem = null;
    private AnimationDrawable mAnimRefresh = null;
    private TextView mTvFooterView = null;
    /**
     * Pairs of display name and row key, taken from the first reply after a reset; a pair's value
     * is used as a key into a row map.
     */
    private List<NameValuePair> mLstPairs = new ArrayList<NameValuePair>();

    @Override
    protected void initPage() {
        setContentView(R.layout.layout_openfunddeals);
        // Both calendars start at the current time, and the date dialogs edit these same
        // instances, so later picks start from the last chosen date.
        mStartCalendar = Calendar.getInstance();
        mEndCalendar = Calendar.getInstance();
        mTvStartDate = (TextView) findViewById(R.id.datebar_tv_startdate);
        if (mTvStartDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            int iDay = mStartCalendar.get(Calendar.DAY_OF_MONTH);
            // Calendar is lenient by default, so a day below 1 rolls back into the previous month;
            // on the 3rd, day -4 becomes a date seven days earlier in the prior month.
            mStartCalendar.set(Calendar.DAY_OF_MONTH, iDay - 7);
            mStartDate = sdf.format(mStartCalendar.getTime());
            mTvStartDate.setText(mStartDate);
            mTvStartDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateChooseDlg("yyyyMMdd", mStartCalendar, mTvStartDate);
                }
            });
        }
        mTvEndDate = (TextView) findViewById(R.id.datebar_tv_enddate);
        if (mTvEndDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            mEndDate = sdf.format(mEndCalendar.getTime());
            mTvEndDate.setText(mEndDate);
            mTvEndDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateChooseDlg("yyyyMMdd", mEndCalendar, mTvEndDate);
                }
            });
        }
        mTvQuery = (TextView) findViewById(R.id.datebar_tv_query);
        if (mTvQuery != null) {
            mTvQuery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestData();
                }
            });
        }
        mListView = (ListView) findViewById(R.id.openfunddeals_listview);
        if (mListView != null) {
            View footerView = View
                    .inflate(getContext(), R.layout.layout_footer, null);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing the number of rows already held makes the next request continue
                    // after them; with 20 rows loaded it starts at 20.
                    requestDeals(mLstData.size());
                }
            });
            mTvFooterView = (TextView) footerView
                    .findViewById(R.id.listview_tv_footer);
            mListView.addFooterView(footerView);
            mAdapter = new MySimpleAdapter(
                    getActivity(),
                    mLstData,
                    R.layout.layout_openfunddeals_listitem,
                    new String[] { "fund_name", "fund_code", "business_amt",
                            "business_balance", "entrust_name", "business_date" },
                    new int[] { R.id.item_tv_fundname, R.id.item_tv_fundcode,
                            R.id.item_tv_business_amt,
                            R.id.item_tv_business_balance,
                            R.id.item_tv_entrust_name,
                            R.id.item_tv_business_date });
            mListView.setAdapter(mAdapter);
            // The switcher serves as the list's empty view, so it shows only while mLstData has no
            // rows.
            mNoDataSwitcher = (ViewSwitcher) findViewById(R.id.openfunddeals_viewswitcher);
            mListView.setEmptyView(mNoDataSwitcher);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Builds the detail list in mLstPairs order, pairing each display name with
                    // the row's value under that pair's key.
                    Map<String, String> map = mLstData.get(position);
                    ArrayList<NameValuePair> lstPairs = new ArrayList<NameValuePair>();
                    for (int i = 0; i < mLstPairs.size(); i++) {
                        NameValuePair pair = mLstPairs.get(i);
                        lstPairs.add(new NameValuePair(pair.getName(), map
                                .get(pair.getValue())));
                    }
                    gotoRecordDetail("成交记录详情", lstPairs);
                }
            });
        }
        bindBar(R.id.mainpage_titlebar);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void updateFromTrade(TradePackageImpl pkg) {
        if (pkg instanceof OpenFundQueryDealsPackage) {
            // Progress ends before the error check so a failed query still stops the spinner.
            dismissNoDataProgress();
        }
        if (pkg.getErrCode() != 0) {
            showTip(pkg.getErrMsg());
        } else {
            if (pkg instanceof OpenFundQueryDealsPackage) {
                // Rows are appended, not replaced, so footer-driven pages accumulate; requestData
                // is what clears them.
                mLstData.addAll(pkg.getResponseData());
                // Only the first reply after a reset fills the mapping, so later pages do not add
                // duplicate pairs.
                if (mLstPairs.isEmpty()) {
                    mLstPairs.addAll(pkg.getPairs());
                }
                // The footer stays visible only while the server reports more rows, which is the
                // only way to request further pages.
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

    /**
     * Binds the six row fields by SimpleAdapter's key-to-view mapping and then recolours the
     * entrust name.
     */
    class MySimpleAdapter extends SimpleAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            Map<String, String> map = (Map<String, String>) getItem(position);
            TextView tvEntrustName = (TextView) v
                    .findViewById(R.id.item_tv_entrust_name);
            String entrustName = map.get("entrust_name");
            // The colour is set on every call, so a recycled row view never keeps the colour of an
            // earlier row.
            tvEntrustName
                    .setTextColor(FontUtils.getColorByKeyWords(entrustName));
            return v;
        }

        public MySimpleAdapter(Context context,
                List<? extends Map<String, ?>> data, int resource,
                String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
    }

    @Override
    public void requestData() {
        // Clearing both lists resets paging and the field mapping, so the following request starts
        // at offset 0 and the next reply supplies fresh pairs.
        mLstData.clear();
        mLstPairs.clear();
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
        requestDeals(mLstData.size());
    }

    private void requestDeals(int iStartNum) {
        showNoDataProgress();
        // Dates are read from the text views at request time, so a date chosen in the dialog
        // applies to the next query or page.
        mStartDate = mTvStartDate.getText().toString();
        mEndDate = mTvEndDate.getText().toString();
        Map<String, String> lstMap = new HashMap<String, String>();
        // Empty codes leave the query limited only by the date range.
        lstMap.put("ta_code","");
        lstMap.put("fund_code", "");
        lstMap.put("start_date", mStartDate);
        lstMap.put("end_date", mEndDate);
        // open fund deals query
        requestTrade((short) 3403, lstMap, iStartNum);
    }

    @Override
    protected void onPageResume() {
        super.onPageResume();
        // Every resume reloads from the first page, discarding rows paged in before.
        requestData();
    }

    @Override
    public boolean needPauseAndResumeWhenSwitch() {
        // Returns false to the host for this page.
        return false;
    }

    @Override
    public void showProgress() {
        if (mRefreshItem != null) {
            // Passes id 3, which onCreatePageBarMenu gives to the item holding the refresh
            // animation, and starts that animation.
            mRefreshItem.showItem(3);
            if (mAnimRefresh != null) {
                mAnimRefresh.start();
            }
        } else {
            // Falls back to the base progress display until the title bar menu has been built.
            super.showProgress();
        }
    }

    @Override
    public void dismissProgress() {
        if (mRefreshItem != null) {
            // Passes id 2, the refresh button's id, and stops the animation.
            mRefreshItem.showItem(2);
            if (mAnimRefresh != null) {
                mAnimRefresh.stop();
            }
        } else {
            super.dismissProgress();
        }
    }

    @Override
    public void onPageBarMenuItemSelected(int iMenuID, BarMenuItem item) {
        // Ids match the items created in onCreatePageBarMenu: 0 is back, 2 is refresh, 4 is
        // search.
        if (item.getItemId() == 0) {
            finish();
        } else if (item.getItemId() == 2) {
            requestData();
        } else if (item.getItemId() == 4) {
            searchStock();
        }
    }

    @Override
    public boolean onCreatePageBarMenu(int iMenuID, BarMenu mMenu) {
        BarMenuImgItem backItem = new BarMenuImgItem(0, R.drawable.btn_back);
        backItem.setTag(TitleBar.Position.LEFT);
        mMenu.addItem(backItem);
        BarMenuTextItem titleItem = new BarMenuTextItem(1, "成交记录");
        titleItem.setTag(TitleBar.Position.CENTER);
        titleItem.setTextSize(18);
        mMenu.addItem(titleItem);
        // The group holds the refresh button and its animated image under one right-side slot, so
        // showProgress and dismissProgress can switch between them.
        mRefreshItem = new BarMenuGroupItem();
        BarMenuImgItem refreshBtnItem = new BarMenuImgItem(2,
                R.drawable.btn_refresh);
        mRefreshItem.addItem(refreshBtnItem);
        BarMenuCustomItem refreshAnimItem = new BarMenuCustomItem(3);
        ImageView iv = new ImageView(getActivity());
        iv.setImageResource(R.drawable.anim_refresh);
        // Keeps the drawable so the progress methods can start and stop it; this cast needs
        // anim_refresh to be an animation-list resource.
        mAnimRefresh = (AnimationDrawable) iv.getDrawable();
        refreshAnimItem.setCustomView(iv);
        mRefreshItem.addItem(refreshAnimItem);
        mRefreshItem.setTag(TitleBar.Position.RIGHT);
        mMenu.addItem(mRefreshItem);
        BarMenuImgItem searchItem = new BarMenuImgItem(4,
                R.drawable.btn_search);
        searchItem.setTag(TitleBar.Position.RIGHT);
        mMenu.addItem(searchItem);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware search key opens the same search as the title bar's search item.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            searchStock();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
