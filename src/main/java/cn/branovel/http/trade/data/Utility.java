/*
 * Static helpers that turn wire bytes into Java values and back, and format scaled integers as
 * text. Integers are packed and unpacked big-endian or little-endian. Fixed-width fields are
 * decoded from two-byte little-endian text or from GB-coded bytes. When the platform's "gb2312"
 * decoding throws, the path byte2Chinese → gbk2Unicode → IsGBKCode → converter does the decoding
 * by hand, with lookup tables held by TradePackageFactory. The class holds no mutable state of its
 * own, and its methods can be called in any order.
 */
package cn.branovel.http.trade.data;

import cn.branovel.http.trade.pkg.TradePackageFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Calendar;

public class Utility {
    /**
     * Byte width of a name field read by Ds2Unicode: 16 bytes, which is at most 8 two-byte
     * characters.
     */
    public static final int STOCKNAME_LEN = 16;

    public static boolean IsNeedBoldLine() {
        return false;
    }

    /**
     * Copies exactly STOCKNAME_LEN bytes from pcname, so pcname must hold at least 16 bytes. The
     * two bytes placed in front are the little-endian byte-order mark, so the "unicode" charset
     * reads the name as low byte first. Padding is removed by trim(), and any IOException gives an
     * empty string.
     */
    public static String Ds2Unicode(byte pcname[]) {
        byte dsunicode[] = new byte[STOCKNAME_LEN + 2];
        dsunicode[0] = (byte) 0xff;
        dsunicode[1] = (byte) 0xfe;
        System.arraycopy(pcname, 0, dsunicode, 2, STOCKNAME_LEN);

        String unicodestr;
        String ret = "";
        try {
            unicodestr = new String(dsunicode, "unicode");
            ret = unicodestr.trim();
        } catch (IOException e) {
            ret = new String("");
        }
        return ret;
    }

    /**
     * Builds one char from each byte pair, low byte first: bytes {0x41, 0x00} give 'A'. The cast
     * to char drops the sign extension of the high byte. The loop reads pcname[i + 1] without a
     * check, so the array length is expected to be even. A null array gives an empty string.
     */
    public static String Ds2Unicode1(byte pcname[]) {
        if (pcname != null) {
            String dsunicode = "";
            int nLen = pcname.length;
            int i = 0;
            int nNamePos = 0;
            char cCode[] = new char[nLen / 2];
            while (i < nLen) {
                cCode[nNamePos] = (char) ((pcname[i + 1] << 8) | (pcname[i]
                        & 0x00ff));
                i += 2;
                nNamePos++;
            }
            dsunicode = new String(cCode);
            return dsunicode.trim();
        } else
            return "";
    }

    /**
     * Copies forward one element at a time and returns false only for a null buffer or a negative
     * length. Offsets and array ends are not checked, so an out-of-range copy throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean byteCopybyte(byte[] buf1, int off1, byte[] buf2,
                                       int off2, int length) {
        if (buf1 == null || buf2 == null || (length < 0))
            return false;
        for (int l = 0; l < length; l++)
            buf1[off1 + l] = buf2[off2 + l];
        return true;
    }

    /**
     * Writes the 8 bytes most significant first (big-endian), at offset through offset + 7.
     */
    public static void long2byte(byte[] buf, int offset, long l) {
        buf[offset + 0] = (byte) (l >> 56);
        buf[offset + 1] = (byte) (l >> 48);
        buf[offset + 2] = (byte) (l >> 40);
        buf[offset + 3] = (byte) (l >> 32);
        buf[offset + 4] = (byte) (l >> 24);
        buf[offset + 5] = (byte) (l >> 16);
        buf[offset + 6] = (byte) (l >> 8);
        buf[offset + 7] = (byte) (l >> 0);
    }

    /**
     * Copies str.length() bytes taken from the platform default encoding of str into buf1 at off1.
     */
    public static boolean StringCopybyte(byte[] buf1, int off1, String str) {
        return byteCopybyte(buf1, off1, str.getBytes(), 0, str.length());
    }

