/*
 * Hosts a swipeable quote screen over a list of stocks received in a Bundle, building one
 * QuotePage per list index on demand and tracking which stock is current. The page switcher
 * callbacks record the selected index. Once a swipe settles, they copy that stock into mCurrGoods
 * and redraw the title and bottom bar through resetTitle. The bottom tool bar routes buy and sell
 * through check and login gates, sends refresh to the visible child page, and toggles the stock in
 * the shared OptionalInfo watchlist. The title bar supplies back, a name and code view, a refresh
 * button that swaps with an animated progress image, and search. receiveData must supply the goods
 * list before initData sizes the switcher from it.
 */
package cn.branovel.page.quote;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.Goods;
import cn.branovel.data.OptionalInfo;
import cn.branovel.http.quote.data.QuoteUtils;
import cn.branovel.page.OnZXGOperateListener;
import cn.branovel.page.PageImpl;

import com.gallenia.libs.bar.Bar;
import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuCustomItem;
import com.gallenia.libs.bar.BarMenuGroupItem;
import com.gallenia.libs.bar.BarMenuIconItem;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.bar.ToolBar;
import com.gallenia.libs.page.Page;
import com.gallenia.libs.widget.LoopPageSwitcher;

import java.util.List;

/**
 * Implements OnChangePeriodListener so that each child page can report its K-line period back
 * here, and pages created afterwards start from that period.
 */
public class QuoteHome extends PageImpl implements OnChangePeriodListener {
    /**=================================================================================================================
     * 静态变量
     *=================================================================================================================
     */
    /** 初始K线周期键值 */
    public static final String EXTEA_KEY_PERIOD = "key_period";
    /** 股票列表键值 */
    public static final String EXTRA_KEY_LIST_GOODS = "key_list_goods";
    /** 初始股票索引键值 */
    public static final String EXTRA_KEY_LIST_INDEX = "key_list_index";

    /**=================================================================================================================
     * 成员变量
     *=================================================================================================================
     */
    /** 翻页控件 */
    private LoopPageSwitcher mPageSwitcher = null;
    /** K线周期 */
    private int mCurrPeriod = 0;
    /** 当前股票索引 */
    private int mCurrIndex = 0;

    /** 股票列表 */
    private List<Goods> mLstGoods = null;
    /** 股票名称 */
    private TextView mTvStockName = null;
    /** 股票代码 */
    private TextView mTvStockCode = null;
    /** 刷新按钮 */
    private BarMenuGroupItem mRefreshItem = null;
    /** 刷新进度条动画 */
    private AnimationDrawable mAnimRefresh = null;
    /** 底部菜单条 */
    private ToolBar mMenuBar = null;
    /** 自选菜单 */
    private BarMenuIconItem mZxgMenuItem = null;
    /** 买入菜单 */
    private BarMenuIconItem mBuyMenuItem = null;
    /** 卖出菜单 */
    private BarMenuIconItem mSellMenuItem = null;

    /** 当前股票 */
    private Goods mCurrGoods = null;
    /** 当前页 */
    private int mCurrPageIndex = 0;
    /** 上一页 */
    private int mLastPageIndex = -1;

