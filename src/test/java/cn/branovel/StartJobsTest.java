/*
 * Tests the two start paths selected by the stored first-use flag. With it on, the guide is paged
 * to its third page and 立即使用 leads to the main page and turns the flag off; with it off, the main
 * page opens directly and its tabs are checked for server data.
 */
package cn.branovel;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import cn.branovel.page.MainPage;

import com.gallenia.libs.db.GlobalDBHelper;
import com.gallenia.libs.page.GuidePage;

import java.util.concurrent.Callable;

import stub.server.Market;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	private GlobalDBHelper db() {
		// Opened anew for each call on the same database name, so reads see what earlier calls
		// wrote.
		return new GlobalDBHelper(RuntimeEnvironment.getApplication(), "shzq_db_global");
	}

	@Test
	public void firstStartShowsGuideThenMain() throws Exception {
		db().setBoolean("key_is_first_use", true);
		SecurityHome home = AppRun.launch();
		assertTrue(AppRun.top(home) instanceof GuidePage);
		View root = home.getWindow().getDecorView();
		ViewPager pager = AppRun.first(root, ViewPager.class);
		// Pages to the third guide page, where the 立即使用 button is tapped.
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		AppRun.idle(300);
		AppRun.tap(root, "立即使用");
		assertTrue(AppRun.top(home) instanceof MainPage);
		// The default of true means the check fails unless the flag was actually stored as false.
		assertTrue(db().getBoolean("key_is_first_use", true) == false);
	}

	@Test
	public void laterStartShowsTabsWithServerData() throws Exception {
		db().setBoolean("key_is_first_use", false);
		final Market market = AppRun.server().market;
		// Pins the clock to 10:30 in Market.ZONE on a fixed day, so the snapshot price computed
		// below matches what the app is given.
		market.fixedMillis = java.time.ZonedDateTime.of(2026, 12, 14, 10, 30, 0, 0, Market.ZONE).toInstant().toEpochMilli();
		final SecurityHome home = AppRun.launch();
		assertTrue(AppRun.top(home) instanceof MainPage);
		final View root = home.getWindow().getDecorView();
		Market.Sec sh = market.byId(1);
		// Formatted with the index's own decimal count, as the watch list is expected to show it.
		final String price = Market.fmt(market.snap(sh).c, sh.dec);
		// 速融: the watch list's three indexes with prices from quote 9850
		boolean shown = AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.find(root, "上证指数") != null && AppRun.find(root, "深成指数") != null && AppRun.texts(root).contains(price);
			}
		});
		assertTrue(AppRun.texts(root).toString(), shown);
		AppRun.tap(root, "交易");
		assertTrue(AppRun.texts(root).toString(), AppRun.find(root, "买入") != null);
		AppRun.tap(root, "标的券");
		assertTrue(AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Market.Sec s : market.secs) {
					// Any stock-kind security on screen counts; indexes are left out.
					if (s.kind == Market.STOCK && AppRun.find(root, s.name) != null) {
						return true;
					}
				}
				return false;
			}
		}));
		AppRun.tap(root, "我");
		assertTrue(AppRun.texts(root).toString(), AppRun.find(root, "我的账户") != null);
	}
}
