/*
 * Drives the media conflict dialog with broadcasts through an AppHost and checks the host's window
 * list, the tones played and the broadcasts sent back. The first test shows the dialog, shows it
 * again, taps its back view inside and outside the panel, then presses the right button. The
 * second test sends intents that must leave an open dialog alone and intents that must close it.
 * Each test method gets a fresh instance, and with it a fresh host.
 */
package jp.co.velralio.advop.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

/** The media conflict dialog, shown and removed through MediaConflictReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MediaConflictTest {
	/**
	 * Prefix for the monitor service actions in the keep and remove tables below.
	 */
	private static final String MONITOR = "jp.co.velralio.advop.monitorservice.";
	private final AppHost host = new AppHost();

	/**
	 * Builds the display request that the receiver handles: show true opens the dialog, and show
	 * false, as the second test proves, closes it.
	 */
	private static Intent disp(boolean show) {
		return new Intent(MediaConflictReceiver.DISP_ANNOUNCE).putExtra("kind", "media_conflict")
				.putExtra("show", show);
	}

	/**
	 * Returns the type of the most recently played tone; with no tone played yet, get(-1) throws
	 * rather than returning a value.
	 */
	private static int lastTone() {
		List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
		return tones.get(tones.size() - 1).type();
	}

	@Test
	public void showPlaysInvalidToneRebuildsWhenShownAgainBackSendsFakeKeyButtonRemoves() {
		host.send(disp(true));
		// Exactly one window is open, and its rendered text is the message followed by the button
		// label, each ending in a newline.
		assertEquals(1, host.windows().size());
		assertEquals("The paper set does not match the paper that this job needs. Load the right paper.\nOK\n",
				host.shownText());
		assertEquals(SoundGenerator.INVALIDITY, lastTone());
		View first = host.windows().get(0);
		host.send(disp(true));
		assertEquals(1, host.windows().size());
		// Showing it a second time still leaves one window, but a different view object, so the
		// dialog is rebuilt rather than duplicated.
		assertNotSame(first, host.windows().get(0));

		View window = host.windows().get(0);
		// Lays out at 1024x600 so that the tap at 512,300 falls on the panel and the tap at 5,5
		// falls outside it.
		window.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 1024, 600);
		// Broadcast count before the taps, so the inside tap can be shown to add nothing.
		int count = shadowOf((Application) host.context()).getBroadcastIntents().size();
		// A tap on the dialog's own panel sends no fake key; one outside it does.
		window.findViewById(R.id.back).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 512, 300, 0));
		assertEquals(count, shadowOf((Application) host.context()).getBroadcastIntents().size());
		window.findViewById(R.id.back).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		List<Intent> sent = shadowOf((Application) host.context()).getBroadcastIntents();
		// Only the outside tap makes the fake key broadcast the latest intent.
		assertEquals("jp.co.velralio.advop.legacy.SEND_FAKE_KEY", sent.get(sent.size() - 1).getAction());

		// The right button removes the window, plays the confirm tone and tells the monitor
		// service that this display is gone.
		window.findViewById(R.id.btn_right).performClick();
		assertEquals(0, host.windows().size());
		assertEquals(SoundGenerator.INPUT_CONFIRM, lastTone());
		sent = shadowOf((Application) host.context()).getBroadcastIntents();
		Intent updated = sent.get(sent.size() - 1);
		assertEquals("jp.co.velralio.advop.monitorservice.UPDATED_DISPLAY", updated.getAction());
		assertEquals("ANNOUNCE_MEDIA_CONFLICT", updated.getStringExtra("DISPLAY_NAME"));
		// The default of true makes this fail when the extra is missing, not only when it is true.
		assertFalse(updated.getBooleanExtra("SHOW", true));
	}

	@Test
	public void removingBroadcastsRemoveItAndOtherValuesLeaveIt() {
		// Sent one after another against the same open dialog, each must leave its single window:
		// a show false of another kind, and monitor values other than those in the remove table.
		Intent[] keep = { disp(true).putExtra("kind", "other").putExtra("show", false),
				new Intent(MONITOR + "SUPPRESS_ASK").putExtra("ID", 2),
				new Intent(MONITOR + "PANEL_STATE_RESULT").putExtra("PANEL_STATE", 0),
				new Intent(MONITOR + "ADVOP_SHUTDOWN_READY").putExtra("ANS", false),
				new Intent(MONITOR + "APPLI_OFFLINE_RESULT").putExtra("MODE", 1) };
		// Each of these must close the dialog; the loop shows it again before each one, so one
		// removal cannot hide the result of the next.
		Intent[] remove = { disp(false),
				new Intent(MONITOR + "APPLI_OFFLINE_RESULT").putExtra("MODE", 3),
				new Intent(MONITOR + "SUPPRESS_ASK").putExtra("ID", 1),
				new Intent(MONITOR + "SUPPRESS_ASK").putExtra("ID", 4),
				new Intent(MONITOR + "ADVOP_SHUTDOWN_READY").putExtra("ANS", true),
				new Intent(MONITOR + "PANEL_STATE_RESULT").putExtra("PANEL_STATE", 1),
				new Intent(MONITOR + "PANEL_STATE_RESULT").putExtra("PANEL_STATE", 2),
				new Intent(MONITOR + "SYSTEM_RESET_INFO") };
		host.send(disp(true));
		for (Intent intent : keep) {
			host.send(intent);
			assertEquals(intent + " leaves it", 1, host.windows().size());
		}
		for (Intent intent : remove) {
			host.send(disp(true));
			host.send(intent);
			assertEquals(intent + " removes it", 0, host.windows().size());
		}
	}
}
