// Part of the stand-in broker server: the pinyin initials that the code list (quote 9861) carries
// with each name, taken from the GB2312 level-1 order (its characters are sorted by pinyin).
package stub.server;

import java.nio.charset.Charset;

final class Pinyin {
	/** First GB2312 code of each initial's run; the last entry ends level 1. */
	private static final int[] START = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC,
			0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
	/** Characters read otherwise in names than where GB2312 files them: 行 as in 银行 (hang). */
	private static final String READ_AS = "行H";
	private static final Charset GB2312 = Charset.forName("GB2312");

	private Pinyin() {
	}

	/** e.g. 招商银行 -> ZSYH, 万科A -> WKA; characters outside level 1 are left out. */
	static String initials(String name) {
		StringBuilder s = new StringBuilder();
		for (char ch : name.toCharArray()) {
			if (ch < 0x80) {
				s.append(Character.toUpperCase(ch));
				continue;
			}
			int k = READ_AS.indexOf(ch);
			if (k >= 0) {
				s.append(READ_AS.charAt(k + 1));
				continue;
			}
			byte[] b = String.valueOf(ch).getBytes(GB2312);
			int code = b.length == 2 ? (b[0] & 0xff) << 8 | (b[1] & 0xff) : 0;
			for (int i = 0; i < LETTERS.length(); i++) {
				if (code >= START[i] && code < START[i + 1]) {
					s.append(LETTERS.charAt(i));
					break;
				}
			}
		}
		return s.toString();
	}
}