    /**
     * Encodes with the "ISO10646" charset name and falls back to the platform default encoding
     * when that name is not supported.
     */
    public static byte[] getBytes(String s) {
        byte[] sbBytes2 = null;
        try {
            sbBytes2 = s.getBytes("ISO10646");
        } catch (UnsupportedEncodingException e2) {
            sbBytes2 = s.getBytes();
        }
        return sbBytes2;
    }

    /**
     * Worked values: nSecond 0 gives (0 + 570) / 60 = 9, and nSecond 120 gives 690 / 60 = 11. From
     * 121 on the second formula applies: 121 gives (60 / 60) + 12 = 13.
     */
    public static byte parseHour(int nSecond) {
        if (nSecond < 121)
            return (i2b((nSecond + 570) / 60));
        else
            return (i2b(((nSecond - 61) / 60) + 12));
    }

    /**
     * Pairs with parseHour using the same split at 121. nSecond 0 gives 570 % 60 = 30, and nSecond
     * 121 gives 60 % 60 = 0.
     */
    public static byte parseMinute(int nSecond) {
        if (nSecond < 121)
            return (i2b((nSecond + 570) % 60));
        else
            return (i2b((nSecond - 61) % 60));
    }

    /**
     * Reads the byte as unsigned, so (byte) 0xFF gives 255 instead of -1.
     */
    public static int b2i(byte b) {
        return (int) b & 0xff;
    }

    public static byte i2b(int i) {
        return (byte) (i & 0xff);
    }

    public static void i2b(byte b[], int off, int i) {
        b[off] = (byte) (i & 0xff);
    }

    /**
     * Reads a big-endian 16-bit value at pos + nbase. 0x7FFF is returned as 0. A null array gives
     * -1 because only NullPointerException is caught, so an index out of range still throws.
     */
    public static short byte2short(byte bResource[], int pos, int nbase) {
        short nshort = -1;
        try {
            nshort = (short) (((bResource[pos + nbase] & 0xff) << 8)
                    + (bResource[pos + nbase + 1] & 0xff));
            if (nshort == 0x7fff)
                nshort = 0;
        } catch (NullPointerException ex) {
        }

        return nshort;
    }

    /**
     * Same as the three-argument form with no base offset: bytes {0x01, 0x02} give 258.
     */
    public static short byte2short(byte bResource[], int pos) {
        short nshort = -1;
        try {
            nshort = (short) (((bResource[pos] & 0xff) << 8)
                    + (bResource[pos + 1] & 0xff));
            if (nshort == 0x7fff)
                nshort = 0;
        } catch (NullPointerException ex) {
        }

        return nshort;
    }

    /**
     * Big-endian 32-bit read: {0, 0, 1, 0} gives 256. 0x7FFFFFFF becomes 0, and a null array gives
     * -1.
     */
    public static int byte2int(byte bResource[], int pos) {
        int nshort = -1;
        try {
            nshort = (int) ((bResource[pos] & 0xff) << 24)
                    + ((bResource[pos + 1] & 0xff) << 16)
                    + ((bResource[pos + 2] & 0xff) << 8)
                    + (bResource[pos + 3] & 0xff);
            if (nshort == 0x7fffffff)
                nshort = 0;
        } catch (NullPointerException ex) {
        }

        return nshort;
    }

    /**
     * Little-endian counterpart of byte2int: {0, 1, 0, 0} gives 256. It keeps the same
     * 0x7FFFFFFF-to-0 and null-to-minus-one rules.
     */
    public static int byte2int2(byte bResource[], int pos) {
        int nshort = -1;
        try {
            nshort = (int) (bResource[pos] & 0xff)
                    + ((bResource[pos + 1] & 0xff) << 8)
                    + ((bResource[pos + 2] & 0xff) << 16)
                    + ((bResource[pos + 3] & 0xff) << 24);
            if (nshort == 0x7fffffff)
                nshort = 0;
        } catch (NullPointerException ex) {
        }
        return nshort;
    }

    /**
     * Big-endian write: the high byte goes to off and the low byte to off + 1.
     */
    public static void short2byte(byte b[], int off, short s) {
        b[off + 1] = (byte) (s & 0xff);
        b[off] = (byte) ((s >> 8) & 0xff);
    }

