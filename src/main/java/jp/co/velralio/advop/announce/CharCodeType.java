/*
 * Maps numeric character-code IDs to Java charset names and decodes message bytes with them.
 * convertByteToString looks up the constant through convCharCodeToEnum and decodes the bytes. It
 * then replaces the result with fixed text when the result starts with either of two known
 * prefixes. An unknown ID ends in UnsupportedEncodingException before any decoding takes place.
 */
package jp.co.velralio.advop.announce;

import android.util.Log;

import java.io.UnsupportedEncodingException;

enum CharCodeType {

	Shift_JIS(0x01) {
		@Override
		public String getCharsetName() {
			return "Shift_JIS";
		}
	},
	WinLatin1(0x02) {
		@Override
		public String getCharsetName() {
			return "windows-1252";
		}
	},
	WinLatin2(0x03) {
		@Override
		public String getCharsetName() {
			return "windows-1250";
		}
	},
	WinGreek(0x04) {
		@Override
		public String getCharsetName() {
			return "windows-1253";
		}
	},
	WinCyrillic(0x05) {
		@Override
		public String getCharsetName() {
			return "windows-1251";
		}
	},
	WinTurkish(0x06) {
		@Override
		public String getCharsetName() {
			return "windows-1254";
		}
	},
	WinBaltic(0x07) {
		@Override
		public String getCharsetName() {
			return "windows-1257";
		}
	},
	GB2312(0x08) {
		@Override
		public String getCharsetName() {
			return "GB2312";
		}
	},
	Big5(0x09) {
		@Override
		public String getCharsetName() {
			return "Big5";
		}
	},
	WinHebrew(0x0a) {
		@Override
		public String getCharsetName() {
			return "windows-1255";
		}
	},
	WinArabic(0x0b) {
		@Override
		public String getCharsetName() {
			return "windows-1256";
		}
	},
	DosThai(0x0c) {
		@Override
		public String getCharsetName() {
			return "windows-874";
		}
	},
	KS_C_5601_1992(0x0d) {
		@Override
		public String getCharsetName() {
			return "EUC-KR";
		}
	};

	private static final String TAG = "Announce:"
			+ CharCodeType.class.getSimpleName();

	/**
	 * Numeric ID matched against the caller's charCode; each constant has a distinct value from
	 * 0x01 to 0x0d.
	 */
	private int char_code;

	private CharCodeType(int char_code) {
		this.char_code = char_code;
	}

	private int getCharCodeType() {
		return this.char_code;
	}

	public static CharCodeType convCharCodeToEnum(int charCode) throws UnsupportedEncodingException {
		// Linear search over all constants; for example, 0x0a returns WinHebrew, whose charset is
		// windows-1255, while 0x0e matches none, is logged and throws.
		for (CharCodeType c : CharCodeType.values()) {
			if (c.getCharCodeType() == charCode) {
				return c;
			}
		}
		Log.e(TAG + "convCharCodeToEnum", "Unsupported charCode[" + charCode + "]");
		throw new UnsupportedEncodingException();
	}

	public static String convertByteToString(byte[] messageCode, int charCode) throws UnsupportedEncodingException {
		String message;
		String STR_INKJET_ORG;
		String STR_INKJET_MODIFIED;
		String STR_TRACING_ORG;

		String charsetName = CharCodeType.convCharCodeToEnum(charCode).getCharsetName();

		message = new String(messageCode, charsetName);
		char[] messageArray = message.toCharArray();

		// Encoding and then decoding through the same charset gives the reference text the same
		// form the message bytes take when decoded in that charset.
		STR_INKJET_ORG = new String("\uff72\uff9d\uff78\u001F".getBytes(charsetName), charsetName);
		STR_INKJET_MODIFIED = new String("\uff72\uff9d\uff78\uff7c\uff9e\uff6a\uff6f\uff84普通紙".getBytes(charsetName), charsetName);
		char[] inkjetOrgArray = STR_INKJET_ORG.toCharArray();

		boolean isStringInkJet = true;
		// 文字列の長さが0の場合は、変更しない.
		if (messageArray.length == 0) {
			isStringInkJet = false;
		}
		// Only the first three characters are compared; when they match the reference prefix, the
		// whole message is replaced.
		for (int i = 0; i < messageArray.length && i < 3; i++) {
			if (messageArray[i] != inkjetOrgArray[i]) {
				// mesageCodeのUnicodeがオリジナルと異なるため、変更しない
				isStringInkJet = false;
				break;
			}
		}
		if (isStringInkJet) {
			message = STR_INKJET_MODIFIED;
		}

		STR_TRACING_ORG = new String("\uff84\uff9a\uff70\uff7c\uff9d\u001F".getBytes(charsetName), charsetName);
		char[] tracingOrgArray = STR_TRACING_ORG.toCharArray();
		boolean isStringTracing = true;
		// 文字列の長さが0の場合は、変更しない.
		if (messageArray.length == 0) {
			isStringTracing = false;
		}
		// Checks the first five characters of the original decoded text, not any replaced message,
		// and a pass here overrides the earlier replacement.
		for (int i = 0; i < messageArray.length && i < 5; i++) {
			if (messageArray[i] != tracingOrgArray[i]) {
				// mesageCodeのUnicodeがオリジナルと異なるため、変更しない
				isStringTracing = false;
				break;
			}
		}
		if (isStringTracing) {
			message = "\uff84\uff9a\uff70\uff7c\uff9d\uff78\uff9e\uff8d\uff9f\uff70\uff8a\uff9f\uff70";
		}
		return message;
	}

	abstract public String getCharsetName() throws UnsupportedEncodingException;

}
