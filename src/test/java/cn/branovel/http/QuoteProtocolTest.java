/*
 * Checks that a quote package for data type 9850 frames its request and decodes a reply. The
 * request is built from two code maps and its entity is read back: QuoteHead parses the header,
 * and the JSON body is decoded as GBK. A reply frame is then built by hand from a 9851 header and
 * a GBK JSON body. That frame is passed to decodeData on the same package, and the result must
 * give rows keyed by the reply's head names.
 */
package cn.branovel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.branovel.http.quote.data.QuoteHead;
import cn.branovel.http.quote.pkg.QuotePackageFactory;
import cn.branovel.http.quote.pkg.QuotePackageImpl;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuoteProtocolTest {

	@Test
	public void gridRequestReadsBackAndReplyFillsRows() throws Exception {
		// as TradeHome.requestData asks for its indexes
		List<Map<String, String>> req = new ArrayList<Map<String, String>>();
		for (String id : new String[] {"1", "1399001"}) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("Codes", id);
			req.add(m);
		}
		// One package instance both sends the request and decodes the reply, so the test keeps it
		// for both halves.
		QuotePackageImpl pkg = QuotePackageFactory.getInstance().createPackage((short) 9850);
		pkg.setRequestData(req);
		byte[] sent = EntityUtils.toByteArray(pkg.getEntity());

		QuoteHead head = new QuoteHead((short) 0);
		// A header made with type 0 is blank until read fills its data type and body length from
		// the first getHeadLength() bytes of the frame.
		head.read(sent, 0, head.getHeadLength());
		assertEquals(9850, head.getDataType());
		// The body length field must cover exactly the bytes after the header.
		assertEquals(sent.length - head.getHeadLength(), head.getBodyLength());
		// The body is GBK text, and decoding it with another charset would garble the Chinese
		// values.
		JSONObject json = new JSONObject(new String(sent, head.getHeadLength(), head.getBodyLength(), "GBK"));
		assertEquals("9850", json.getString("funcid"));
		// data holds one row per request map, each row carrying that map's Codes value, so row 1
		// is the second id.
		assertEquals("1399001", json.getJSONArray("data").getJSONArray(1).getString(0));

		// The head array names the columns, and each data row lists its values in that order, so
		// NM pairs with the second value and C with the fourth.
		byte[] body = ("{\"code\":\"0\",\"msg\":\"\",\"IO\":\"1\",\"funcid\":\"9851\","
				+ "\"head\":[\"T\",\"NM\",\"NC\",\"C\",\"A\",\"ZF\",\"ZD\",\"RT\"],"
				+ "\"data\":[[\"0\",\"上证指数\",\"1\",\"3021.55\",\"1\",\"0.52\",\"15.60\",\"0\"]]}").getBytes("GBK");
		QuoteHead replyHead = new QuoteHead((short) 9851);
		// The body length goes into the header before it is written, so the decoder knows how many
		// bytes follow it.
		replyHead.setBodyLength(body.length);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		replyHead.write(new DataOutputStream(out));
		out.write(body);

		// Header and body are handed over as one array, the way a received frame arrives.
		assertTrue(pkg.decodeData(out.toByteArray()));
		// The reply carries IO "1", and the package is expected to report itself open after
		// decoding it.
		assertTrue(pkg.isOpen());
		assertEquals("上证指数", pkg.getResponseData().get(0).get("NM"));
		assertEquals("3021.55", pkg.getResponseData().get(0).get("C"));
	}
}