    /**
     * Big-endian write of four bytes, unlike the one-argument int2byte, which returns them
     * little-endian.
     */
    public static void int2byte(byte b[], int off, int s) {
        for (int l = 0; l < 4; l++)
            b[off + l] = (byte) ((s >> ((3 - l) * 8)) & 0xff);
    }

    /**
     * Little-endian result: 258 gives {2, 1, 0, 0}.
     */
    public static byte[] int2byte(int s) {
        byte b[] = new byte[4];
        for (int l = 0; l < 4; l++)
            b[l] = (byte) ((s >> (l * 8)) & 0xff);
        return b;
    }

    /**
     * Little-endian: the low byte comes first, matching String2byte and Ds2Unicode1.
     */
    public static byte[] char2byte(char s) {
        byte b[] = new byte[2];
        b[0] = (byte) (s & 0xff);
        b[1] = (byte) ((s >> 8) & 0xff);
        return b;
    }

    /**
     * Writes str as two little-endian bytes per char through String2byte. It returns false for a
     * null string and leaves buf1 untouched.
     */
    public static boolean StringCopybyte2(byte[] buf1, int off1, String str) {
        byte b[] = String2byte(str);
        if (b != null)
            return byteCopybyte(buf1, off1, b, 0, b.length);
        else
            return false;
    }

    /**
     * Keeps the high byte in place without shifting it, so callers compare against values such as
     * 0xB000, not 0xB0.
     */
    public static char HIGH_BYTE(char nCode) {
        return (char) (nCode & 0xff00);
    }

    public static char LOW_BYTE(char nCode) {
        return (char) (nCode & 0xff);
    }

    /**
     * Returns 1 when the high byte lies in 0xB0..0xF7 and the low byte in 0xA1..0xFE, and 0
     * otherwise. Only such codes are passed to converter.
     */
    public static int IsGBKCode(char ch) {
        if (HIGH_BYTE(ch) >= 0xB000 && HIGH_BYTE(ch) <= 0xF700
                && LOW_BYTE(ch) >= 0x00A1 && LOW_BYTE(ch) <= 0x00FE) {
            return 1;
        }
        return 0;
    }

    /**
     * Turns a two-byte code accepted by IsGBKCode into a table index, 94 entries per high-byte
     * step from 0xB0 and low bytes counted from 161. For example, 0xB0A1 gives index 0 and 0xB1A2
     * gives 94 + 1 = 95. High bytes above 0xD7 take 5 off the index before the lookup.
     */
    public static char converter(char c) {
        char unicode = 0;
        short pageNum = (short) (HIGH_BYTE(c) - 0xb000 >> 8);
        short index = (short) (pageNum * 94 + (LOW_BYTE(c) - 161));
        if (HIGH_BYTE(c) > 0xD700)
            index -= 5;
        // Indexes below 3382 read the first table. Larger ones read the second table, shifted down
        // by 3382.
        if (index < 3382)
            unicode = (char) TradePackageFactory.m_GB2Uni.gGBToUniTbl[index];
        else
            unicode = (char) TradePackageFactory.m_GB2Uni2.gGBToUniTbl[index - 3382];

        // Splits the table value into low and high bytes and joins them again as unsigned bytes,
        // which gives back the same 16-bit value.
        byte temp2 = (byte) (unicode % 256);
        byte temp3 = (byte) (unicode / 256);
        unicode = (char) (((char) (temp3 & 255)) << 8);
        unicode = (char) (unicode + (char) (temp2 & 255));
        return unicode;
    }


    /**
     * Decodes the given slice with the "gb2312" charset. If that throws, the fallback gbk2Unicode
     * decodes the whole array and ignores offset and length.
     */
    public static String byte2Chinese(byte data[], int offset, int length) {
        String string = null;
        try {
            string = new String(data, offset, length, "gb2312");
        } catch (Exception e2) {
            string = gbk2Unicode(data);
        }
        return string;
    }

