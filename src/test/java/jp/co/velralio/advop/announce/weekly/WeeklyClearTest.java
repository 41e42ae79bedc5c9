package jp.co.velralio.advop.announce.weekly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToneGenerator;

import jp.co.velralio.advop.announce.AnnounceService;
import jp.co.velralio.advop.announce.AppHost;
import jp.co.velralio.advop.announce.R;
import jp.co.velralio.advop.announce.weekly.disptrans.DispTransContext;
import jp.co.velralio.advop.announce.weekly.logic.WeeklyClearApplicatoin;
import jp.co.velralio.advop.cats.CatsClient;

/**
 * The weekly clear code lock, driven by the device's broadcasts. The app reads the
 * wall clock, so each event is placed some minutes from now.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeklyClearTest {
	private static final String MON = "jp.co.velralio.advop.monitorservice.";
	private static final String CER_SETTING_SYS = "jp.co.velralio.advop.auth.CER_SETTING_SYS";
	private static final String DISP_REQ = MON + "DID_CHANGE_RESOURCE.WeeklyClearDispReq";
	private static final int SLEEP_OFF = 1, SLEEP_ON = 2, POWER_OFF = 3;
	private static final int DAILY = 1, WEEKLY = 2;

	@Rule
	public TemporaryFolder cats = new TemporaryFolder();
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		System.setProperty(CatsClient.DIR_PROPERTY, cats.getRoot().getPath());
		// These statics outlive a test: a fresh state machine without listeners, and no other window.
		Field instance = DispTransContext.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		WeeklyClearApplicatoin.setForceTrransitionMode(false);
		WeeklyClearApplicatoin.setDispAnotherCtlWindow(false);
		WeeklyClearApplicatoin.setDispUp(false);
		WeeklyClearApplicatoin.setLangWidget(false);
		host = new AppHost();
	}

	@After
	public void tearDown() {
		if (host.service() != null) {
			host.service().onDestroy();
		}
	}

	@Test
	public void settingIsStoredAlarmedAndReadBackOnTheNextStart() throws Exception {
		// Another window holds the screen until the end, so nothing is shown before the restart.
		dispReq(0);
		setting(WEEKLY, new int[] {-120, SLEEP_OFF}, new int[] {180, SLEEP_ON}, new int[] {90, POWER_OFF});
		sysSetting(5);
		assertNull(codeWindow());
		ShadowAlarmManager.ScheduledAlarm alarm = alarm(POWER_OFF, 90);

		alarms().cancel(alarm.operation);
		host.service().onDestroy();
		host = new AppHost();
		dispReq(1);
		alarm(POWER_OFF, 90);
		assertNotNull("the setting and the managed mark were read back", codeWindow());
	}

	@Test
	public void managedMarkStoredBeforeAnySettingIsReadOnTheNextStart() {
		sysSetting(5);
		host.service().onDestroy();
		host = new AppHost();
		setting(WEEKLY, new int[] {-120, SLEEP_OFF}, new int[] {60, SLEEP_ON});
		assertNotNull(codeWindow());
	}

	@Test
	public void settingCommandWithoutItsResourceKeepsTheStoredSetting() {
		dispReq(0);
		sysSetting(1);
		setting(WEEKLY, new int[] {-120, SLEEP_OFF});
		host.context().startService(new Intent("jp.co.velralio.advop.annouence.SET_WEEKLY_TIMER_SETTING")
				.setClass(host.context(), AnnounceService.class));
		host.settle();
		host.service().onDestroy();
		host = new AppHost();
		dispReq(1);
		assertNotNull(codeWindow());
	}

	@Test
	public void settingWithoutCodeIsReplacedByOneWithCode() {
		sysSetting(1);
		setting(null, WEEKLY, new int[] {-120, SLEEP_OFF});
		assertNull(codeWindow());
		setting(WEEKLY, new int[] {-120, SLEEP_OFF});
		assertNotNull(codeWindow());
	}

	@Test
	public void passedSleepOffOnManagedDeviceShowsCodeWindow() throws Exception {
		assertNotNull(showCodeWindow());
		assertTrue(host.shownText().contains("Enter the clear code."));
		assertEquals("[1]", cats("putWeeklyClearCodeDispState"));
		assertEquals("jp.co.velralio.advop.announce.WEEKLY",
				last(MON + "OVERLAY_SYSTEM_REGISTER").getStringExtra("ID"));
		assertTrue(last("jp.co.velralio.advop.auth.LOGIN_SCREEN_ALWAYS_DISP").getBooleanExtra("mode", false));
	}

	@Test
	public void windowStaysClosedForSleepOnUnmanagedOrDispZero() {
		sysSetting(1);
		setting(WEEKLY, new int[] {-120, SLEEP_OFF}, new int[] {-60, SLEEP_ON});
		assertNull(codeWindow());
		dispReq(0);
		setting(WEEKLY, new int[] {-60, SLEEP_OFF});
		assertNull(codeWindow());
		dispReq(1);
		assertNotNull(codeWindow());
		sysSetting(4);
		assertTrue(host.windows().isEmpty());
	}

	@Test
	public void searchRecentEventRules() {
		sysSetting(1);
		// Every event lies ahead, so the last passed one is the latest of them, a week ago.
		setting(WEEKLY, new int[] {60, SLEEP_ON}, new int[] {180, SLEEP_OFF});
		assertNotNull(codeWindow());
		alarm(SLEEP_ON, 60);
		setting(WEEKLY, new int[] {60, SLEEP_OFF}, new int[] {180, SLEEP_ON});
		assertNull(codeWindow());
		// At equal times the larger type wins, even when it comes first.
		setting(WEEKLY, new int[] {-60, POWER_OFF}, new int[] {-60, SLEEP_ON}, new int[] {30, SLEEP_ON},
				new int[] {30, SLEEP_OFF});
		assertNotNull(codeWindow());
		alarm(SLEEP_ON, 30);
		// Daily mode reads only the every-day slots, and a later one today counts as passed yesterday;
		// weekly mode reads only the others.
		setting(DAILY, new int[] {-60, SLEEP_OFF, 0}, new int[] {-30, SLEEP_ON}, new int[] {45, SLEEP_ON, 0});
		assertNotNull(codeWindow());
		// An every-day event whose time has passed today comes next tomorrow.
		setting(DAILY, new int[] {-60, SLEEP_OFF, 0});
		alarm(SLEEP_OFF, 24 * 60 - 60);
		setting(WEEKLY, new int[] {-60, SLEEP_OFF, 0}, new int[] {-30, SLEEP_ON});
		assertNull(codeWindow());
	}

	@Test
	public void codeEntry() throws Exception {
		ViewGroup window = showCodeWindow();
		EditText field = window.findViewById(R.id.text_clear_code);
		View done = window.findViewById(R.id.bt_code_done);
		Thread.sleep(2100);
		host.settle();
		assertTrue(done.isEnabled() && field.isEnabled());

		field.setText("12");
		window.findViewById(R.id.bt_code_clear).performClick();
		assertEquals("", field.getText().toString());

		for (String wrong : new String[] {"1111", "43a1"}) {
			field.setText(wrong);
			done.performClick();
			assertTrue(host.shownText().contains("Clearing the code."));
			host.settle();
			assertEquals(View.INVISIBLE, window.getChildAt(0).getVisibility());
			assertTrue(host.shownText().contains("The code is not correct."));
			List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
			assertEquals(108, tones.get(tones.size() - 1).type());
			window.findViewById(R.id.bt_weekly_clear_failed_ok).performClick();
			assertEquals(View.VISIBLE, window.getChildAt(0).getVisibility());
			assertFalse(host.shownText().contains("The code is not correct."));
			assertEquals("", field.getText().toString());
		}

		field.setText("4321");
		done.performClick();
		host.settle();
		assertTrue(host.windows().isEmpty());
		assertEquals("[]", cats("clearWeeklyClearCode"));

		// A new setting brings the window back, its keys masked for the first 2 s.
		setting(WEEKLY, new int[] {-90, SLEEP_OFF});
		assertFalse(codeWindow().findViewById(R.id.bt_code_done).isEnabled());
	}

	@Test
	public void timeupAlarmJudgesAgainAndForceTransitionCloses() {
		showCodeWindow();
		int registers = broadcasts(MON + "OVERLAY_SYSTEM_REGISTER").size();
		ShadowAlarmManager alarms = shadowOf(alarms());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		advance(600);
		assertEquals(registers + 1, broadcasts(MON + "OVERLAY_SYSTEM_REGISTER").size());

		send(new Intent("jp.co.velralio.advop.legacy.ADVOP_OWNER_FORCE_TRANSITION"));
		assertTrue(host.windows().isEmpty());
		send(new Intent("jp.co.velralio.advop.legacy.ADVOP_CANCEL_OWNER_FORCE_TRANSITION"));
		assertNotNull(codeWindow());
	}

	@Test
	public void homeKeyAsksForUserToolsAndItsAnswerMovesTheStates() throws Exception {
		showCodeWindow();
		final int[] answer = {0};
		host.context().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = new Bundle();
				extras.putInt("result", answer[0]);
				setResultExtras(extras);
			}
		}, new IntentFilter("jp.co.velralio.advop.legacy.USER_TOOL"));
		Intent home = new Intent("jp.co.velralio.advop.legacy.KEY_HOME_INFO").putExtra("event", "down");

		// Refused: the window stays with the invalid tone.
		host.send(home);
		Thread.sleep(1300);
		advance(1000);
		assertEquals(1, broadcasts(MON + "CONTROLLER_STATE_REQUEST").size());
		assertEquals(1, broadcasts("jp.co.velralio.advop.legacy.USER_TOOL").size());
		assertNotNull(codeWindow());
		List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
		assertEquals(108, tones.get(tones.size() - 1).type());

		// Granted: the window closes and the user tools start; the old window goes 1 s after the new one.
		answer[0] = 1;
		host.send(home);
		Thread.sleep(1300);
		advance(1000);
		advance(1000);
		assertTrue(host.windows().isEmpty());
		Intent start = last("jp.co.velralio.advop.legacyappmanager.ACTION_START_ACTIVITY");
		assertEquals("jp.co.velralio.advop.legacy.act.LCDActivity", ((Intent) start.getParcelableExtra(
				"jp.co.velralio.advop.legacyappmanager.START_APP_INTENT")).getComponent().getClassName());

		// The user tools close and the home screen shows: the lock comes back.
		send(new Intent("jp.co.velralio.advop.legacy.DISP_USER_TOOL_INFO").putExtra("disp", "off"));
		send(new Intent("com.android.launcher"));
		assertNotNull(codeWindow());
	}

	@Test
	public void userToolsClosedTwiceLeaveNoStaleCloseTimer() throws Exception {
		showCodeWindow();
		host.context().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle extras = new Bundle();
				extras.putInt("result", 1);
				setResultExtras(extras);
			}
		}, new IntentFilter("jp.co.velralio.advop.legacy.USER_TOOL"));
		host.send(new Intent("jp.co.velralio.advop.legacy.KEY_HOME_INFO").putExtra("event", "down"));
		Thread.sleep(1300);
		advance(1000);
		advance(1000);
		Intent closed = new Intent("jp.co.velralio.advop.legacy.DISP_USER_TOOL_INFO").putExtra("disp", "off");
		send(closed);
		send(closed);
		send(new Intent("com.android.launcher"));
		int registers = broadcasts(MON + "OVERLAY_SYSTEM_REGISTER").size();
		// The first close's 2 s wait must not judge again once the home screen has ended it.
		Thread.sleep(2100);
		host.settle();
		assertEquals(registers, broadcasts(MON + "OVERLAY_SYSTEM_REGISTER").size());
		assertNotNull(codeWindow());
	}

	private void dispReq(int disp) {
		send(new Intent(DISP_REQ).putExtra("RESOURCE_OBJECT", new HashMap<>(Map.of("disp", disp))));
	}

	/** CER_SETTING_SYS; bit 0 of limit_func_sys marks the device managed. */
	private void sysSetting(int limitFuncSys) {
		send(new Intent(CER_SETTING_SYS).putExtra("limit_func_sys", limitFuncSys));
	}

	private ViewGroup showCodeWindow() {
		sysSetting(1);
		setting(WEEKLY, new int[] {-120, SLEEP_OFF}, new int[] {60, SLEEP_ON});
		return codeWindow();
	}

	private void setting(int mode, int[]... events) {
		setting("4321", mode, events);
	}

	/**
	 * Sends a WeeklyClearCodeSetting with the code (none if null) and the events {minutes from now,
	 * type}; an event with a third element goes into the every-day slots, the others into their
	 * weekday's.
	 */
	private void setting(String code, int mode, int[]... events) {
		List<Integer> times = new ArrayList<>(Collections.nCopies(80, 0));
		List<Integer> types = new ArrayList<>(Collections.nCopies(80, 0));
		int[] used = new int[8];
		long now = System.currentTimeMillis();
		for (int[] event : events) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(now + event[0] * 60000L);
			int day = event.length > 2 ? 7 : at.get(Calendar.DAY_OF_WEEK) - 1;
			int slot = day * 10 + used[day]++;
			times.set(slot, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
			types.set(slot, event[1]);
		}
		HashMap<String, Object> map = new HashMap<>(Map.of("code_setting", 1,
				"weekly_mode", mode, "weekly_time", times, "weekly_event", types));
		if (code != null) {
			map.put("power_on_code", code);
		}
		send(new Intent(MON + "DID_CHANGE_RESOURCE.WeeklyClearCodeSetting").putExtra("RESOURCE_OBJECT", map));
	}

	/** Sends a broadcast and lets the 500 ms wait before showing pass. */
	private void send(Intent intent) {
		host.send(intent);
		host.settle();
		advance(600);
	}

	private void advance(long millis) {
		host.advance(millis);
		host.settle();
	}

	private ViewGroup codeWindow() {
		for (View window : host.windows()) {
			if (window.findViewById(R.id.text_clear_code) != null) {
				return (ViewGroup) window;
			}
		}
		return null;
	}

	private AlarmManager alarms() {
		return (AlarmManager) host.context().getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * The one alarm set: the event type, due that many minutes from now (an off event 50 s sooner),
	 * to within the minute that the setting was made in and the time the test has run since.
	 */
	private ShadowAlarmManager.ScheduledAlarm alarm(int type, int minutes) {
		List<ShadowAlarmManager.ScheduledAlarm> set = shadowOf(alarms()).getScheduledAlarms();
		assertEquals(1, set.size());
		ShadowAlarmManager.ScheduledAlarm alarm = set.get(0);
		assertEquals(type, shadowOf(alarm.operation).getSavedIntent().getIntExtra("KEY_EVENT", 0));
		long due = System.currentTimeMillis() + minutes * 60000L - (type == SLEEP_ON ? 0 : 50000);
		assertTrue("due " + (alarm.triggerAtTime - due) + " ms off", Math.abs(alarm.triggerAtTime - due) < 120000);
		return alarm;
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent intent : shadowOf((Application) host.context()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	private Intent last(String action) {
		List<Intent> found = broadcasts(action);
		return found.get(found.size() - 1);
	}

	private String cats(String call) throws Exception {
		File file = new File(cats.getRoot(), call + ".json");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
	}
}
