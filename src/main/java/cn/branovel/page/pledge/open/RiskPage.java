/*
 * Hosts the pledge opening steps in a PageSwitcher and picks which steps to include from the
 * current UserInfo. initPage builds one of four page sequences from the electronic-contract,
 * risk-level and credit-test flags, and the child steps call showNext when they are done. After
 * the last step, showNext finishes this page and, if receiveData supplied a class name, starts
 * that page in the supplied container. Every added page is bound to the same title bar id as this
 * page.
 */
package cn.branovel.page.pledge.open;

import android.os.Bundle;

import cn.branovel.R;
import cn.branovel.data.DataModule;
import cn.branovel.data.UserInfo;
import cn.branovel.page.PageImpl;
import cn.branovel.page.mine.RiskTestPage;

import com.gallenia.libs.bar.BarMenu;
import com.gallenia.libs.bar.BarMenuImgItem;
import com.gallenia.libs.bar.BarMenuItem;
import com.gallenia.libs.bar.BarMenuTextItem;
import com.gallenia.libs.bar.TitleBar;
import com.gallenia.libs.page.PageIntent;
import com.gallenia.libs.widget.PageSwitcher;

//质押开通流程容器页面，按用户状态依次切换各步骤页面，全部完成后可跳转到传入的页面
public class RiskPage extends PageImpl {

    /**
     * Bundle keys read by receiveData. Callers put the target page class name and container id
     * under them.
     */
    public static final String EXTRA_KEY_PAGE_CLASSNAME="key_page_classname";
    public static final String EXTRA_KEY_PAGE_CONTAINERID="key_page_containerid";

    /**
     * Stays 0 when the bundle carries no container id; it is used only when mPageClassName is set.
     */
    private int mPageContainerId = 0;
    private String mPageClassName = null;

    private PageSwitcher mPageSwitcher = null;

    @Override
    protected void initPage() {
        setContentView(R.layout.layout_riskpage);


        mPageSwitcher = (PageSwitcher)findViewById(R.id.riskpage_pageswitcher);
        if (mPageSwitcher!=null){
            mPageSwitcher.setSwitchable(false);

            PageImpl currentPage = null;

            UserInfo userInfo = DataModule.getInstance().getUserInfo();
            // There are four orders. Signed with high enough risk gives contract, optional credit
            // form and questions, risk book, agreement, market (4 or 6 steps). Signed without it
            // adds RiskTestPage before the risk book (5 or 7). Unsigned starts with
            // ElectronicSignPage (6 steps if the credit test is done, else 8).
            if (userInfo.hasSignPledgeEleContract()){//签署的股票质押式回购交易电子协议

                if (userInfo.isRiskHighEnough()){//风险测评等级足够

                    currentPage = new PledgeContractPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    // The credit form and question pages are always added as a pair, right after
                    // the contract step.
                    if(!userInfo.hasDoCreditTest()){//尚未做信用交易测评
                        currentPage = new CreditFormPage();
                        currentPage.bindBar(R.id.mainpage_titlebar);
                        mPageSwitcher.addPage(currentPage);


                        currentPage = new CreditQuestionPage();
                        currentPage.bindBar(R.id.mainpage_titlebar);
                        mPageSwitcher.addPage(currentPage);
                    }

                    //跳过了风险测试页面
                    currentPage = new PledgeRiskBookPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    currentPage = new SignAgreementPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    currentPage = new ChooseMarketPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                }else {

                    currentPage = new PledgeContractPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    if(!userInfo.hasDoCreditTest()){
                        currentPage = new CreditFormPage();
                        currentPage.bindBar(R.id.mainpage_titlebar);
                        mPageSwitcher.addPage(currentPage);


                        currentPage = new CreditQuestionPage();
                        currentPage.bindBar(R.id.mainpage_titlebar);
                        mPageSwitcher.addPage(currentPage);
                    }
                    // RiskTestPage comes from the mine package and sits between the credit pages
                    // and the risk book.
                    currentPage = new RiskTestPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    currentPage = new PledgeRiskBookPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    currentPage = new SignAgreementPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    currentPage = new ChooseMarketPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);


                }


            }else{//未签署股票质押式回购交易电子协议


                // Without the contract flag, ElectronicSignPage always comes first and
                // RiskTestPage is always included, whatever the risk level.
                if(userInfo.hasDoCreditTest()){
                    currentPage = new ElectronicSignPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    currentPage = new PledgeContractPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    currentPage = new RiskTestPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);


                    currentPage = new PledgeRiskBookPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    currentPage = new SignAgreementPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    currentPage = new ChooseMarketPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);


                }else {

                    currentPage = new ElectronicSignPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    currentPage = new PledgeContractPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    // The credit pages need no check here because this branch runs only when
                    // hasDoCreditTest is false.
                    currentPage = new CreditFormPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);


