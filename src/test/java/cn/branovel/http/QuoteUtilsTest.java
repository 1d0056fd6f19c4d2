/*
 * Checks how QuoteUtils splits a goods id and spots indexes. A six-digit id is market 0 with that
 * code. A seven-digit id starting with 1 is market 1 with its last six digits as the code. Whether
 * an id is an index depends on both market and code.
 */
package cn.branovel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.branovel.http.quote.data.QuoteUtils;

import org.junit.Test;

public class QuoteUtilsTest {

	@Test
	public void goodsIdGivesMarketAndCode() {
		assertEquals("600000", QuoteUtils.getStockCodeByGoodsId("600000"));
		assertEquals("0", QuoteUtils.getMarketByGoodsId("600000"));
		// "1000002" splits into market "1" and code "000002".
		assertEquals("000002", QuoteUtils.getStockCodeByGoodsId("1000002"));
		assertEquals("1", QuoteUtils.getMarketByGoodsId("1000002"));
	}

	@Test
	public void indexesAreShanghai000AndShenzhen399() {
		assertTrue(QuoteUtils.IsZS(1));          // 上证指数 000001
		assertTrue(QuoteUtils.IsZS(1399006));    // 创业板 399006
		assertFalse(QuoteUtils.IsZS(1000001));   // Shenzhen 000001 is a stock
		assertFalse(QuoteUtils.IsZS(600000));
		assertFalse(QuoteUtils.IsZS(399001));    // 399xxx on Shanghai is no index
	}
}