    /**
     * Same as byte2Chinese, but the fallback is gbkUnicode1, whose output buffer holds 300 chars
     * instead of 100.
     */
    public static String byte2Chinese1(byte data[], int offset, int length) {
        String string = null;
        try {
            string = new String(data, offset, length, "gb2312");
        } catch (Exception e2) {
            string = gbkUnicode1(data);
        }
        return string;
    }


    /**
     * Reads big-endian byte pairs and stops at a zero pair. A recognised pair uses two bytes and
     * yields one char: table codes go through converter, codes between 41728 and 41984 have 41856
     * taken off, and 41669..41689 map to 9332..9352. Any other pair emits only its first byte and
     * moves on by one. A single byte left at the end is appended as is, and the output holds at
     * most 100 chars.
     */
    public static String gbk2Unicode(byte[] pcString) {
        if (pcString != null) {
            int iCharPos = 0;
            int iPos = 0;
            char cUnicode[] = new char[100];
            while (iPos < pcString.length - 1) {
                char templow = (char) (pcString[iPos + 1] & 255);
                char pshCode = (char) (pcString[iPos] << 8 & 65280);
                pshCode = (char) (pshCode | templow);
                if (pshCode == 0)
                    break;
                if (IsGBKCode(pshCode) == 1) {
                    cUnicode[iCharPos] = converter(pshCode);
                    iPos++;
                } else if (pshCode > 41728 && pshCode < 41984) {
                    cUnicode[iCharPos] = (char) (pshCode - 41856);
                    iPos++;
                } else if (pshCode >= 41669 && pshCode <= 41689) {
                    cUnicode[iCharPos] = (char) (9332 + (pshCode - 41669));
                    iPos++;
                } else {
                    cUnicode[iCharPos] = (char) (pshCode >> 8 & 255);
                }
                iPos++;
                iCharPos++;
            }
            if (iPos == pcString.length - 1)
                cUnicode[iCharPos++] = (char) (pcString[iPos] & 255);
            return new String(cUnicode, 0, iCharPos).trim();
        } else {
            return "";
        }
    }

    /**
     * Null or empty input gives an empty string. Otherwise the text decoded by byte2Chinese is
     * trimmed again.
     */
    public static String GBK2Unicode(byte[] pByGBK) {
        if (pByGBK == null || pByGBK.length == 0)
            return "";
        String bstr = byte2Chinese(pByGBK, 0, pByGBK.length);
        return bstr.trim();
    }

    /**
     * Same walk as gbk2Unicode, with a 300-char output buffer.
     */
    public static String gbkUnicode1(byte[] pcString) {
        if (pcString != null) {
            int iCharPos = 0;
            int iPos = 0;
            char cUnicode[] = new char[300];
            while (iPos < pcString.length - 1) {
                char templow = (char) (pcString[iPos + 1] & 255);
                char pshCode = (char) (pcString[iPos] << 8 & 65280);
                pshCode = (char) (pshCode | templow);
                if (pshCode == 0)
                    break;
                if (IsGBKCode(pshCode) == 1) {
                    cUnicode[iCharPos] = converter(pshCode);
                    iPos++;
                } else if (pshCode > 41728 && pshCode < 41984) {
                    cUnicode[iCharPos] = (char) (pshCode - 41856);
                    iPos++;
                } else if (pshCode >= 41669 && pshCode <= 41689) {
                    cUnicode[iCharPos] = (char) (9332 + (pshCode - 41669));
                    iPos++;
                } else {
                    cUnicode[iCharPos] = (char) (pshCode >> 8 & 255);
                }
                iPos++;
                iCharPos++;
            }
            if (iPos == pcString.length - 1)
                cUnicode[iCharPos++] = (char) (pcString[iPos] & 255);
            return new String(cUnicode, 0, iCharPos).trim();
        } else {
            return "";
        }
    }

    /**
     * Same as GBK2Unicode, but it goes through byte2Chinese1, so a failed charset decode falls
     * back to gbkUnicode1.
     */
    public static String GBK2Unicode1(byte[] pByGBK) {
        if (pByGBK == null || pByGBK.length == 0)
            return "";
        String bstr = byte2Chinese1(pByGBK, 0, pByGBK.length);
        return bstr.trim();
    }