                    currentPage = new CreditQuestionPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);


                    currentPage = new RiskTestPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    currentPage = new PledgeRiskBookPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);


                    currentPage = new SignAgreementPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);

                    currentPage = new ChooseMarketPage();
                    currentPage.bindBar(R.id.mainpage_titlebar);
                    mPageSwitcher.addPage(currentPage);
                }


            }

            registViewWithPage(mPageSwitcher);
        }

        bindBar(R.id.mainpage_titlebar);
    }

    @Override
    protected void initData() {

    }

    /**
     * These accessors pass straight to the switcher and rely on initPage having found it.
     */
    public int getCurrentItem(){
        return mPageSwitcher.getCurrentItem();
    }
    public void showItem(int index){
        mPageSwitcher.setCurrentItem(index);
    }
    public void showNext(){
        // With 6 steps (indices 0 to 5), index 2 moves to 3, while index 5 meets index >= size-1
        // and ends the flow. The last index is taken as the switcher's child count minus one.
        int index = mPageSwitcher.getCurrentItem();
        int size = mPageSwitcher.getChildCount();

        if (index>= size-1){  //所有步骤已完成
            // This page is finished before any follow-up page is started. With no class name, the
            // flow simply closes.
            finish();   //关闭自己

            if(mPageClassName!=null){  //跳转到receiveData传入的页面
                PageIntent intent = new PageIntent(null,mPageClassName);
                startPage(mPageContainerId,intent);

            }

        }else {  //未完成
            mPageSwitcher.setCurrentItem(index+1);
        }
    }

    @Override
    public void receiveData(Bundle bundle) {
        // A null bundle or a missing key leaves the earlier value in place, so without data
        // showNext just closes the flow at the end.
        if(bundle!=null){
            if(bundle.containsKey(EXTRA_KEY_PAGE_CLASSNAME)){
                mPageClassName =bundle.getString(EXTRA_KEY_PAGE_CLASSNAME);
            }
            if(bundle.containsKey(EXTRA_KEY_PAGE_CONTAINERID)){
                mPageContainerId =bundle.getInt(EXTRA_KEY_PAGE_CONTAINERID);
            }
        }
    }

    @Override
    public void onPageBarMenuItemSelected(int barId, BarMenuItem menuitem) {
        // Back (id 0) closes the whole flow at once, whatever step is shown, and starts no
        // follow-up page.
        if(menuitem.getItemId() == 0){
            finish();
        }
    }

    @Override
    public boolean onCreatePageBarMenu(int barId, BarMenu menu) {
        //上面返回
        BarMenuImgItem leftItem = new BarMenuImgItem(0, R.drawable.btn_back);
        leftItem.setTag(TitleBar.Position.LEFT);
        menu.addItem(leftItem);

        //标题
        BarMenuTextItem  centerItem = new BarMenuTextItem (1,getResources().getString(R.string.app_name));
        // The container's title is the app name, while child steps such as PledgeContractPage set
        // their own title texts.
        centerItem.setTag(TitleBar.Position.CENTER);
        centerItem.setTextSize(18);
        menu.addItem(centerItem);
        return true;
    }
}
