/*
 * Hosts several quote sub-pages behind a navigate bar and a looping page switcher, keeping the two
 * in step by index. Pages are registered with addPage into three index-aligned lists. initPage
 * builds one bar item per title, initData sets the switcher's page count from that same list, and
 * the factory instantiates each page class on demand. Refresh delegates to the current sub-page's
 * requestData. The title bar holds back, title, an optional refresh group whose icon swaps for an
 * animation during progress, and search.
 */
package cn.branovel.page.quote;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.branovel.R;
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
import com.gallenia.libs.page.Page;
import com.gallenia.libs.widget.LoopPageSwitcher;

import java.util.ArrayList;
import java.util.List;

public class QuoteGroupPage extends PageImpl{
    
    /**
     * Holds the refresh button and animation view; stays null when mNeedRefresh was false at menu
     * creation, and then progress falls back to the base class.
     */
    private BarMenuGroupItem mRefreshItem = null;
    private AnimationDrawable mAnimRefresh = null;
    
    private NavigateBar mNavigateBar = null;
    private LoopPageSwitcher mPageSwitcher = null;
    /**
     * mLstTitles, mLstPages and mLstDatas are parallel lists: addPage appends to all three, so
     * index i in each describes the same page.
     */
    private List<String> mLstTitles = new ArrayList<String>();
    private String mTitle = "";
    private List<Class<? extends PageImpl>> mLstPages = new ArrayList<Class<? extends PageImpl>>();
    private List<Bundle> mLstDatas = new ArrayList<Bundle>();
    /**
     * Read only in onCreatePageBarMenu, so needRefresh takes effect only if called before the bar
     * menu is created.
     */
    private boolean mNeedRefresh = true;

    @Override
    protected void initPage() {
        setContentView(R.layout.layout_quotegrouppage);
        
        mNavigateBar = (NavigateBar) findViewById(R.id.quotegrouppage_navigatebar);
        if(mNavigateBar != null){
            // Bar items are built from mLstTitles here, so pages added after initPage get no bar
            // item; each item id equals its index.
            for(int i = 0; i < mLstTitles.size(); i++){
                BarMenuTextItem item = new BarMenuTextItem(i, mLstTitles.get(i));
                item.setItemBackgroundResource(R.drawable.btn_navigate);
                mNavigateBar.addMenuItem(item);
            }
            mNavigateBar.setOnBarMenuSelectedListener(new Bar.OnBarMenuSelectedListener() {
                @Override
                public void onItemSelected(int index, BarMenuItem item) {
                    // Maps the bar selection to the switcher position; onPageSelected does the
                    // reverse.
                    mPageSwitcher.setCurrentItem(index);
                }
            });
            mNavigateBar.setItemTextColor(getResources().getColor(R.color.txt_normal));
            mNavigateBar.setItemSelectedTextColor(Color.WHITE);
            mNavigateBar.setItemTextSize(15);
            int paddings = FontUtils.dip2px(getContext(), 6);
            mNavigateBar.setItemPaddings(paddings,paddings,paddings,paddings);
            int space = FontUtils.dip2px(getContext(), 10);
            mNavigateBar.setItemSpace(space);
            mNavigateBar.notifyBarSetChanged();
        }
        
        mPageSwitcher = (LoopPageSwitcher)findViewById(R.id.quotegrouppage_pageswitcher);
        if(mPageSwitcher != null){
            mPageSwitcher.setSwitchable(true);
            mPageSwitcher.setPageFactory(new LoopPageSwitcher.IPageFactory() {
                @Override
                public Page createPage(int position) {
                    try {
                        // A new instance is made with the class's no-arg constructor for each
                        // call, and gets its Bundle, which is null for pages added through the
                        // two-argument addPage.
                        Page page = mLstPages.get(position).newInstance();
                        page.setArguments(mLstDatas.get(position));
                        return page;
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // On a reflection failure the stack trace is printed and null is returned to
                    // the switcher.
                    return null;
                }
            });
            mPageSwitcher.setOnPageSwitchListener(new LoopPageSwitcher.OnPageSwitchListener() {
                @Override
                public void onPageSelected(int index) {
                    mNavigateBar.setCurrentItem(index);
                }
                
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    
                }
                
                @Override
                public void onPageScrollStateChanged(int state) {
                    
                }
            });
        }
        
        bindBar(R.id.mainpage_titlebar);
    }
    