    /**
     * Two little-endian bytes per char: "A" gives {0x41, 0x00}. An empty string gives a
     * zero-length array and null gives null.
     */
    public static byte[] String2byte(String str) {

        byte b[] = null;

        if (str == null) {
            return null;
        } else {
            int l = str.length();
            char c[] = str.toCharArray();
            b = new byte[l * 2];
            if (l == 0) {
                return b;
            } else {
                for (int i = 0; i < l; i++) {
                    b[i * 2] = (byte) (c[i] & 0xff);
                    b[i * 2 + 1] = (byte) ((c[i] >> 8) & 0xff);
                }
                return b;
            }
        }
    }

    /**
     * Zero-fills the array in place and does nothing for null.
     */
    public static void InitBuffer(byte[] byDatas) {
        if (byDatas != null) {
            for (int i = 0; i < byDatas.length; i++) {
                byDatas[i] = 0x00;
            }
        }
    }

    /**
     * Treats nInt as thousandths. With bolFiveBits true, 12345 gives "12.345" and 7 gives "0.007".
     * With false, 5 is added and the last digit dropped, which rounds half up to two places: 12345
     * becomes 12350 and then "12.35", and 7 becomes 12 and then "0.01".
     */
    public static String parseInt(int nInt, boolean bolFiveBits) {
        String strData = "";
        if (nInt >= 0) {
            if (bolFiveBits)
                strData = Integer.toString(nInt);
            else
                strData = Integer.toString(nInt + 5);

            if (strData.length() <= 3) {
                String strIntValue = "0.";

                for (int i = 0; i < 3 - strData.length(); i++)
                    strIntValue = strIntValue + "0";

                strIntValue = strIntValue + strData;
                if (!bolFiveBits)
                    strIntValue = strIntValue.substring(0,
                            strIntValue.length() - 1);

                return strIntValue;
            } else {
                if (bolFiveBits)
                    strData = strData.substring(0, strData.length() - 3)
                            + "."
                            + strData.substring(strData.length() - 3,
                            strData.length());
                else
                    strData = strData.substring(0, strData.length() - 3)
                            + "."
                            + strData.substring(strData.length() - 3,
                            strData.length() - 1);
            }
        } else {
            // Negative input is formatted from its absolute value with the same rounding, and a
            // leading "-" is added.
            if (bolFiveBits)
                strData = Integer.toString(-nInt);
            else
                strData = Integer.toString(-nInt + 5);

            if (strData.length() <= 3) {
                String strIntValue = "0.";

                for (int i = 0; i < 3 - strData.length(); i++)
                    strIntValue = strIntValue + "0";

                strIntValue = strIntValue + strData;
                if (bolFiveBits)
                    return "-" + strIntValue;
                else
                    return "-"
                            + strIntValue.substring(0, strIntValue.length() - 1);

            } else {
                if (bolFiveBits)
                    strData = "-" + strData.substring(0, strData.length() - 3)
                            + "."
                            + strData.substring(strData.length() - 3,
                            strData.length());
                else
                    strData = "-" + strData.substring(0, strData.length() - 3)
                            + "."
                            + strData.substring(strData.length() - 3,
                            strData.length() - 1);
            }
        }
        return strData;
    }

    /**
     * Splits an HHMMSS integer and zero-pads each part to two digits: 93005 gives "09:30:05".
     */
    public static String parseTime(int nInt) {
        int nHour = 0;
        int nMin = 0;
        int nSec = 0;
        String strData = "";
        nHour = nInt / 10000;
        nMin = (nInt % 10000) / 100;
        nSec = nInt % 100;

        if (nHour < 10)
            strData = "0" + nHour;
        else
            strData = Integer.toString(nHour);

        if (nMin < 10)
            strData += ":" + "0" + nMin;
        else
            strData += ":" + Integer.toString(nMin);

        if (nSec < 10)
            strData += ":" + "0" + nSec;
        else
            strData += ":" + Integer.toString(nSec);

        return strData;
    }

