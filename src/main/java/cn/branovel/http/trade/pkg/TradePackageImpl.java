/*
 * Base for every trade package. Create turns the subclass's writeJSONString output into GBK bytes
 * padded to a multiple of 24 and encrypts them, adding an RSA signature for a login when 24 bytes
 * of random data are held. CreatePackage or CreatePackageWithSignature then fills the TradeHead
 * and writes header plus body into m_byData, which getEntity sends as the HTTP body. For the
 * reply, decodeData reads the header and accepts only a data type one above the request's.
 * readData then decrypts the body in place and hands the GBK text to readJSONString, which fills
 * the error fields and mResponseData. Keys, random data, session id and serial id come from the
 * shared TradePackageFactory.
 */
package cn.branovel.http.trade.pkg;

import cn.branovel.data.NameValuePair;
import cn.branovel.http.trade.data.Des3Code;
import cn.branovel.http.trade.data.TradeHead;
import cn.branovel.http.trade.data.TradeInterface;
import cn.branovel.http.trade.data.Utility;

import com.gallenia.libs.network.pkg.DataHeadImpl;
import com.gallenia.libs.network.pkg.DataPackageImpl;
import com.gallenia.libs.network.pkg.ExDataOutputStream;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 交易数据包实现基类
 *
 */
public abstract class TradePackageImpl extends DataPackageImpl implements TradeInterface {
	public static final int PAGE_COUNT = 20;
	
	/** 内容数据 */
	protected byte[] m_byData = null;
	
	/** 是否是信用账户 */
	private boolean m_bIsCreditAccount = false;
	
	/** 错误码 */
	protected int mErrCode = -1;
	
	/** 错误信息 */
	protected String mErrMsg = null;
	
	/** 还有更多 */
	protected boolean mHasMore = false;
	
	/** 分页开始索引 */
	protected int mStartNum = 0;
	
	protected List<NameValuePair> mLstPairs = null;
	
	/** 请求协议数据 */
	protected List<Map<String, String>> mRequestData = new ArrayList<Map<String, String>>();
	
	/** 应答数据 */
	protected List<Map<String, String>> mResponseData = new ArrayList<Map<String, String>>();

	public TradePackageImpl(DataHeadImpl head) {
		super(head);
		mLstPairs = new ArrayList<NameValuePair>();
	}
	
	public int getErrCode(){
		return mErrCode;
	}

	public boolean hasMore(){
		return mHasMore;
	}
	
	public String getErrMsg(){
		return mErrMsg;
	}
	
	public List<NameValuePair> getPairs (){
		return mLstPairs;
	}
	
	/**
	 * Replaces any earlier rows, so a package reused for another page sends only the new request;
	 * null leaves the list empty. The map reference itself is stored.
	 */
	public void setRequestData(Map<String, String> request, int start_num){
		mStartNum = start_num;
		
		mRequestData.clear();
		if(request != null){
			mRequestData.add(request);
		}
	}
	
	/**
	 * Same, adding each map of the list in order. It must run before Create, because
	 * writeJSONString reads mRequestData.
	 */
	public void setRequestData(List<Map<String, String>> request, int start_num){
		mStartNum = start_num;
		
		mRequestData.clear();
		if(request != null) mRequestData.addAll(request);
	}
	
	public abstract void readJSONString(String jsonString); 
	
	public abstract String writeJSONString();
	
	public List<Map<String, String>> getResponseData(){
		return mResponseData;
	}
	
	@Override
	public HttpEntity getEntity(){
		// Wraps whatever m_byData holds, which is only filled by Create or a CreatePackage call,
		// so one of those must run first.
		HttpEntity entity = new ByteArrayEntity(m_byData);
		return entity;
	}
	
	/**
	 * The body bytes are built by Create into m_byData, so nothing is streamed here.
	 */
	@Override
	public void writeData(ExDataOutputStream dos) {
		// do nothing..
	}

