/*
 * Checks that raw bytes decode into text by a numeric character code, and that the
 * StringIdConverter singleton caches labels answered through GET_STRING broadcasts. The first test
 * encodes text in a known charset and expects the same text back from the matching code. It also
 * checks two half-width strings ending in 0x1F that expand to longer labels, and an unknown code
 * that must throw. The second test uses a receiver that always answers "A4" in code 2 and records
 * every request, update and clear in order.
 */
package jp.co.velralio.advop.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CharCodeType decoding and the StringIdConverter cache. */
@RunWith(RobolectricTestRunner.class)
public class CharCodeTest {

	/**
	 * Round trip: a result equal to the input shows that the given code decodes this charset, for
	 * example code 1 for Shift_JIS and code 5 for windows-1251.
	 */
	private static String decode(String text, String charset, int code) throws Exception {
		return CharCodeType.convertByteToString(text.getBytes(charset), code);
	}

	@Test
	public void decodesByCodeAppliesInkJetAndTracingFixesAndRefusesUnknownCode() throws Exception {
		assertEquals("普通紙テスト", decode("普通紙テスト", "Shift_JIS", 1));
		assertEquals("Привет", decode("Привет", "windows-1251", 5));
		// A trailing 0x1F after these two prefixes makes the decoder return a longer label in
		// place of the input, while the ordinary string below, with no 0x1F, comes back unchanged.
		assertEquals("ｲﾝｸｼﾞｪｯﾄ普通紙", decode("ｲﾝｸ\u001F", "Shift_JIS", 1));
		assertEquals("ﾄﾚｰｼﾝｸﾞﾍﾟｰﾊﾟｰ", decode("ﾄﾚｰｼﾝ\u001F", "Shift_JIS", 1));
		assertEquals("ｲﾝﾀｰﾈｯﾄ", decode("ｲﾝﾀｰﾈｯﾄ", "Shift_JIS", 1));
		try {
			// Code 0x0e is not accepted, so the call must throw UnsupportedEncodingException;
			// reaching the next line fails the test.
			CharCodeType.convertByteToString(new byte[] { 0x41 }, 0x0e);
			throw new AssertionError("code 0x0e is refused");
		} catch (UnsupportedEncodingException expected) {
		}
	}

	@Test
	public void converterReturnsNullUntilReplyThenCachedTextAndLocaleChangeClearsIt() {
		AppHost host = new AppHost();
		final List<String> seen = new ArrayList<>();
		host.context().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				seen.add("ask " + intent.getIntExtra("string_id", 0));
				getResultExtras(true).putByteArray("result", new byte[] { 'A', '4' });
				getResultExtras(true).putInt("code_id", 2);
			}
		}, new IntentFilter("jp.co.velralio.advop.legacy.GET_STRING"));
		StringIdConverter.IStringIdConvertListener listener = new StringIdConverter.IStringIdConvertListener() {
			@Override
			public void notifyUpdateString(long stringId, String str) {
				seen.add("update " + stringId + " " + str);
			}

			@Override
			public void notifyAllStringsCleared() {
				seen.add("cleared");
			}
		};
		StringIdConverter converter = StringIdConverter.getInstance();
		// The singleton outlives earlier tests' contexts in this JVM: start with an empty cache so
		// that it listens for the locale change on this test's context, as on a fresh device.
		converter.mIdConvertingMap.clear();
		converter.addListener(listener);

		// Null because the GET_STRING request has only been sent; its ordered broadcast has not
		// returned a result yet.
		assertNull(converter.convertId2String(host.context(), 9201));
		host.settle();
		// After settle, the result extras ("result" bytes in code 2) have been decoded, cached and
		// passed to the listener.
		assertEquals("A4", converter.convertId2String(host.context(), 9201));
		host.send(new Intent(Intent.ACTION_LOCALE_CHANGED));
		assertNull(converter.convertId2String(host.context(), 9201));
		host.settle();
		converter.removeListener(listener);
		// Only two "ask" entries: the cached lookup before the locale change sends no request.
		assertEquals(List.of("ask 9201", "update 9201 A4", "cleared", "ask 9201", "update 9201 A4"), seen);
	}
}
