/*
 * Both JSON conversions do nothing here: reading a response leaves all state untouched, and
 * writing a request returns null.
 */
package cn.branovel.http.trade.pkg;

import com.gallenia.libs.network.pkg.DataHeadImpl;

public class CancelPledgePackage extends TradePackageImpl {

    public CancelPledgePackage(DataHeadImpl dataHead) {
        super(dataHead);
    }

    @Override
    public void readJSONString(String strJSON) {

    }

    @Override
    public String writeJSONString() {
        return null;
    }
}