    /**
     * The decimal string from Int2FloatString is parsed by CDataUtils.GetDouble, then rounded to
     * nBits places, half down, through BigDecimal.
     */
    public static String Long2FloatString(long nData, int nBits) {
        Double dbTemp = CDataUtils.GetDouble(Int2FloatString(nData, nBits));
        BigDecimal b = new BigDecimal(dbTemp);
        b = b.setScale(nBits, BigDecimal.ROUND_HALF_DOWN);
        return b.toPlainString();
    }

    /**
     * new BigDecimal(double) keeps the exact binary value of dMoney, and that value is then
     * rounded half down to 2 places.
     */
    public static String DBL2FloatString(double dMoney) {
        BigDecimal b = new BigDecimal(dMoney);
        b = b.setScale(2, BigDecimal.ROUND_HALF_DOWN);
        return b.toPlainString();
    }

    /**
     * nBits of 2 scales by 100. Any other nBits up to 3 scales by 1000 and pads the fraction to
     * three digits. For example, nData -1205 with nBits 2 gives integer part 12 and fraction 5,
     * then "12.05", then "-12.05".
     */
    public static String Int2FloatString(long nData, int nBits) {
        String strResult = "";

        int nTimes;
        long nIntPart;
        long nFloat;
        int i;
        long nOffset = 0;
        if (nBits <= 3) {
            nTimes = 1000;
            if (nBits == 2)
                nTimes = 100;

            nIntPart = Math.abs((nData + nOffset) / nTimes);
            nFloat = Math.abs(nData + nOffset) - nIntPart * nTimes;
            strResult = strResult + nIntPart;
            strResult = strResult + ".";

            if (nFloat != 0) {
                if (nFloat < 10) {
                    if (nBits == 3)
                        strResult = strResult + "00";
                    else
                        strResult = strResult + "0";
                } else if (nFloat < 100 && nBits == 3)
                    strResult = strResult + "0";
                strResult = strResult + nFloat;
            } else {
                if (nBits == 3)
                    strResult = strResult + "000";
                else
                    strResult = strResult + "00";
            }

            if (nData < 0) {
                strResult = "-" + strResult;
            }
            return strResult;
        } else {
            // For more than 3 places the scale is 10^nBits, and the fraction is left-padded to
            // nBits digits: 120005 with nBits 4 gives "12.0005".
            nTimes = 1;
            for (i = 0; i < nBits; i++)
                nTimes = nTimes * 10;

            nIntPart = Math.abs((nData + nOffset) / nTimes);
            nFloat = Math.abs(nData + nOffset) - nIntPart * nTimes;

            strResult = strResult + nIntPart;
            strResult = strResult + ".";

            String s = "";
            int numLen = String.valueOf(nFloat).length();
            int leftNumLen = nBits - numLen;
            if (leftNumLen < 0) {
                leftNumLen = 0;
            }
            for (i = 0; i < leftNumLen; i++) {
                s = s + "0";
            }
            strResult = strResult + s;
            strResult = strResult + nFloat;

            if (nData < 0) {
                strResult = "-" + strResult;
            }

            return strResult;
        }
    }


    /**
     * Zero-fills aimstr first, then copies as many bytes as both arrays hold. A longer source is
     * cut to fit, and a shorter one leaves zero padding behind it.
     */
    public static void MyCopy(byte[] aimstr, byte[] sourcestr) {
        for (int i = 0; i < aimstr.length; i++) {
            aimstr[i] = 0;
        }
        int l = aimstr.length > sourcestr.length ? sourcestr.length
                : aimstr.length;
        for (int i = 0; i < l; i++) {
            aimstr[i] = sourcestr[i];
        }
    }

    /**
     * 为int返回YYYYMMDD日期值
     *
     * @return int 为int返回YYYYMMDD日期值
     */
    public static int getDate() {
        Calendar ld_Cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the + 1 before scaling by 100.
        return ld_Cal.get(Calendar.YEAR) * 10000
                + ((ld_Cal.get(Calendar.MONTH)) + 1) * 100
                + ld_Cal.get(Calendar.DAY_OF_MONTH);
    }

}
