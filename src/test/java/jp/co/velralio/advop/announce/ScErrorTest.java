/*
 * Walks the SC error dialog through its states using NOTIFY_CONNECT_ERROR broadcasts, a repair
 * phone number in a SystemInfo.json inside a temporary CATS folder, and timers fired by hand
 * through reflection. Each error broadcast carries a kind and a logWriting flag, and the test
 * checks which combinations open the dialog, change it or leave it as it is. It checks the message
 * texts, the code and phone number suffix, and that a force transition closes the dialog. The CATS
 * folder property and the file are set before CATS_CONNECTED is sent.
 */
package jp.co.velralio.advop.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.announce.common.UtilTimer;
import jp.co.velralio.advop.cats.CatsClient;

/** The SC error dialog, driven by the broadcasts that reach ScErrorService. */
@RunWith(RobolectricTestRunner.class)
public class ScErrorTest {
	/**
	 * Prefix for the monitor service actions used here.
	 */
	private static final String MONITOR = "jp.co.velralio.advop.monitorservice.";
	@Rule
	public TemporaryFolder cats = new TemporaryFolder();
	private final AppHost host = new AppHost();

	/**
	 * Builds an error notice with show true; the kind and the logWriting flag decide which dialog
	 * state, if any, follows.
	 */
	private static Intent error(int kind, int logWriting) {
		return new Intent("jp.co.velralio.advop.announce.NOTIFY_CONNECT_ERROR").putExtra("show", true)
				.putExtra("kind", kind).putExtra("logWriting", logWriting);
	}

	/**
	 * Writes the repair number as the only field of SystemInfo.json, replacing any earlier file.
	 */
	private void repairNumber(String tel) throws Exception {
		Files.writeString(new File(cats.getRoot(), "SystemInfo.json").toPath(),
				"{\"inquiry_machine_repairs_telephone_no\":\"" + tel + "\"}");
	}

	/**
	 * Main message of the first window; throws if no window is open.
	 */
	private String message() {
		return ((TextView) host.windows().get(0).findViewById(R.id.main_message)).getText().toString();
	}

	private String text(int id) {
		return host.context().getString(id);
	}

	/** Runs a pending UtilTimer of ScErrorService at once, as its expiry would, and returns its timeout. */
	private long expire(String timerField) throws Exception {
		// Takes the ScErrorService as the fourth adapter, in the order AnnounceService calls them.
		ScErrorService sc = (ScErrorService) Start.adapters(host.service()).get(3);
		Field field = ScErrorService.class.getDeclaredField(timerField);
		field.setAccessible(true);
		UtilTimer timer = (UtilTimer) field.get(sc);
		// The timer must already be armed by the state under test, or there is nothing to expire.
		assertTrue(timer.isRunning());
		// Stopped before its task runs here, so it is not left pending afterwards.
		timer.stop();
		Field runnable = UtilTimer.class.getDeclaredField("runnable");
		Field timeout = UtilTimer.class.getDeclaredField("timeout");
		runnable.setAccessible(true);
		timeout.setAccessible(true);
		((Runnable) runnable.get(timer)).run();
		// Lets the work the task started finish before the caller reads the message.
		host.settle();
		return timeout.getLong(timer);
	}

	@Test
	public void internalErrorThenRebootRequestThenRebootFailureThenDownThenForceTransition() throws Exception {
		// Set before CATS_CONNECTED is sent, so the connection uses the temporary folder.
		System.setProperty(CatsClient.DIR_PROPERTY, cats.getRoot().getPath());
		repairNumber("0120-111-222");
		host.send(new Intent(MONITOR + "CATS_CONNECTED"));
		// Kind 21 with logWriting 0 opens nothing while no dialog is shown; the same kind with
		// logWriting 1 is used later on an open dialog.
		host.send(error(21, 0));
		assertEquals("kind 21 with no dialog shown is ignored", 0, host.windows().size());

		host.send(error(11, 0));
		assertEquals(1, host.windows().size());
		assertTrue(message().startsWith(text(R.string.announce_sc_internal_error1)));
		assertEquals(View.INVISIBLE, host.windows().get(0).findViewById(R.id.btn_right).getVisibility());
		// Keeps the last OVERLAY_SYSTEM_REGISTER broadcast; if none was sent, the ID check below
		// throws a NullPointerException.
		Intent register = null;
		for (Intent sent : shadowOf((Application) host.context()).getBroadcastIntents()) {
			if ((MONITOR + "OVERLAY_SYSTEM_REGISTER").equals(sent.getAction())) {
				register = sent;
			}
		}
		assertEquals("jp.co.velralio.advop.announce.SC", register.getStringExtra("ID"));

		host.send(error(11, 0));
		assertEquals("a repeated notice opens no second window", 1, host.windows().size());
		// logWriting 1 on the same kind arms a timer with timeout 20000; firing it shows the
		// possible reboot failure, and the next timer, with timeout 360000, shows the reboot
		// failure with SC672-11 and the first number.
		host.send(error(11, 1));
		assertEquals(20 * 1000, expire("waitingDefectingCauseTimer"));
		assertTrue(message().startsWith(text(R.string.announce_sc_possible_fail_reboot1)));
		assertEquals(6 * 60 * 1000, expire("waitingRebootTimer"));
		assertTrue(message(), message().startsWith(text(R.string.announce_sc_fail_reboot1)));
		assertTrue(message(), message().endsWith("\nSC672-11\nRepair phone: 0120-111-222"));

		// Kind 5 leaves the reboot failure text unchanged.
		host.send(error(5, 0));
		assertTrue("kind 5 is ignored", message().endsWith("SC672-11\nRepair phone: 0120-111-222"));

		// The number is read again when offline mode (MODE_DETAIL 1) ends (MODE_DETAIL 0).
		repairNumber("0120-333-444");
		host.send(new Intent(MONITOR + "APPLI_OFFLINE_RESULT").putExtra("MODE_DETAIL", 1));
		host.send(new Intent(MONITOR + "APPLI_OFFLINE_RESULT").putExtra("MODE_DETAIL", 0));
		// On the open dialog, kind 21 with logWriting 1 gives the down state with SC672-21 and the
		// number read again after offline mode ended.
		host.send(error(21, 1));
		assertTrue(message(), message().startsWith(text(R.string.announce_sc_down1)));
		assertTrue(message(), message().endsWith("\nSC672-21\nRepair phone: 0120-333-444"));

		// A force transition removes the window whatever state the dialog is in.
		host.send(new Intent("jp.co.velralio.advop.legacy.ADVOP_OWNER_FORCE_TRANSITION"));
		assertEquals(0, host.windows().size());
	}
}
