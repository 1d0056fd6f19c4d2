/*
 * Runs a binary key exchange rather than JSON: Create clears the public-key strings held by the
 * TradePackageFactory singleton and sends a 4-byte body. readData then accepts only an answer
 * frame of data type 1606. It copies two length-prefixed strings into m_strPublicKeyN and
 * m_strPublicKeyE, and once both are set it generates m_byRandData a single time. The JSON methods
 * here do nothing.
 */
package cn.branovel.http.trade.pkg;

import cn.branovel.http.trade.data.RandKey;
import cn.branovel.http.trade.data.TradeHead;
import cn.branovel.http.trade.data.Utility;

import com.gallenia.libs.network.pkg.DataHeadImpl;

import java.io.UnsupportedEncodingException;

public class QueryKeyPackage extends TradePackageImpl {

	public QueryKeyPackage(DataHeadImpl head) {
		super(head);
	}

	@Override
	public void readJSONString(String jsonString) {
		
	}

	@Override
	public String writeJSONString() {
		return null;
	}

	@Override
	public void Create(boolean UsePublicKey) {
		// Clearing first means an answer that carries no keys leaves both fields null rather than
		// keeping values from an earlier exchange.
		TradePackageFactory.getInstance().m_strPublicKeyE = null;
		TradePackageFactory.getInstance().m_strPublicKeyN = null;

		byte[] byData = new byte[4];
		int nYYBBH = 0;

		Utility.int2byte(byData, 0, nYYBBH);

		super.CreatePackage(byData, 0, 4, (short) 1000, 0, 0);
	}
	
	@Override
	public boolean readData(byte[] byData, int nOffset, int nDataLen) {
		boolean m_bResult = false;
		TradeHead rHead = (TradeHead) mFrameHead;
		if (rHead.getFrameClass() == DataHeadImpl.ANSWERFRAME) {
			if (rHead.getDataType() == 1606) {
				int nPos = nOffset;
				// Clamping to the array length keeps every later bound check inside the buffer
				// even if nDataLen overstates it.
				int nEnd = Math.min(nOffset + nDataLen, byData.length);

				if (nPos + 4 <= nEnd)
					Utility.byte2int(byData, nPos);
				nPos += 4;
				// The flag byte defaults to zero when it lies past the end, which skips key
				// parsing.
				byte byIsOnLine = nPos < nEnd ? byData[nPos] : 0x00;

				nPos++;
				mErrCode = rHead.getAnswerCode();

				try {
					mErrMsg = new String(rHead.m_pcAnswerContent, "GBK");
				} catch (UnsupportedEncodingException e1) {

					e1.printStackTrace();
				}

				// Body after the flag: 2-byte length, m_strPublicKeyN bytes, 2-byte length,
				// m_strPublicKeyE bytes. For example, lengths 3 and 1 around "abc" and "x" give N
				// "abc" and E "x". A length larger than the remaining bytes stops parsing there.
				if (byIsOnLine != 0x00 && nPos + 2 <= nEnd) {
					short sKeyNLen = Utility.byte2short(byData, nPos);
					nPos += 2;

					if (sKeyNLen <= nEnd - nPos) {
						if (0 < sKeyNLen) {
							byte[] byNData = new byte[sKeyNLen];
							Utility.byteCopybyte(byNData, 0, byData, nPos, sKeyNLen);
							nPos += sKeyNLen;
							// Bytes are decoded with the platform default charset.
							String strKeyN = new String(byNData);
							if (strKeyN != null)
								TradePackageFactory.getInstance().m_strPublicKeyN = strKeyN;
						}

						if (nPos + 2 <= nEnd) {
							short sKeyELen = Utility.byte2short(byData, nPos);
							nPos += 2;
							if (0 < sKeyELen && sKeyELen <= nEnd - nPos) {
								byte[] byEData = new byte[sKeyELen];
								Utility.byteCopybyte(byEData, 0, byData, nPos, sKeyELen);
								nPos += sKeyELen;

								String strKeyE = new String(byEData);
								if (strKeyE != null)
									TradePackageFactory.getInstance().m_strPublicKeyE = strKeyE;
							}
						}
					}
				}

				// Random data is made only when both strings are present and none exists yet;
				// Create does not reset m_byRandData, so later exchanges reuse it.
				if (TradePackageFactory.getInstance().m_strPublicKeyE != null && TradePackageFactory.getInstance().m_strPublicKeyN != null && TradePackageFactory.getInstance().m_byRandData == null) {
					try {
						RandKey rk = new RandKey();

						if (rk != null) 
						{
							byte[] byRandKey = rk.getKey(System.currentTimeMillis());									
							TradePackageFactory.getInstance().m_byRandData = byRandKey;
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				}

				// True for any 1606 answer frame, even one with no keys; other frames or types
				// return false.
				m_bResult = true;
			}
		}

		return m_bResult;
	}

}