    /**=================================================================================================================
     * 重载函数
     *=================================================================================================================
     */
    @Override
    protected void initPage() {
        setContentView(R.layout.layout_quotehome);

        // 页面滑动
        mPageSwitcher = (LoopPageSwitcher) findViewById(R.id.switchpage_pageswitcher);
        // The switcher setup is skipped when the layout has no such view, leaving mPageSwitcher
        // null.
        if (mPageSwitcher != null) {
            mPageSwitcher.setSwitchable(true);
            mPageSwitcher.setPreload(true);
            // Pages are built lazily by index, so the index must lie within mLstGoods. Each new
            // page takes the period current at creation time, so a period change on one page
            // reaches only the pages created after it, not those already built.
            mPageSwitcher.setPageFactory(new LoopPageSwitcher.IPageFactory() {
                @Override
                public Page createPage(int index) {
                    QuotePage page = new QuotePage();

                    page.setGoods(mLstGoods.get(index));
                    page.setPeriod(mCurrPeriod);

                    page.needPringLog(true);
                    page.setOnChangePeriodListener(QuoteHome.this);

                    return page;
                }
            });
            mPageSwitcher.setOnPageSwitchListener(new LoopPageSwitcher.OnPageSwitchListener() {
                @Override
                public void onPageSelected(int index) {
                    // Only the index is recorded here; the current stock is switched in
                    // onPageScrolled once movement has stopped.
                    mCurrPageIndex = index;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // 滑动停止且页面已切换时更新当前股票
                    if (mLastPageIndex != mCurrPageIndex && positionOffsetPixels == 0) {
                        // For example, with mLastPageIndex at -1 and a swipe to index 1, the
                        // moving calls have non-zero pixel offsets and are ignored. On the
                        // settling call with offset 0, stock 1 becomes current and mLastPageIndex
                        // becomes 1, so later zero-offset calls do nothing until another page is
                        // selected. Because the field starts at -1, the first settled scroll also
                        // sets the initial stock; until then mCurrGoods stays null.
                        mCurrGoods = mLstGoods.get(mCurrPageIndex);
                        resetTitle();
                        mLastPageIndex = mCurrPageIndex;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // 菜单
        mMenuBar = (ToolBar) findViewById(R.id.quotepage_menubar);
        if (mMenuBar != null) {
            mMenuBar.setItemPaddings(0, 3, 0, 3);
            mMenuBar.setItemTextSize(12);
            mMenuBar.setItemTextColor(android.graphics.Color.BLACK);
            mMenuBar.setItemSelectable(false);
            // Item ids 0 to 3 (buy, sell, refresh, watchlist) are matched in the listener below.
            // They form a separate id space from the title bar ids handled in
            // onPageBarMenuItemSelected.
            mBuyMenuItem = new BarMenuIconItem(0, BarMenuIconItem.IconPosition.TOP, "买入", R.drawable.icon_menuitem_buy);
            mMenuBar.addMenuItem(mBuyMenuItem);
            mSellMenuItem = new BarMenuIconItem(1, BarMenuIconItem.IconPosition.TOP, "卖出", R.drawable.icon_menuitem_sell);
            mMenuBar.addMenuItem(mSellMenuItem);
            BarMenuIconItem refreshMenuItem = new BarMenuIconItem(2, BarMenuIconItem.IconPosition.TOP, "刷新", R.drawable.icon_menuitem_refresh);
            mMenuBar.addMenuItem(refreshMenuItem);
            mZxgMenuItem = new BarMenuIconItem(3, BarMenuIconItem.IconPosition.TOP, "加自选", R.drawable.icon_menuitem_zxg_add);
            mMenuBar.addMenuItem(mZxgMenuItem);

            mMenuBar.setOnBarMenuSelectedListener(new Bar.OnBarMenuSelectedListener() {
                @Override
                public void onItemSelected(int parentId, BarMenuItem param) {
                    int id = param.getItemId();

                    // Buy and sell first require isChecked(). When it is false, gotoCheck() runs
                    // and neither the trade page nor login is reached.
                    if (id == 0 || id == 1) {
                        if (isChecked()) {
                            // A trade for the current stock passes its code. A missing stock, or
                            // one for which IsZS is true, falls through to opening the trade page
                            // with a null code.
                            if (mCurrGoods != null && !QuoteUtils.IsZS(mCurrGoods.getGoodsId())) {
                                if (id == 0) {
                                    if (isLogined()) {
                                        gotoBuy(mCurrGoods.getGoodsCode());
                                    } else {
                                        // Login is requested with code 600 for buy and 700 for
                                        // sell, so the result can be told apart by the trade that
                                        // triggered it.
                                        gotoLoginForResult(600);
                                    }
                                } else if (id == 1) {
                                    if (isLogined()) {
                                        gotoSell(mCurrGoods.getGoodsCode());
                                    } else {
                                        gotoLoginForResult(700);
                                    }
                                }
                            } else {
                                if (id == 0) {
                                    if (isLogined()) {
                                        gotoBuy(null);
                                    } else {
                                        gotoLoginForResult(600);
                                    }
                                } else if (id == 1) {
                                    if (isLogined()) {
                                        gotoSell(null);
                                    } else {
                                        gotoLoginForResult(700);
                                    }
                                }
                            }
                        } else {
                            gotoCheck();
                        }
                    } else if (id == 2) {
                        // Refresh is delegated to whichever child page is visible, through
                        // requestData.
                        requestData();
                    } else if (id == 3) {
                        addOrDelZxg();
                    }
                }
            });

            // Called after all four items are added so that the bar rebuilds with them.
            mMenuBar.notifyBarSetChanged();
        }

        bindBar(R.id.mainpage_titlebar);
    }

    @Override
    protected void onPageResume() {
        super.onPageResume();

        // Redraws title and watchlist state on every resume, because OptionalInfo comes from the
        // DataModule singleton and may have changed while another page was shown.
        resetTitle();
    }

    /**
     * 重设标题<br/>
     */
    private void resetTitle() {
        // Posted to mHandler so the view updates run as a later message rather than inside the
        // calling callback. The text views come from onCreatePageBarMenu and the menu items from
        // initPage, so both must have run first.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCurrGoods != null) {
                    mTvStockName.setText(mCurrGoods.getGoodsName());
                    mTvStockCode.setText(mCurrGoods.getGoodsCode());
                    final int goods = mCurrGoods.getGoodsId();

                    OptionalInfo optionalInfo = DataModule.getInstance().getOptionalInfo();
                    TextView tvZXG = mZxgMenuItem.getItemView();
                    // The watchlist button icon and label follow the current membership of the
                    // stock in OptionalInfo: delete when present, add when absent.
                    if (optionalInfo.hasGoods(goods)) {
                        tvZXG.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_menuitem_zxg_del, 0, 0);
                        tvZXG.setText("删自选");
                    } else {
                        tvZXG.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_menuitem_zxg_add, 0, 0);
                        tvZXG.setText("加自选");
                    }

                    // Buy and sell are hidden for stocks where IsZS is true, matching the
                    // null-code path in the bottom bar listener.
                    if (QuoteUtils.IsZS(goods)) {
                        mBuyMenuItem.getItemView().setVisibility(View.GONE);
                        mSellMenuItem.getItemView().setVisibility(View.GONE);
                    } else {
                        mBuyMenuItem.getItemView().setVisibility(View.VISIBLE);
                        mSellMenuItem.getItemView().setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 添加删除自选<br/>
     */
    private void addOrDelZxg() {
        // A goods id of 0 is treated as no stock, so the tap does nothing.
        if (mCurrGoods != null && mCurrGoods.getGoodsId() != 0) {
            final int goodsId = mCurrGoods.getGoodsId();
            final Goods goods = mCurrGoods;
            final OptionalInfo optionalInfo = DataModule.getInstance().getOptionalInfo();

            // Membership is read at tap time to choose between deleteZXG and addZXG. The local
            // OptionalInfo list is changed only after the callback reports success.
            if (optionalInfo.hasGoods(goodsId)) {
                deleteZXG(goodsId, new OnZXGOperateListener() {
                    @Override
                    public void onOperate(String tip, boolean bSuccess, int[] goodsList) {
                        if (bSuccess) {
                            // Success also requires removing the id from OptionalInfo. If delGoods
                            // returns false, the failure tip is shown even though bSuccess was
                            // true.
                            if (optionalInfo.delGoods(goodsId)) {
                                TextView tvZXG = mZxgMenuItem.getItemView();
                                tvZXG.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_menuitem_zxg_add, 0, 0);
                                tvZXG.setText("加自选");

                                showTip("删除自选成功!");
                            } else {
                                showTip("删除自选失败!");
                            }
                        } else {
                            showTip("删除自选失败!");
                        }
                    }
                });
            } else {
                addZXG(goodsId, new OnZXGOperateListener() {
                    @Override
                    public void onOperate(String tip, boolean bSuccess, int[] goodsList) {
                        if (bSuccess) {
                            // The stock captured when the request was sent is stored, and the
                            // button is changed only if that stock is still the current one.
                            if (optionalInfo.addGoods(0, goods)) {
                                // Identity comparison: if the user swiped to another stock before
                                // the callback arrived, the button is left as resetTitle drew it
                                // for that stock, while the tip is still shown.
                                if (mCurrGoods == goods) {
                                    TextView tvZXG = mZxgMenuItem.getItemView();
                                    tvZXG.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_menuitem_zxg_del, 0, 0);
                                    tvZXG.setText("删自选");
                                }

                                showTip("添加自选成功!");
                            } else {
                                showTip("添加自选失败!");
                            }
                        } else {
                            showTip("添加自选失败!");
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void initData() {
        // mLstGoods must already hold the list from receiveData, and its size bounds the indexes
        // the page factory is asked for.
        mPageSwitcher.setPageCount(mLstGoods.size());
        registViewWithPage(mPageSwitcher);
        // receiveData clamped mCurrIndex to at least 0, but it must also be below the list size to
        // select a valid page.
        mPageSwitcher.setCurrentItem(mCurrIndex);
    }

    @Override
    public void requestData() {
        // When the switcher has no current page yet, a refresh request does nothing.
        if (mPageSwitcher.getCurrentPage() != null) {
            PageImpl page = (PageImpl) mPageSwitcher.getCurrentPage();
            page.requestData();
        }
    }

    @Override
    public void showProgress() {
        // Once the title bar is built, progress is shown by switching the refresh group to its
        // animated image, id 3. Before that, the base class progress display is used.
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
            // Switches the group back to the refresh button, id 2, and stops the animation.
            mRefreshItem.showItem(2);
            if (mAnimRefresh != null) {
                mAnimRefresh.stop();
            }
        } else {
            super.dismissProgress();
        }
    }

    @Override
    public void receiveData(Bundle bundle) {
        if (bundle != null) {
            // Each key is optional, and an absent key keeps the existing value. So the period and
            // index default to 0, and the list stays null unless it is supplied.
            if (bundle.containsKey(EXTEA_KEY_PERIOD)) {
                mCurrPeriod = bundle.getInt(EXTEA_KEY_PERIOD);
            }
            if (bundle.containsKey(EXTRA_KEY_LIST_INDEX)) {
                mCurrIndex = bundle.getInt(EXTRA_KEY_LIST_INDEX);
                // 索引为负时, 选择第一个
                if (mCurrIndex < 0) {
                    mCurrIndex = 0;
                }
            }
            if (bundle.containsKey(EXTRA_KEY_LIST_GOODS)) {
                mLstGoods = bundle.getParcelableArrayList(EXTRA_KEY_LIST_GOODS);
            }
        }
    }

    @Override
    public void onPageBarMenuItemSelected(int parentId, BarMenuItem menuitem) {
        // Title bar ids: 0 closes the page, 2 refreshes the visible child page, and 6 opens
        // search. The name view (1) and progress image (3) take no action.
        if (menuitem.getItemId() == 0) {
            finish();
        } else if (menuitem.getItemId() == 2) {
            requestData();
        } else if (menuitem.getItemId() == 6) {
            searchStock();
        }
    }

    @Override
    public boolean onCreatePageBarMenu(int parentId, BarMenu rootMenu) {
        // Each item is tagged with a TitleBar.Position to choose its slot: left for back, center
        // for name and code, right for the refresh group and search.
        BarMenuImgItem itemLeft = new BarMenuImgItem(0, R.drawable.btn_back);
        itemLeft.setTag(TitleBar.Position.LEFT);
        rootMenu.addItem(itemLeft);

        BarMenuCustomItem itemCenter = new BarMenuCustomItem(1);
        View customView = View.inflate(getContext(), R.layout.layout_include_namecode, null);
        // These views are what resetTitle writes the stock name and code into.
        mTvStockName = (TextView) customView.findViewById(R.id.item_tv_stockname);
        mTvStockCode = (TextView) customView.findViewById(R.id.item_tv_stockcode);
        itemCenter.setCustomView(customView);
        itemCenter.setTag(TitleBar.Position.CENTER);
        rootMenu.addItem(itemCenter);

        // The refresh group holds the button (2) and the progress image (3). showProgress and
        // dismissProgress swap between them by those ids.
        mRefreshItem = new BarMenuGroupItem();
        BarMenuImgItem itemRefresh = new BarMenuImgItem(2, R.drawable.btn_refresh);
        mRefreshItem.addItem(itemRefresh);
        BarMenuCustomItem itemRefreshProgress = new BarMenuCustomItem(3);
        ImageView imgview = new ImageView(getActivity());
        imgview.setImageResource(R.drawable.anim_refresh);
        // The cast requires the anim_refresh drawable to be an animation list. The drawable is
        // kept so that the progress methods can start and stop it.
        mAnimRefresh = (AnimationDrawable) imgview.getDrawable();
        itemRefreshProgress.setCustomView(imgview);
        mRefreshItem.addItem(itemRefreshProgress);
        mRefreshItem.setTag(TitleBar.Position.RIGHT);
        rootMenu.addItem(mRefreshItem);

        BarMenuImgItem itemSearch = new BarMenuImgItem(6, R.drawable.btn_search);
        itemSearch.setTag(TitleBar.Position.RIGHT);
        rootMenu.addItem(itemSearch);

        return true;
    }

    /**
     * 允许切换左右滑动<br/>
     */
    public void allowSwitch() {
        // Null-guarded, so calls have no effect when the switcher view was not found in initPage.
        if (mPageSwitcher != null) {
            mPageSwitcher.setSwitchable(true);
        }
    }

    /**
     * 禁止左右滑动切换<br/>
     */
    public void disallowSwitch() {
        // While disabled, swiping does not change pages, so mCurrGoods and the title stay on the
        // current stock.
        if (mPageSwitcher != null) {
            mPageSwitcher.setSwitchable(false);
        }
    }

    @Override
    public void onChangePeriod(int period) {
        // Only the field is stored. Pages already created keep their own period, and pages built
        // later by the factory start with this value.
        mCurrPeriod = period;
    }
}