	/**
	 * decodeData calls this with nOffset just past the header. The serial id is taken from the
	 * reply header first, so the next request's header reuses it. Decryption works in place on
	 * byData over the header's encrypted length, not nLength, and then all nLength bytes are read
	 * as GBK text. Exceptions are only printed, and the method returns true either way.
	 */
	@Override
	public boolean readData(byte[] byData, int nOffset, int nLength) {


		TradePackageFactory.m_nSerialID = ((TradeHead) mFrameHead).m_iPasswdID;

		// 交易内容解密
		byte[] szSecretKey = new byte[32];
		try {
			Des3Code.NewGetjmKey(szSecretKey);
			Des3Code.NewBufferDzyjm(byData, nOffset, ((TradeHead) mFrameHead).getEncrypLength(), szSecretKey);
			readJSONString(new String(byData, nOffset, nLength, "GBK"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}

		return true;
	}
	
	public void setErrMsg(String strMsg) {
		mErrMsg = strMsg;
	}
		
	//加密算法
	public byte[] RSA_Crypt(byte[] lpData) {
		byte[] m_byData = null;

		try {

			String strE = TradePackageFactory.getInstance().m_strPublicKeyE;
			BigInteger e = new BigInteger(strE, 16);
			String strN = TradePackageFactory.getInstance().m_strPublicKeyN;
			BigInteger n = new BigInteger(strN, 16);

			BigInteger m = new BigInteger(lpData);
			BigInteger c = m.modPow(e, n);

			byte[] byRaw = c.toByteArray();
			if (c.bitLength() <= 1024) {
				m_byData = new byte[128];
				int nLen = Math.min(byRaw.length, 128);
				System.arraycopy(byRaw, byRaw.length - nLen, m_byData, 128 - nLen, nLen);
			}
		} catch (Exception e) {
			e.printStackTrace();
			m_byData = null;
		}

		return m_byData;
	}

	/**
	 * Nothing is advanced here; it returns the current shared serial id, which only readData and a
	 * login change.
	 */
	public static int GetNextPackageID() {
		return TradePackageFactory.m_nSerialID;
	}

	@Override
	public boolean decodeData(byte[] lpData) {
		short sDataType = mFrameHead.getDataType();
		boolean b = false;

		mFrameHead.read(lpData, 0, mFrameHead.getHeadLength());
		if (mFrameHead instanceof TradeHead) {
			TradeHead pPack = (TradeHead) mFrameHead;
			pPack.getAnswerCode();
		}

		if (mFrameHead.getDataType() == (sDataType + 1)) {
			b = readData(lpData, mFrameHead.getHeadLength(), lpData.length - mFrameHead.getHeadLength());
		}

		return b;
	}
	
	// 帧类别：信用账户置高位，应答帧类别为请求帧类别加一
	private int getFrameClass() {
		// Yields 1 normally, and 0x10001 for a credit account (0x4 shifted left by 14 is 0x10000,
		// plus 1). It also stores that value plus one in the static DataHeadImpl.ANSWERFRAME, so
		// the most recently built package sets it for every reader.
		int iFrameClass = 0;
		if (m_bIsCreditAccount) {
			iFrameClass = 0x4;
			iFrameClass <<= 14;
		}
		iFrameClass += 1;

		DataHeadImpl.ANSWERFRAME = iFrameClass + 1;

		return iFrameClass;
	}
	
	/**
	 * 创建协议包
	 * @param bEncodePasswd
	 */
	public void Create(boolean bEncodePasswd) {
		byte[] szInput = null;
		int iInLen = 0;

		int nBranchCode = 0;
		int nDesCode = 0;
		
		// 请求数据内容
		if(mRequestType != 523) {
			// Every type but 523 serialises the subclass's JSON into a zero-filled buffer of at
			// least 1024 bytes.
			szInput = new byte[1024];

			String str = writeJSONString();
			byte[] byData = null;
			try {
				byData = str.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The buffer grows when the padded text would not fit, and iInLen is the text length
			// rounded up to 24, so encryption covers whole blocks padded with zeros. E.g. 1030
			// bytes: (1030+23)/24*24 = 1056 > 1024, so the buffer becomes (1030/24+1)*24 = 1056
			// and iInLen is 1056. 50 bytes keep the 1024 buffer, with iInLen 72.
			if (((byData.length + 23) / 24) * 24 > szInput.length)
				szInput = new byte[(byData.length / 24 + 1) * 24];
		
			for (int i = 0; i < szInput.length && i <= (byData.length-1); i++)
				szInput[i] = byData[i];

			iInLen = byData.length;
			if (iInLen % 24 != 0) {
				iInLen = (iInLen / 24 + 1) * 24;
			}
		} else {
			// Type 523 sends only the integer 600600, written by Utility.int2byte into 4 bytes, so
			// iInLen is 4 rather than a multiple of 24.
			szInput = new byte[4];
			Utility.int2byte(szInput, 0, 600600);
			iInLen += 4;
		}
		
		// 交易内容签名
		byte[] szSecretKey = null;

		// The serial id is reset before any header is filled, so GetNextPackageID puts 0 into this
		// login frame.
		if (mRequestType == 3001) {// 如果是交易登录
			// 如果具有RSA随机数则加密用户登录密码
			TradePackageFactory.m_nSerialID = 0;// 交易登录的序列号为0
			byte[] szSignature = null;

			// RSA+DES only runs when the factory holds exactly 24 bytes of random data. Those
			// bytes, RSA-encrypted, become the 128-byte signature, and the same 24 bytes serve as
			// the DES key for the body.
			if (TradePackageFactory.getInstance().m_byRandData != null && TradePackageFactory.getInstance().m_byRandData.length == 24) {
				try {
					szSignature = RSA_Crypt(TradePackageFactory.getInstance().m_byRandData);
				} catch (Exception e) {
					szSignature = null;
					e.printStackTrace();
				}

				// 有RSA公钥加密数据，使用RSA+DES加密协议
				if (szSignature != null && szSignature.length != 0) {
					Des3Code.NewBufferZyjm(szInput, 0, iInLen, TradePackageFactory.getInstance().m_byRandData);
					// 生成签名协议数据包
					CreatePackageWithSignature(szInput, 0, iInLen, szSignature, 0,
							(short) szSignature.length,
							(short) 1110, nBranchCode, nDesCode);
				} else {
					// The RSA step gave nothing. Random data and both key strings are cleared, so
					// later CreatePackage calls keep id 1020, and the body is encrypted with the
					// key from Des3Code.NewGetjmKey.
					TradePackageFactory.getInstance().m_byRandData = null;
					TradePackageFactory.getInstance().m_strPublicKeyE = null;
					TradePackageFactory.getInstance().m_strPublicKeyN = null;
					szSecretKey = new byte[32];
					Des3Code.NewGetjmKey(szSecretKey);

					Des3Code.NewBufferZyjm(szInput, 0, iInLen, szSecretKey);
					CreatePackage(szInput, 0, iInLen, (short) 1020, nBranchCode, nDesCode);
				}
			}else{
				// No usable random data: the same fallback, also clearing the shared key state.
				TradePackageFactory.getInstance().m_byRandData = null;
				TradePackageFactory.getInstance().m_strPublicKeyE = null;
				TradePackageFactory.getInstance().m_strPublicKeyN = null;
				
				szSecretKey = new byte[32];
				Des3Code.NewGetjmKey(szSecretKey);

				Des3Code.NewBufferZyjm(szInput, 0, iInLen, szSecretKey);
				CreatePackage(szInput, 0, iInLen, (short) 1020, nBranchCode, nDesCode);

			}

		} else {
			// Other types are encrypted with the generated key under id 1020, which CreatePackage
			// may switch to 1110. With false they are sent unencrypted under id 1000, with zero
			// branch and destination codes.
			if (bEncodePasswd) {
			// 密钥
			szSecretKey = new byte[32];
			Des3Code.NewGetjmKey(szSecretKey);
			// 加密
			Des3Code.NewBufferZyjm(szInput, 0, iInLen, szSecretKey);
			CreatePackage(szInput, 0, iInLen, (short) 1020, nBranchCode, nDesCode);
			} else {
				CreatePackage(szInput, 0, iInLen, (short) 1000, 0, 0);
			}
		}
	}

	/**
	 * Frame length covers body plus signature, while the encrypted length covers only the body.
	 * The output is the header, then dwSize body bytes from lpData at dwPackageOffset, then the
	 * signature bytes. All header fields are filled before m_byData is sized and the header is
	 * serialised into it.
	 */
	public boolean CreatePackageWithSignature(byte[] lpData, int dwPackageOffset,
			int dwSize, byte[] pszSignature, int nSignatureOffset,
			short sSignatureSize, short uEncrypID, int iBranchCode,
			int iDesCode) {
		
		TradeHead pPack = (TradeHead) mFrameHead;
		
		pPack.m_iPasswdID = GetNextPackageID();
		pPack.m_iFrameLength = dwSize + sSignatureSize;
		pPack.m_iEncrypLength = dwSize;
		pPack.m_uSignatureLength = sSignatureSize;
		pPack.m_iSrcCode = 119;
		pPack.m_iFrameClass = getFrameClass();
		pPack.m_uWorkClass = (short) 0xCC;
		pPack.m_uEncrypID = uEncrypID;
		pPack.m_lSourceIP = iBranchCode;
		pPack.m_iDesCode = iDesCode;
		pPack.m_iCoCode = TradePackageFactory.getInstance().m_nSessionID;
		
		int nstant = pPack.GetHeadLength() + pPack.GetPacketLength();

		m_byData = new byte[nstant];
		
		pPack.Head2ByteArray(m_byData, 0);

		if (lpData != null) {
			Utility.byteCopybyte(m_byData, pPack.GetHeadLength(), lpData, dwPackageOffset, dwSize);
		}

		if (pszSignature != null) {
			Utility.byteCopybyte(m_byData, pPack.GetHeadLength() + dwSize, pszSignature, nSignatureOffset, sSignatureSize);
		}

		return true;
	}
	
	/**
	 * Builds a frame without a signature. Frame length is dwSize, or 0 when lpData is null.
	 * Encrypted length is 0 for id 1000 and the frame length otherwise.
	 */
	public boolean CreatePackage(byte[] lpData, int dwPackageOffset, int dwSize,
			short uEncrypID, int iBranchCode, int iDesCode) {
		TradeHead pPack = (TradeHead) mFrameHead;
	
		pPack.m_iPasswdID = GetNextPackageID();

		pPack.m_iFrameLength = (lpData == null ? 0 : dwSize);
		pPack.m_iEncrypLength = (uEncrypID == 1000 ? 0
				: pPack.m_iFrameLength);

		// Id 1020 becomes 1110 whenever the shared 24-byte random data exists; the lengths above
		// are already set by then.
		if (uEncrypID == 1020
				&& TradePackageFactory.getInstance().m_byRandData != null
				&& TradePackageFactory.getInstance().m_byRandData.length == 24) {
			uEncrypID = (short) 1110;
		}

		// For data type 2001 the offset argument is stored in m_wAfterID and the version is set to
		// 0x2350; the body copy then starts at index 0 of lpData.
		if (pPack.getDataType() == 2001) {
			pPack.m_uVersion = (short)0x2350;
			pPack.m_wAfterID = (short)dwPackageOffset;
			dwPackageOffset = 0;
		}
		
		pPack.m_iSrcCode = 119;
		pPack.m_iFrameClass = getFrameClass();
		pPack.m_uWorkClass = (short) 0xCC;
		pPack.m_uEncrypID = uEncrypID;
		pPack.m_lSourceIP = iBranchCode;
		pPack.m_iDesCode = iDesCode;
		pPack.m_iCoCode = TradePackageFactory.getInstance().m_nSessionID;
		
		int nstant = pPack.GetHeadLength() + pPack.GetPacketLength();

		m_byData = new byte[nstant];
		
		pPack.Head2ByteArray(m_byData, 0);
		
		// m_byData is replaced on each call, so the last Create decides what getEntity sends.
		if (lpData != null) {
			Utility.byteCopybyte(m_byData, pPack.GetHeadLength(), lpData, dwPackageOffset, dwSize);
		}

		return true;
	}
}