    @Override
    protected void initData() {
        // The count comes from mLstTitles, which matches the other two lists because addPage fills
        // all three together.
        mPageSwitcher.setPageCount(mLstTitles.size());
        registViewWithPage(mPageSwitcher);
        // Starts on the first registered page.
        mPageSwitcher.setCurrentItem(0);
    }

    @Override
    protected void onPageResume() {
        super.onPageResume();
    }
    public void addPage(String title, Class<? extends PageImpl> clz,Bundle data){
        mLstTitles.add(title);
        mLstPages.add(clz);
        mLstDatas.add(data);
    }
    public void addPage(String title, Class<? extends PageImpl> clz){
        // Passes a null Bundle, so the created page gets null arguments.
        addPage(title, clz, null);
    }

    @Override
    public void requestData() {
        // Only PageImpl pages can refresh; a null or other page fails instanceof and nothing
        // happens.
        if (mPageSwitcher.getCurrentPage() instanceof PageImpl) {
            PageImpl page = (PageImpl) mPageSwitcher.getCurrentPage();
            page.requestData();
        }
    }
    /**
     * 显示进度条
     */
    @Override
    public void showProgress() {
        if(mRefreshItem != null){
            //显示刷新动画
            mRefreshItem.showItem(3);
            if(mAnimRefresh != null){
                mAnimRefresh.start();
            }
        }else{
            super.showProgress();
        }
    }
    /**
     * 隐藏进度条
     */
    @Override
    public void dismissProgress() {
        if(mRefreshItem != null){
            //恢复刷新键
            mRefreshItem.showItem(2);
            if(mAnimRefresh != null){
                mAnimRefresh.stop();
            }
        }else{
            super.dismissProgress();
        }
    }

    @Override
    public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
        // Ids 0, 2 and 4 are back, refresh and search; the title (1) and the animation item (3) do
        // nothing.
        if (menuitem.getItemId() == 0) {
            // 返回键
            finish();
        } else if (menuitem.getItemId() == 2) {
            // 刷新键
            requestData();
        } else if (menuitem.getItemId() == 4) {
            // 搜索键
            searchStock();
        }
    }

    @Override
    protected void onPageDestroy() {
        super.onPageDestroy();
    }
    /**
     * 设置标题的文字
     * @param title String
     */
    public void setTitle(String title) {
        // Used only when onCreatePageBarMenu builds the title item, so it must be set before the
        // menu is created.
        mTitle = title;
    }
    /**
     * 设置是否需要刷新键
     * @param needRefresh boolean
     */
    public void needRefresh(boolean needRefresh) {
        mNeedRefresh = needRefresh;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // The search key is consumed by returning true; every other key goes to the base class.
        if(keyCode == KeyEvent.KEYCODE_SEARCH){
            //搜索键
            searchStock();
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
        // 设置左边选项
        BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
        leftItem.setTag(TitleBar.Position.LEFT);
        menu.addItem(leftItem);
        // 设置居中的选项
        BarMenuTextItem titleItem = new BarMenuTextItem(1, mTitle);
        titleItem.setTag(TitleBar.Position.CENTER);
        titleItem.setTextSize(18);
        menu.addItem(titleItem);
        if(mNeedRefresh){
            // Each menu creation makes a new group and animation, replacing the references that
            // progress display uses.
            mRefreshItem = new BarMenuGroupItem();
            BarMenuImgItem item11 = new BarMenuImgItem(2,R.drawable.btn_refresh);
            mRefreshItem.addItem(item11);
            BarMenuCustomItem item2 = new BarMenuCustomItem(3);
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(R.drawable.anim_refresh);
            // The cast requires anim_refresh to be an AnimationDrawable resource; anything else
            // throws ClassCastException.
            mAnimRefresh = (AnimationDrawable)iv.getDrawable();
            item2.setCustomView(iv);
            mRefreshItem.addItem(item2);
            mRefreshItem.setTag(TitleBar.Position.RIGHT);
            menu.addItem(mRefreshItem);
        }
        // 设置右边的选项
        BarMenuImgItem item3 = new BarMenuImgItem(4,R.drawable.btn_search);
        item3.setTag(TitleBar.Position.RIGHT);
        menu.addItem(item3);
        return true;
    }
}
