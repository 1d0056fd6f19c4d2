/*
 * Handles the binary login to the trade server instead of a JSON exchange. Create clears the
 * shared session ID in TradePackageFactory and builds a fixed-layout login body. readData parses
 * the login answer and stores the session ID and the public key N and E strings in that same
 * factory singleton. The JSON methods and writeData are empty or return null, so Create must build
 * the request, and the session and keys are set only once readData sees the answer.
 */
package cn.branovel.http.trade.pkg;

import cn.branovel.http.trade.data.TradeHead;
import cn.branovel.http.trade.data.Utility;

import com.gallenia.libs.network.pkg.DataHeadImpl;
import com.gallenia.libs.network.pkg.ExDataOutputStream;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * 描述：登录到交易服务器
 * <p>
 */

public class TSLoginPackage extends TradePackageImpl {

    public TSLoginPackage(DataHeadImpl cHead) {
        super(cHead);
    }

    @Override
    public void writeData(ExDataOutputStream out) {
        // 不需要实现，参数通过重写Create()函数传入
    }

    @Override
    public boolean readData(byte[] byDatas, int SrcPos, int nDataSize) {
        int nPos = SrcPos;

        // mFrameHead must be a TradeHead, or the cast throws ClassCastException.
        TradeHead rHead = (TradeHead) mFrameHead;
        boolean fResult = false;
        // Returns true once the frame is an answer of data type 1504, even if the body is cut
        // short later; true means the answer was recognized, not that every field was read.
        if (rHead.getFrameClass() == DataHeadImpl.ANSWERFRAME && rHead.getDataType() == 1504) {
            fResult = true;

            // Offset trace from SrcPos 0: skip to 2, skip 6 more to 8, branch code 8..11, online
            // flag 12, name 13..28, title 29..92, content length 93..96, key N length 97..98, so
            // key N bytes start at 99.
            nPos += 2;

            mErrCode = rHead.getAnswerCode();
            try {
                mErrMsg = new String(rHead.m_pcAnswerContent, "GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The session and keys are taken only on answer code 0; any other code just reports
            // mErrCode and mErrMsg.
            if (rHead.getAnswerCode() == 0) {
                // 100	4	SessionID
                TradePackageFactory.getInstance().m_nSessionID = rHead.getSessionID();

                // 101	4	ClientID	终端ID
                // 102	2	BranchCount  对话需要支持的交易分支数
                nPos += 4;
                nPos += 2;

                if (!hasBytes(byDatas, nPos, 4)) {
                    return fResult;
                }

                // 1	4	BranchCode	交易分支号
                int m_nBranchCode = Utility.byte2int(byDatas, nPos);
                nPos += 4;

                // A branch code of zero or less, or an offline flag, stops parsing with the
                // session ID already saved but the keys unchanged.
                if (m_nBranchCode <= 0) {
                    return fResult;
                }

                if (!hasBytes(byDatas, nPos, 1)) {
                    return fResult;
                }

                // 2	1	BranchonLine 1：可以交易 0：不能交易
                byte m_byBranchOnline = byDatas[nPos];
                nPos++;
                if (m_byBranchOnline <= 0) {
                    return fResult;
                }

                // One check covers the 16-byte name, the 64-byte title, the 4-byte content length
                // and the 2-byte key N length: 86 bytes in all.
                if (!hasBytes(byDatas, nPos, 16 + 64 + 4 + 2)) {
                    return fResult;
                }

                // 3	16	BurseName
                byte[] byTemp = new byte[16];
                Utility.byteCopybyte(byTemp, 0, byDatas, nPos, 16);
                Utility.Ds2Unicode1(byTemp);
                nPos += 16;

                // 4	64	BulletinTitle
                byte[] byTemp2 = new byte[64];
                Utility.byteCopybyte(byTemp2, 0, byDatas, nPos, 64);
                Utility.Ds2Unicode1(byTemp2);
                nPos += 64;

                // 5	4	BulletinContentLen
                Utility.byte2int(byDatas, nPos);
                nPos += 4;

                short sKeyNLen = Utility.byte2short(byDatas, nPos);
                nPos += 2;

                // A zero or negative length skips key N; its bytes become a String in the platform
                // default charset.
                if (sKeyNLen > 0) {
                    if (!hasBytes(byDatas, nPos, sKeyNLen)) {
                        return fResult;
                    }
                    byte[] byNData = new byte[sKeyNLen];
                    Utility.byteCopybyte(byNData, 0, byDatas, nPos, sKeyNLen);
                    nPos += sKeyNLen;

                    String strKeyN = new String(byNData);
                    if (strKeyN != null) {
                        TradePackageFactory.getInstance().m_strPublicKeyN = strKeyN;
                    }
                }

                // Key E's length follows key N's bytes; for example, it sits at offset 99 + 128 =
                // 227 when key N is 128 bytes long.
                if (!hasBytes(byDatas, nPos, 2)) {
                    return fResult;
                }

                short sKeyELen = Utility.byte2short(byDatas, nPos);
                nPos += 2;

                if (sKeyELen > 0) {
                    if (!hasBytes(byDatas, nPos, sKeyELen)) {
                        return fResult;
                    }
                    byte[] byEData = new byte[sKeyELen];
                    Utility.byteCopybyte(byEData, 0, byDatas, nPos, sKeyELen);
                    nPos += sKeyELen;

                    String strKeyE = new String(byEData);
                    if (strKeyE != null) {
                        TradePackageFactory.getInstance().m_strPublicKeyE = strKeyE;
                    }
                }
            }
        }
        return fResult;
    }

    /**
     * Comparing pos with data.length - len avoids overflow in pos + len; for example, with length
     * 10 and pos 8, a check for len 2 passes and len 3 fails.
     */
    private static boolean hasBytes(byte[] data, int pos, int len) {
        return data != null && len >= 0 && pos >= 0 && pos <= data.length - len;
    }

    /**
     * 读取JSON字符串作为应答数据
     *
     * @param result JSON字符串
     */
    @Override
    public void readJSONString(String result) {
        // 不需要实现
    }

    /**
     * 构造JSON数据作为请求数据
     *
     * @return json字符串
     */
    @Override
    public String writeJSONString() {
        // 不需要实现
        return null;
    }

    /**
     * Layout: 4+4+2+80+20+20+2 bytes, then three 32-byte names each with an 80-byte value (336
     * bytes), then 4 branch bytes and 70 more, 542 bytes in total inside the 640-byte buffer.
     */
    @Override
    public void Create(boolean fNeedAnswer) {
        // 重置会话ID
        TradePackageFactory.getInstance().m_nSessionID = 0;

        // *******以下数据必须填充
        // 终端类型: 16777216
        int nTerminateType = 0x01000000;
        // 版本号: 16777218
        int nSoftVersion = 0x01000002;
        String m_strSTBID = "0123456789";


        // 登录类型
        short sLoginType = 1;
        //	登录用户名 80个字节
        String strUserName = "0123456789";
        //	登录密码 20字节
        String strPassword = "guest";
        //	券商公司	20字节
        String strStockCompanyID = "";

        // 交易分支号
        int branchCode = 0;

        byte[] byData = new byte[640];
        //将缓冲区全部执行清0操作
        Utility.InitBuffer(byData);

        int nPos = 0;
        //     终端类型
        Utility.int2byte(byData, nPos, nTerminateType);
        nPos += 4;

        //	版本号	Ver
        Utility.int2byte(byData, nPos, nSoftVersion);
        nPos += 4;

        //	登录类型
        Utility.short2byte(byData, nPos, sLoginType);
        nPos += 2;

        //	登录用户名 80个字节
        Utility.StringCopybyte2(byData, nPos, strUserName);
        nPos += 80;

        //	登录密码 20字节
        Utility.StringCopybyte2(byData, nPos, strPassword);
        nPos += 20;

        //	券商识别码	20个字节
        Utility.StringCopybyte2(byData, nPos, strStockCompanyID);
        nPos += 20;

        //	扩展信息总数	2字节
        short sParamCount = 3;

        // The count must match the name/value pairs that follow; the buffer has only 98 spare
        // bytes, less than one more 112-byte pair, so adding a pair also needs a larger buffer.
        Utility.short2byte(byData, nPos, sParamCount);
        nPos += 2;

        //	扩展信息名称
        String strKey = "STBID";
        Utility.StringCopybyte2(byData, nPos, strKey);
        nPos += 32;

        String strValue = m_strSTBID;

        if (strValue != null) {
            Utility.StringCopybyte2(byData, nPos, strValue);
        }

        nPos += 80;

        strKey = "USERID";
        Utility.StringCopybyte2(byData, nPos, strKey);
        nPos += 32;

        String strValue2 = "0123456789";
        if (strValue2 != null) {
            Utility.StringCopybyte2(byData, nPos, strValue2);
        }
        nPos += 80;

        strKey = "USERTOKEN";
        Utility.StringCopybyte2(byData, nPos, strKey);
        nPos += 32;

        strValue2 = "";
        if (strValue2 != null) {
            Utility.StringCopybyte2(byData, nPos, strValue2);
        }
        nPos += 80;

        Utility.int2byte(byData, nPos, branchCode);
        nPos += 4;

        // These 70 bytes are skipped without writing, so they keep the zeros from InitBuffer yet
        // count in nPos.
        nPos += 70;

        // Passes the buffer with offset 0 and nPos, which is 542 here.
        CreatePackage(byData, 0, nPos, (short) 1000, 0, 0);
    }

}
