/*
 * Checks the trade packet format. A request built by TradePackageFactory is a TradeHead followed
 * by a 3DES-encrypted GBK JSON body padded to a multiple of 24 bytes, and a reply built the same
 * way by reply is decoded into rows by TradePackageImpl.decodeData. entrust builds a type-3007
 * request from fixed login data and an order map, and one test decrypts it and reads the JSON
 * back. Replies of type 3008 and 3016 are then fed to such a request: the first decodes, the
 * second is refused. The last test converts GB2312 bytes with Utility.gbk2Unicode and compares the
 * result with the JDK decoder.
 */
package cn.branovel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.branovel.data.DataModule;
import cn.branovel.data.UserInfo;
import cn.branovel.http.trade.data.Des3Code;
import cn.branovel.http.trade.data.GB2Uni;
import cn.branovel.http.trade.data.GB2Uni2;
import cn.branovel.http.trade.data.TradeHead;
import cn.branovel.http.trade.data.Utility;
import cn.branovel.http.trade.pkg.TradePackageFactory;
import cn.branovel.http.trade.pkg.TradePackageImpl;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TradeProtocolTest {

	private static TradePackageImpl entrust() {
		// The package reads the login fields from the shared UserInfo singleton, which is why they
		// are set here; login_account and trade_pwd are checked in the JSON below.
		UserInfo user = DataModule.getInstance().getUserInfo();
		user.setLoginAccount("10086001");
		user.setClientId("C01");
		user.setPassword("147258");
		user.setBranchNo("8");
		// the map EntrustPage.requestEntrust gives
		Map<String, String> data = new HashMap<String, String>();
		data.put("market_code", "0");
		data.put("sec_account", "A123456789");
		data.put("entrust_type", "1");
		data.put("sec_code", "600000");
		data.put("entrust_price", "10.50");
		data.put("entrust_amt", "200");
		data.put("market_order_type", "");
		data.put("seat_no", "");
		// Builds function type 3007; the last argument is passed as 0.
		return TradePackageFactory.getInstance().createPackage((short) 3007, data, 0);
	}

	/** A reply frame as the server builds it: encrypted TradeHead + 3DES GBK JSON padded to 24. */
	private static byte[] reply(short type, String json) throws Exception {
		byte[] text = json.getBytes("GBK");
		// Rounds the body length up to a multiple of 24; for example, 70 bytes give (70 + 23) / 24
		// * 24 = 72, and the zero bytes of the new frame fill the tail.
		int len = (text.length + 23) / 24 * 24;
		TradeHead head = new TradeHead(type);
		head.m_uVersion = 0x2012;
		head.m_iFrameLength = len;
		head.m_iEncrypLength = len;
		byte[] frame = new byte[TradeHead.FRAMEHEAD_LENGTH + len];
		head.Head2ByteArray(frame, 0);
		System.arraycopy(text, 0, frame, TradeHead.FRAMEHEAD_LENGTH, text.length);
		// The key comes from Des3Code.NewGetjmKey into a 32-byte buffer, the same call used to
		// decrypt the app's request below.
		byte[] key = new byte[32];
		Des3Code.NewGetjmKey(key);
		// Encrypts only the body in place, leaving the head readable.
		Des3Code.NewBufferZyjm(frame, TradeHead.FRAMEHEAD_LENGTH, len, key);
		return frame;
	}

	@Test
	public void entrustRequestDecodesBack() throws Exception {
		// The entity's bytes are the whole request frame.
		byte[] frame = EntityUtils.toByteArray(entrust().getEntity());

		TradeHead head = new TradeHead((short) 0);
		head.read(frame, 0, TradeHead.FRAMEHEAD_LENGTH);
		assertEquals(3007, head.getDataType());
		assertEquals(1020, head.m_uEncrypID);
		int len = head.getEncrypLength();
		assertEquals(frame.length - TradeHead.FRAMEHEAD_LENGTH, len);
		assertEquals(0, len % 24);

		byte[] key = new byte[32];
		Des3Code.NewGetjmKey(key);
		Des3Code.NewBufferDzyjm(frame, TradeHead.FRAMEHEAD_LENGTH, len, key);
		// Decrypts in place; trim drops the zero padding, since it removes characters up to the
		// space.
		JSONObject json = new JSONObject(new String(frame, TradeHead.FRAMEHEAD_LENGTH, len, "GBK").trim());
		assertEquals("3007", json.getString("funcid"));
		assertEquals("10086001", json.getString("login_account"));
		assertEquals("147258", json.getString("trade_pwd"));
		JSONArray cols = json.getJSONArray("head");
		JSONArray row = json.getJSONArray("data").getJSONArray(0);
		Map<String, String> sent = new HashMap<String, String>();
		// head holds the column names and data[0] the matching values. Zipping them rebuilds the
		// order map, which must keep all 8 keys, the empty ones included.
		for (int i = 0; i < cols.length(); i++) sent.put(cols.getString(i), row.getString(i));
		assertEquals("600000", sent.get("sec_code"));
		assertEquals("10.50", sent.get("entrust_price"));
		assertEquals("200", sent.get("entrust_amt"));
		assertEquals("A123456789", sent.get("sec_account"));
		assertEquals(8, sent.size());
	}

	@Test
	public void replyOfRequestPlusOneFillsRows() throws Exception {
		TradePackageImpl pkg = entrust();
		// A 3008 reply decodes: code 0 becomes error code 0, msg becomes the error message, and
		// the single row maps entrust_no.
		assertTrue(pkg.decodeData(reply((short) 3008,
				"{\"code\":\"0\",\"msg\":\"委托成功\",\"funcid\":\"3008\",\"head\":[\"entrust_no\"],\"data\":[[\"5101\"]]}")));
		assertEquals(0, pkg.getErrCode());
		assertEquals("委托成功", pkg.getErrMsg());
		assertEquals("5101", pkg.getResponseData().get(0).get("entrust_no"));
	}

	@Test
	public void replyOfWrongTypeFails() throws Exception {
		TradePackageImpl pkg = entrust();
		// A 3016 reply to this request is refused and leaves no rows.
		assertFalse(pkg.decodeData(reply((short) 3016,
				"{\"code\":\"0\",\"msg\":\"\",\"funcid\":\"3016\",\"head\":[\"enable_amt\"],\"data\":[[\"900\"]]}")));
		assertTrue(pkg.getResponseData().isEmpty());
	}

	/** GB2312 hanzi by the converter's tables, on both sides of their junction (index 3381 is 0xD3FC). */
	@Test
	public void gbCodesConvertAcrossBothTables() throws Exception {
		// Sets the static conversion tables that the factory holds and gbk2Unicode uses; the JDK's
		// GB2312 decoder gives the expected string.
		TradePackageFactory.m_GB2Uni = new GB2Uni();
		TradePackageFactory.m_GB2Uni2 = new GB2Uni2();
		byte[] gb = {(byte) 0xD3, (byte) 0xFB, (byte) 0xD3, (byte) 0xFC, (byte) 0xD3, (byte) 0xFD};
		assertEquals(new String(gb, "GB2312"), Utility.gbk2Unicode(gb));
	}
}
