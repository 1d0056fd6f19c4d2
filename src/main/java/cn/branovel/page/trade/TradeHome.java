/*
 * Shows three market indexes above a swipeable pager of trading shortcut grids, with the first
 * pager page for ordinary trading and the second for open funds. initPage binds the index rows and
 * the ViewPager; initData, which relies on initPage having created mAdapter, then inflates each
 * grid page and fills its blocks. requestData asks for quotes on the index codes, and
 * updateFromQuote writes each returned row into the holder whose Goods id matches its NC field.
 * Tapping a block first runs a check step, then login, then opens the page TradeFactory builds for
 * that block id; a login result returns through onPageResult, which uses mCurrResId. The title-bar
 * NavigateBar and the ViewPager keep each other's selection in step through mCurrTradeIndex.
 */
package cn.branovel.page.trade;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.Goods;
import cn.branovel.http.quote.pkg.GridPackage;
import cn.branovel.http.quote.pkg.QuotePackageImpl;
import cn.branovel.page.PageImpl;
import cn.branovel.page.utils.FontUtils;

import com.gallenia.libs.bar.Bar;
import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.NavigateBar;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.PageIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeHome extends PageImpl
{
    /**
     * Order matters: position j here is the holder index written by updateFromQuote and the start
     * index handed to gotoQuote.
     */
    private Goods[] mLstGoods = {new Goods(1, "上证指数"), new Goods(1399001, "深成指数"), new Goods(1399006, "创业板")};
    /**
     * Same length as mLstGoods and mLstViews, so holder i belongs to the row view mLstViews[i] and
     * to the goods mLstGoods[i].
     */
    private IndexViewHolder[] mLstHolders = new IndexViewHolder[3];
    /**
     * Ids of the three included index rows; each must contain the item_tv_* and item_iv_risefall
     * children looked up in initPage.
     */
    private int[] mLstViews = {R.id.quotehome_index1, R.id.quotehome_index2, R.id.quotehome_index3};

    /**
     * Parallel to PAGE_LAYOUTS: title i labels pager page i because initData builds mLstPages in
     * PAGE_LAYOUTS order.
     */
    private String[] PAGE_TITLES = {
            "普通交易", "开放基金"
    };

    private int[] PAGE_LAYOUTS = {
            R.layout.layout_tradehome_trade,
            R.layout.layout_tradehome_fund
    };

    //刷新BarMenu
    private BarMenuGroupItem mRefreshItem = null;
    /**
     * Taken from the refresh ImageView built in onCreatePageBarMenu; it stays null until that
     * runs, so the progress methods check it.
     */
    private AnimationDrawable mAnimRefresh = null;

    /**
     * Block id saved before sending the user to login; onPageResult only reopens a block whose
     * request code equals this value.
     */
    private int mCurrResId = 0;
    /**
     * Selected pager page, reapplied to a rebuilt NavigateBar so the title tabs and the pager
     * agree.
     */
    private int mCurrTradeIndex = 0;

    private ViewPager mViewPager = null;
    private TradePagerAdapter mAdapter = null;
    /**
     * Prebuilt page views, one per entry of PAGE_LAYOUTS; the adapter adds and removes these same
     * objects and never creates views.
     */
    private List<View> mLstPages = new ArrayList<View>();

    private NavigateBar mNavigateBar = null;

    @Override
    protected void initPage()
    {
        setContentView(R.layout.layout_tradehome);

        for (int i = 0; i < mLstHolders.length; i++)
        {
            // Each holder caches the row's child views once, so later quote updates need no
            // lookups.
            mLstHolders[i] = new IndexViewHolder();
            LinearLayout v = (LinearLayout) findViewById(mLstViews[i]);
            mLstHolders[i].mTvStockName = (TextView)(v.findViewById(R.id.item_tv_stockname));
            mLstHolders[i].mTvPrice = (TextView)(v.findViewById(R.id.item_tv_price));
            mLstHolders[i].mTvZD = (TextView)(v.findViewById(R.id.item_tv_zd));
            mLstHolders[i].mTvZDF = (TextView)(v.findViewById(R.id.item_tv_zdf));
            mLstHolders[i].mIvRiseFall = (ImageView)(v.findViewById(R.id.item_iv_risefall));
            mLstHolders[i].mStockNameArea = (LinearLayout)(v.findViewById(R.id.item_ll_stocknamearea));

            // Final copy of the loop index so the click listener can capture this row's position.
            final int index = i;
            // 设置行情点击的事件
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Builds a new list of all three indexes on each tap and passes this row's
                    // position as the start index.
                    ArrayList<Goods> lstGoods = new ArrayList<>();
                    for(int i = 0; i < mLstGoods.length; i++)
                        lstGoods.add(mLstGoods[i]);
                    gotoQuote(lstGoods, index);
                }
            });
        }

        // 设置交易类ViewPager
        mViewPager = (ViewPager)findViewById(R.id.tradehome_viewpager);
        // The pager and its adapter are set up only when the layout contains tradehome_viewpager.
        if(mViewPager != null)
        {
            mAdapter = new TradePagerAdapter();
            mViewPager.setAdapter(mAdapter);
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageSelected(int position)
                {
                    // Records the swiped-to page and moves the title tab to match, so both
                    // controls show the same page.
                    mCurrTradeIndex = position;
                    if(mNavigateBar != null)
                        mNavigateBar.setCurrentItem(position);
                }

                @Override
                public void onPageScrollStateChanged(int state)
                {

                }
            });
        }

        bindBar(R.id.mainpage_titlebar);
    }

    @Override
    protected void onPageResult(int requestCode, int resultCode, Bundle data)
    {
        super.onPageResult(requestCode, resultCode, data);

        // 登录成功，弹出相应的Intent
        if(resultCode == 1000 && requestCode == mCurrResId)
        {
            // Login finished for the block saved in mCurrResId: open the same page that a tap
            // would have opened when already logged in.
            PageIntent intent = TradeFactory.getInstance().createIntent(TradeHome.this, mCurrResId);
            startPage(R.id.mainpage_content, intent);
        }
    }

    @Override
    protected void updateFromQuote(QuotePackageImpl pkg)
    {
        // A nonzero error code shows the server message and leaves every index row unchanged.
        if (pkg.getErrCode() != 0)
        {
            showTip(pkg.getErrMsg());
            return ;
        }

        if (pkg instanceof GridPackage)
        {
            // Each row maps field names to strings; NC is compared with the Goods ids, and NM, C,
            // ZD and ZF fill the name, price, change and percent views.
            List<Map<String, String>> data = pkg.getResponseData();
            for(int i = 0; i < data.size(); i++)
            {
                Map<String, String> map = data.get(i);
                String code = map.get("NC");
                String name = map.get("NM");
                String price = map.get("C");
                String zd = map.get("ZD");
                String zdf = map.get("ZF");
                // ZD must be numeric, because parseFloat throws on null or on text that is not a
                // number; the value chooses the icon, and FontUtils.getColorByZD derives the
                // colour.
                float fzd = Float.parseFloat(zd);
                int color = FontUtils.getColorByZD(fzd);
                for (int j = 0; j < mLstGoods.length; j++)
                {
                    Goods g = mLstGoods[j];
                    // Ids are compared as decimal strings, so an NC of "1399006" matches only the
                    // Goods built with 1399006; a row with no match changes nothing.
                    if (code.equals(String.valueOf(g.getGoodsId())))
                    {
                        mLstHolders[j].mTvStockName.setText(name);
                        mLstHolders[j].mStockNameArea.setBackgroundColor(color);
                        // Sign picks the arrow: a ZD of "-0.52" shows icon_fall, "0.31" shows
                        // icon_rise, and exactly zero clears the image with resource 0.
                        if(fzd > 0)
                            mLstHolders[j].mIvRiseFall.setImageResource(R.drawable.icon_rise);
                        else if(fzd < 0)
                            mLstHolders[j].mIvRiseFall.setImageResource(R.drawable.icon_fall);
                        else
                            mLstHolders[j].mIvRiseFall.setImageResource(0);
                        mLstHolders[j].mTvPrice.setText(price);
                        mLstHolders[j].mTvPrice.setTextColor(color);

                        mLstHolders[j].mTvZD.setText(zd);
                        mLstHolders[j].mTvZD.setTextColor(color);

                        // ZF arrives without a percent sign, so "1.23" is shown as "1.23%".
                        mLstHolders[j].mTvZDF.setText(zdf + "%");
                        mLstHolders[j].mTvZDF.setTextColor(color);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fills the margin-trading grid; initView calls it only for layout_tradehome_margin, which
     * must contain every block id listed here.
     */
    private void initMargin(View view)
    {
        createOneBlock(view, R.id.tradehome_margin_cc, R.drawable.icon_griditem_position, "持仓");
        createOneBlock(view, R.id.tradehome_margin_cd, R.drawable.icon_griditem_cancel, "撤单");
        createOneBlock(view, R.id.tradehome_margin_cjjl, R.drawable.icon_griditem_deals, "成交记录");
        createOneBlock(view, R.id.tradehome_margin_dbphz, R.drawable.icon_griditem_margindbptransfer, "担保品划转");
        createOneBlock(view, R.id.tradehome_margin_dbpmc, R.drawable.icon_griditem_margindbpsell, "担保品卖出");
        createOneBlock(view, R.id.tradehome_margin_dbpmr, R.drawable.icon_griditem_margindbpbuy, "担保品买入");
        createOneBlock(view, R.id.tradehome_margin_mqhk, R.drawable.icon_griditem_marginmqhk, "卖券还款");
        createOneBlock(view, R.id.tradehome_margin_mqhq, R.drawable.icon_griditem_marginmqhq, "买券还券");
        createOneBlock(view, R.id.tradehome_margin_rqmc, R.drawable.icon_griditem_marginrqmc, "融券卖出");
        createOneBlock(view, R.id.tradehome_margin_rzmr, R.drawable.icon_griditem_marginrzmr, "融资买入");
        createOneBlock(view, R.id.tradehome_margin_wtjl, R.drawable.icon_griditem_orders, "委托记录");
        createOneBlock(view, R.id.tradehome_margin_xyrqjl, R.drawable.icon_griditem_marginxyrq, "信用融券记录");
        createOneBlock(view, R.id.tradehome_margin_xyrzjl, R.drawable.icon_griditem_marginxyrz, "信用融资记录");
        createOneBlock(view, R.id.tradehome_margin_zjhk, R.drawable.icon_griditem_marginzjhk, "直接还款");
        createOneBlock(view, R.id.tradehome_margin_zjhq, R.drawable.icon_griditem_marginzjhq, "直接还券");
    }

    /**
     * Fills the open-fund grid; each block id also serves as the key TradeFactory receives when
     * the block is tapped.
     */
    private void initFund(View view)
    {
        createOneBlock(view, R.id.tradehome_fund_cc, R.drawable.icon_griditem_fundposition, "基金份额");
        createOneBlock(view, R.id.tradehome_fund_cd, R.drawable.icon_griditem_cancel, "基金撤单");
        createOneBlock(view, R.id.tradehome_fund_cjjl, R.drawable.icon_griditem_deals, "成交记录");
        createOneBlock(view, R.id.tradehome_fund_dt, R.drawable.icon_griditem_fundplan, "基金定投");
        createOneBlock(view, R.id.tradehome_fund_fhsz, R.drawable.icon_griditem_shareset, "分红设置");
        createOneBlock(view, R.id.tradehome_fund_fxcp, R.drawable.icon_griditem_risktest, "风险测评");
        createOneBlock(view, R.id.tradehome_fund_fxdj, R.drawable.icon_griditem_risklevel, "风险等级");
        createOneBlock(view, R.id.tradehome_fund_hq, R.drawable.icon_griditem_fundquote, "基金行情");
        createOneBlock(view, R.id.tradehome_fund_kh, R.drawable.icon_griditem_fundopen, "基金开户");
        createOneBlock(view, R.id.tradehome_fund_rg, R.drawable.icon_griditem_fundrg, "基金认购");
        createOneBlock(view, R.id.tradehome_fund_sg, R.drawable.icon_griditem_fundsg, "基金申购");
        createOneBlock(view, R.id.tradehome_fund_sh, R.drawable.icon_griditem_fundredeem, "基金赎回");
        createOneBlock(view, R.id.tradehome_fund_wtjl, R.drawable.icon_griditem_orders, "委托记录");
        createOneBlock(view, R.id.tradehome_fund_zh, R.drawable.icon_griditem_fundexchange, "基金转换");
    }

    /**
     * Fills the ordinary trading grid with icons and captions; several blocks share
     * icon_griditem_deals.
     */
    private void initTrade(View view)
    {
        createOneBlock(view, R.id.tradehome_trade_buy, R.drawable.icon_griditem_buy, "买入");
        createOneBlock(view, R.id.tradehome_trade_sell, R.drawable.icon_griditem_sell, "卖出");
        createOneBlock(view, R.id.tradehome_trade_cancel, R.drawable.icon_griditem_cancel, "撤单");
        createOneBlock(view, R.id.tradehome_trade_position, R.drawable.icon_griditem_position, "持仓");
        createOneBlock(view, R.id.tradehome_trade_orders, R.drawable.icon_griditem_orders, "委托记录");
        createOneBlock(view, R.id.tradehome_trade_deals, R.drawable.icon_griditem_deals, "成交记录");
        createOneBlock(view, R.id.tradehome_trade_do, R.drawable.icon_griditem_do, "交割单");
        createOneBlock(view, R.id.tradehome_trade_mybalance, R.drawable.icon_griditem_mybalance, "资金流水");
        createOneBlock(view, R.id.tradehome_trade_zjgl, R.drawable.icon_griditem_assets, "资产管理");
        createOneBlock(view, R.id.tradehome_trade_xjb, R.drawable.icon_griditem_deals, "现金宝");
        createOneBlock(view, R.id.tradehome_trade_cnjj, R.drawable.icon_griditem_fundin, "场内基金");
        createOneBlock(view, R.id.tradehome_trade_bjzr, R.drawable.icon_griditem_deals, "报价转让");
        createOneBlock(view, R.id.tradehome_trade_mmxg, R.drawable.icon_griditem_changepwd, "密码修改");
        createOneBlock(view, R.id.tradehome_trade_modifyuserinfo, R.drawable.icon_griditem_userinfo, "用户资料");
    }

    @Override
    protected void initData()
    {
        // Clearing first means a repeated call rebuilds the pages instead of appending a second
        // set.
        mLstPages.clear();
        for (int i = 0; i < PAGE_LAYOUTS.length; i++)
        {
            // Pages are inflated with no parent because the adapter attaches them to the pager
            // later.
            View view = View.inflate(getContext(), PAGE_LAYOUTS[i], null);
            initView(PAGE_LAYOUTS[i], view);
            mLstPages.add(view);
        }

        // Tells the pager that getCount has changed from zero to the number of pages just built.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the grid filler by layout id; an unknown id leaves the page unfilled.
     */
    private void initView(int layoutId, View view)
    {
        if(layoutId == R.layout.layout_tradehome_trade)
            initTrade(view);
        else if(layoutId == R.layout.layout_tradehome_fund)
            initFund(view);
        else if(layoutId == R.layout.layout_tradehome_margin)
            initMargin(view);
    }

    /**
     * The layoutId passed in is the block's view id, not a layout; it is reused as the block key
     * for TradeFactory, for login and for mCurrResId.
     */
    private void createOneBlock(View parent, int layoutId, int iconResid, String text)
    {
        View view = parent.findViewById(layoutId);
        // Each block view must contain item_tv_name and item_iv_icon, or the lookups return null
        // and the next call throws.
        TextView tvName = (TextView)view.findViewById(R.id.item_tv_name);
        tvName.setText(text);
        tvName.setTextColor(getResources().getColor(R.color.txt_btn));
        ImageView ivIcon = (ImageView)view.findViewById(R.id.item_iv_icon);
        ivIcon.setImageResource(iconResid);

        //设置对应Block点击事件
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Three outcomes: not yet checked goes to the check step; checked but not logged
                // in goes to login, keyed by this block; checked and logged in opens the block's
                // page straight away.
                if (isChecked())
                {
                    if (isLogined())
                    {
                        PageIntent intent = TradeFactory.getInstance().createIntent(TradeHome.this, layoutId);
                        startPage(R.id.mainpage_content, intent);
                    }
                    else
                    {
                        // Must be set before the login request so onPageResult can tell which
                        // block to open when login returns.
                        mCurrResId = layoutId;
                        gotoLoginForResult(layoutId);
                    }
                }
                else
                    gotoCheck();
            }
        });
    }

    @Override
    public void requestData()
    {
        // One map per index, each holding its Goods id as a string under Codes, in mLstGoods
        // order.
        List<Map<String, String>> data = new ArrayList<>();

        for(int i = 0; i < mLstGoods.length; i++)
        {
            Map<String, String> map = new HashMap<>();
            map.put("Codes", String.valueOf(mLstGoods[i].getGoodsId()));
            data.add(map);
        }

        // The reply comes back through updateFromQuote, which matches rows by code and so does not
        // depend on the order of the rows.
        requestQuote((short)9850, data);
    }

    @Override
    protected void onPageResume()
    {
        super.onPageResume();
        // Restarts the request task with the shared refresh interval from DataModule each time the
        // page resumes.
        startRequestTask(DataModule.G_REFRESHTIME);
    }

    @Override
    public void showProgress()
    {
        // Once the title bar has its refresh group, progress shows the spinning item in the bar;
        // before that, the base page's own progress is used.
        if (mRefreshItem != null)
        {
            // Ids 3 and 2 match the animated view and the refresh image added to mRefreshItem in
            // onCreatePageBarMenu.
            mRefreshItem.showItem(3);
            if (mAnimRefresh != null)
                mAnimRefresh.start();
        }
        else
            super.showProgress();
    }

    @Override
    public void dismissProgress()
    {
        if (mRefreshItem != null)
        {
            mRefreshItem.showItem(2);
            if (mAnimRefresh != null)
                mAnimRefresh.stop();
        }
        else
            super.dismissProgress();
    }

    @Override
    public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem)
    {
        // Item id 0 finishes the page, id 2 (the refresh image) requests quotes again, and id 4
        // opens the stock search; any other id is ignored.
        if (menuitem.getItemId() == 0)
            finish();
        else if(menuitem.getItemId() == 2)
            requestData();
        else if(menuitem.getItemId() == 4)
            searchStock();
    }

    @Override
    public boolean onCreatePageBarMenu(int barId, BarMenu menu)
    {
        //添加标题区域，指定为居中(TitleBar.Position)
        BarMenuCustomItem titleItem = new BarMenuCustomItem(1);
        // A new NavigateBar is built each time the menu is created, so the field always points at
        // the bar now on screen.
        mNavigateBar = new NavigateBar(getContext());
        int padding = FontUtils.dip2px(getContext(), 2);
        mNavigateBar.setPadding(padding, padding, padding, padding);
        mNavigateBar.setBackgroundResource(R.drawable.bg_tabbar);
        mNavigateBar.setItemSelectedTextColor(getContext().getResources().getColor(R.color.txt_rise));
        mNavigateBar.setItemTextColor(Color.WHITE);
        mNavigateBar.setItemTextSize(14);
        int leftright = FontUtils.dip2px(getContext(), 4);
        int topbottom = FontUtils.dip2px(getContext(), 6);
        mNavigateBar.setItemPaddings(leftright, topbottom, leftright, topbottom);
        // Tab ids equal their positions, which is what the selection listener passes to the pager.
        for(int i = 0; i < PAGE_TITLES.length; i++)
        {
            BarMenuTextItem item = new BarMenuTextItem(i, PAGE_TITLES[i]);
            // First and last tabs get rounded end backgrounds; with the two titles now defined,
            // tab 0 is left, tab 1 is right and the middle style goes unused.
            if(i == 0)
                item.setItemBackgroundResource(R.drawable.btn_item_tab_left);
            else if(i == PAGE_TITLES.length - 1)
                item.setItemBackgroundResource(R.drawable.btn_item_tab_right);
            else
                item.setItemBackgroundResource(R.drawable.btn_item_tab);
            mNavigateBar.addMenuItem(item);
        }
        mNavigateBar.setOnBarMenuSelectedListener(new Bar.OnBarMenuSelectedListener()
        {
            @Override
            public void onItemSelected(int index, BarMenuItem menuitem)
            {
                mCurrTradeIndex = index;
                // Tab selection drives the pager; its onPageSelected then updates mCurrTradeIndex
                // and the tab too.
                mViewPager.setCurrentItem(index);
            }
        });
        mNavigateBar.notifyBarSetChanged();
        // Restores the page that was showing before the bar was rebuilt, not always the first tab.
        mNavigateBar.setCurrentItem(mCurrTradeIndex);
        titleItem.setCustomView(mNavigateBar);
        // TitleBar.Position values in the item tag tell the bar where to place the item: the tabs
        // in the centre, the refresh group on the right.
        titleItem.setTag(TitleBar.Position.CENTER);
        menu.addItem(titleItem);

        //增加刷新的菜单(右侧位置)，需要指定放置的位置(TitleBar.Position)
        mRefreshItem = new BarMenuGroupItem();
        // Id 2 is the value onPageBarMenuItemSelected checks to trigger requestData.
        BarMenuImgItem refreshImgItem = new BarMenuImgItem(2, R.drawable.btn_refresh);
        mRefreshItem.addItem(refreshImgItem);

        BarMenuCustomItem refreshCustomItem = new BarMenuCustomItem(3);
        ImageView iv = new ImageView(getActivity());
        iv.setImageResource(R.drawable.anim_refresh);
        // Keeps the frame animation so showProgress and dismissProgress can start and stop it.
        mAnimRefresh = (AnimationDrawable) iv.getDrawable();
        refreshCustomItem.setCustomView(iv);
        mRefreshItem.addItem(refreshCustomItem);
        mRefreshItem.setTag(TitleBar.Position.RIGHT);
        menu.addItem(mRefreshItem);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The search key is consumed here and reports true; every other key goes to the base
        // page's handler and returns its result.
        boolean bRet = true;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_SEARCH:
                searchStock();
                break;
            default:
                bRet = super.onKeyDown(keyCode, event);
                break;
        }
        return bRet;
    }

    /**
     * Caches one index row's views; filled in initPage and written by updateFromQuote.
     */
    class IndexViewHolder
    {
        ImageView mIvRiseFall;
        LinearLayout mStockNameArea;
        TextView mTvPrice;
        TextView mTvStockName;
        TextView mTvZD;
        TextView mTvZDF;
    }

    /**
     * Inner rather than static, so its text colour can be read from the page's resources when an
     * instance is created.
     */
    class MenuItem
    {
        //背景，图标，名称，intent
        int mItemIcon = 0;
        String mItemName = null;
        PageIntent mItemAction = null;
        int mBackgroundColor = 0;
        /**
         * Resolved once per instance from txt_normal; the constructor does not change it.
         */
        int mTextColor = getResources().getColor(R.color.txt_normal);

        public MenuItem(int bgcolor, int icon, String name, PageIntent intent)
        {
            mItemIcon = icon;
            mItemName = name;
            mItemAction = intent;
            mBackgroundColor = bgcolor;
        }
    }

    /**
     * Serves the fixed views in mLstPages, so the number of pages and their order follow
     * PAGE_LAYOUTS.
     */
    class TradePagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return mLstPages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Works because instantiateItem returns the page view itself as its key object.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager)container).removeView(mLstPages.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            ((ViewPager)container).addView(mLstPages.get(position));
            // The returned key is the same view just added, which is what isViewFromObject
            // compares against.
            return mLstPages.get(position);
        }
    }
}
