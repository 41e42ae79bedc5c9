/*
 * Checks that the system warning dialog shows only after every message id has been converted
 * through GET_STRING, that it joins the texts with newlines, replaces them on a later notice, and
 * closes on screen_disp 0. A registered receiver answers each request from a fixed map and holds
 * it with goAsync, so the test decides when each reply arrives.
 */
package jp.co.velralio.advop.announce;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The warning text of SystemBlueDialog, its ids converted by GET_STRING. */
@RunWith(RobolectricTestRunner.class)
public class WarnTextTest {
	private final AppHost host = new AppHost();
	/** Replies of the device's string service, held until the test lets them go. */
	private final List<BroadcastReceiver.PendingResult> held = new ArrayList<>();

	/**
	 * Puts the screen flag and the ids, as an ArrayList, in a HashMap sent as RESOURCE_OBJECT.
	 */
	private static Intent warn(int disp, Integer... ids) {
		HashMap<String, Object> resource = new HashMap<>();
		resource.put("screen_disp", disp);
		resource.put("msg_lang_id", new ArrayList<>(Arrays.asList(ids)));
		return new Intent(SystemBlueDialog.DID_CHANGE_RESOURCE_WARN_SCREEN_INFO)
				.putExtra("RESOURCE_OBJECT", resource);
	}

	/**
	 * Lets the oldest held reply go and settles the host, so its text reaches the dialog.
	 */
	private void release() {
		held.remove(0).finish();
		host.settle();
	}

	@Test
	public void showsTextsOnceAllConvertedThenReplacesAndRemoves() {
		final Map<Integer, String> texts = Map.of(9101, "first", 9102, "second", 9103, "third");
		host.context().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String text = texts.get(intent.getIntExtra("string_id", 0));
				// Answers in the result extras; an id missing from the map would give a null text
				// and throw here.
				getResultExtras(true).putByteArray("result", text.getBytes(StandardCharsets.ISO_8859_1));
				getResultExtras(true).putInt("code_id", 2);
				held.add(goAsync());
			}
		}, new IntentFilter("jp.co.velralio.advop.legacy.GET_STRING"));

		host.send(warn(1, 9101, 9102));
		// Only one request is outstanding: the second id is asked for only after the first reply.
		assertEquals(1, held.size());
		release();
		// One of the two texts is not enough to show the window.
		assertEquals(0, host.windows().size());
		assertEquals(1, held.size());
		release();
		assertEquals(1, host.windows().size());
		TextView message = host.windows().get(0).findViewById(R.id.main_message);
		assertEquals("first\nsecond", message.getText().toString());

		// A new notice while the dialog is shown updates the same TextView in place, with no
		// second window.
		host.send(warn(1, 9103));
		release();
		assertEquals(1, host.windows().size());
		assertEquals("third", message.getText().toString());

		host.send(warn(0));
		assertEquals(0, host.windows().size());
	}
}
