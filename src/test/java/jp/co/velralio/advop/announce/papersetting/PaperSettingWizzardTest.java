/*
 * Drives the paper setting wizard end to end with PaperSettingScreenInfo and monitor broadcasts, a
 * temporary CATS folder of JSON files, and a shadowed context that answers GET_STRING with the
 * prefix and the id, so a converted type 21 reads L21. setUp clears the singletons and writes the
 * CATS files every test starts from, and tearDown removes the wizard. The helpers send, click and
 * await settle and advance the host so that posted work runs, and the CATS calls are read back
 * from files named after each call. The last three tests call FeedExitPaperDefinition and
 * RequestToCats directly.
 */
package jp.co.velralio.advop.announce.papersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import jp.co.velralio.advop.announce.AppHost;
import jp.co.velralio.advop.announce.R;
import jp.co.velralio.advop.announce.StringIdConverter;
import jp.co.velralio.advop.announce.papersetting.state.StateManagement;
import jp.co.velralio.advop.cats.CatsClient;

/** The paper setting wizard driven by the device's broadcasts and the CATS files. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaperSettingWizzardTest.StringService.class)
public class PaperSettingWizzardTest {
	/**
	 * Common prefix of the legacy and monitorservice actions.
	 */
	private static final String ACTION = "jp.co.velralio.advop.";

	@Rule
	public TemporaryFolder cats = new TemporaryFolder();

	private final AppHost host = new AppHost();
	/** The device's string service answers each id with this prefix and the id. */
	private static String prefix;

	/**
	 * The device's string service: it answers GET_STRING in the result extras. A receiver cannot
	 * stand in here, as Robolectric mixes up ordered broadcasts queued to one receiver at once.
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class StringService extends ShadowContextImpl {
		/**
		 * Writes the reply into the caller's extras before passing the broadcast on, so the result
		 * receiver finds it as if a receiver had set it; other actions pass through unchanged, and
		 * GET_STRING expects non-null extras.
		 */
		@Implementation
		@Override
		protected void sendOrderedBroadcast(Intent intent, String permission, BroadcastReceiver resultReceiver,
				Handler scheduler, int code, String data, Bundle extras) {
			if ((ACTION + "legacy.GET_STRING").equals(intent.getAction())) {
				// With prefix L and string_id 31 the reply is L31; a missing id gives L-1.
				extras.putByteArray("result", (prefix + intent.getIntExtra("string_id", -1)).getBytes(StandardCharsets.US_ASCII));
				extras.putInt("code_id", 2);
			}
			super.sendOrderedBroadcast(intent, permission, resultReceiver, scheduler, code, data, extras);
		}
	}

	@Before
	public void setUp() throws Exception {
		// The singletons outlive a test in Robolectric's shared class loader; each test starts anew.
		for (Class<?> type : new Class<?>[] {PaperSettingWizzard.class, StateManagement.class,
				RequestToCats.class, StringIdConverter.class}) {
			// StringIdConverter keeps its singleton in mInstance, the other three in instance.
			Field field = type.getDeclaredField(type == StringIdConverter.class ? "mInstance" : "instance");
			field.setAccessible(true);
			// Static fields, so the receiver passed to set is null.
			field.set(null, null);
		}
		System.setProperty(CatsClient.DIR_PROPERTY, cats.getRoot().getPath());
		write("Sysconfig", "{\"machine_destination\":1}");
		write("FeedExitPaperInfo", feedExitPaperInfo());
		write("PaperSettingResultAns", "{\"result_ans\":0}");
		write("AppliOfflinePaperExecute", "{\"result\":0}");
		// Texts convert to L plus the id until a test changes the prefix.
		prefix = "L";
	}

	@After
	public void tearDown() {
		// Runs even after a failed test, on the wizard instance created after setUp cleared the
		// old one.
		PaperSettingWizzard.getInstance(host.context()).removePaperSettingWizzard();
	}

	@Test
	public void rollPaperWalksScratchRodCutToConfirmationAndYesSendsCutFlagOnly() {
		// Manual 0, head 0, auth 1 gives the roll paper path, which starts with the raised head
		// warning.
		open(0, 0, 1);
		assertTrue(message().startsWith("The print head is raised. Prints on this paper"));
		click("OK");
		assertTrue(message().startsWith("Check the direction in which the paper roll"));
		click("Confirm");
		assertTrue(message().startsWith("The leading edge of the roll paper can be cut"));
		click("Continue");
		assertTrue(message().startsWith("Paper has been set. Is the paper"));
		assertEquals("Type: L21", text(R.id.main_paper_type));
		assertEquals("Thickness: L31", text(R.id.main_paper_thickness));
		click("Yes");
		// The result goes to CATS in the background, so await polls the file it writes.
		await("result", () -> called("putPaperSettingResult").equals("[12,1,0,0,0,0]"));
	}

	@Test
	public void noOpensSettingScreenOfTheTrayAndOkSendsChoiceThenClosesOnline() throws Exception {
		// With head 1 there is no head warning; Confirm, Cancel and No lead to the offline
		// request.
		open(0, 1, 1);
		click("Confirm");
		click("Cancel");
		click("No");
		await("offline request", () -> called("doApliofflinePaper").equals("[\"paper_offline\",\"false\",\"0\"]"));
		// MODE_DETAIL 6 opens the setting screen, where 0 in the next test gives the remove dialog
		// instead.
		offlineResult(6);
		assertEquals("L12", text(R.id.paper_setting_title));
		List<TextView> types = buttons(R.id.ll_paper_type);
		List<TextView> thicks = buttons(R.id.ll_paper_thickness);
		// The zero ids in tray 12's NA lists are dropped, leaving two types and three thicknesses.
		assertEquals(Arrays.asList("L21", "L22"), texts(types));
		// Each thickness shows its name and the exp bounds of its spec with a no-break space
		// before g/m2, for example 52-82 for 31 rather than the dom bounds 50-80.
		assertEquals(Arrays.asList("L31\n52-82\u00a0g/m2", "L32\n83-121\u00a0g/m2", "L33\n122-201\u00a0g/m2"),
				texts(thicks));
		assertEquals(Arrays.asList("On", "Off"), texts(buttons(R.id.ll_paper_auto_select)));
		// Type 21's combination allows 31 and 32 only, so 33 is disabled.
		assertEquals(Arrays.asList(true, true, false), enabled(thicks));

		// Type 22 takes only thickness 33: the selection moves to its default and the others go off.
		click("L22");
		assertEquals(Arrays.asList(false, false, true), enabled(thicks));
		click("Off");
		newest().findViewById(R.id.bt_ok).performClick();
		// Choosing type 22 moved the thickness to 33, the exp default of its combination, not the
		// dom default 31.
		await("result", () -> called("putPaperSettingResult").equals("[12,0,1,22,33,0]"));
		// The window stays open after the result has been sent.
		assertFalse(host.windows().isEmpty());

		// Waits in real time; the close and the online request are checked only after this wait.
		Thread.sleep(5000);
		await("wizard closed", () -> host.windows().isEmpty());
		await("online", () -> called("doApliofflinePaper").startsWith("[\"online\""));

		// A later screen names a tray that CATS does not describe: the remove-paper dialog, as at a fresh start.
		open(1, 1, 1, 99L);
		click("No");
		offlineResult(6);
		assertTrue(message().startsWith("The paper settings cannot be changed now. Remove the paper"));
	}

	@Test
	public void removePaperDialogWhenTheSettingScreenCannotBeShown() throws Exception {
		// CATS gives no feed and exit paper information.
		new File(cats.getRoot(), "FeedExitPaperInfo.json").delete();
		open(1, 1, 1);
		click("No");
		offlineResult(6);
		assertTrue(message().startsWith("The paper settings cannot be changed now. Remove the paper"));
		assertEquals("Type: L21", text(R.id.main_paper_type));
		await("online", () -> called("doApliofflinePaper").startsWith("[\"online\""));
		write("FeedExitPaperInfo", feedExitPaperInfo());

		// Not authenticated: no offline request, the roll paper removal at once.
		close();
		open(0, 1, 0);
		click("Confirm");
		click("Continue");
		click("No");
		assertTrue(message().startsWith("The paper settings cannot be changed now. Remove the roll paper"));
		// The roll image is visible for the manual 0 removal.
		assertEquals(View.VISIBLE, newest().findViewById(R.id.image_role).getVisibility());
		// Gives any offline request time to be written before checking that none was.
		Thread.sleep(100);
		assertFalse(called("doApliofflinePaper").contains("paper_offline"));

		// The device reports online (MODE_DETAIL 0) instead of paper offline.
		close();
		open(1, 1, 1);
		click("No");
		offlineResult(0);
		assertTrue(message().startsWith("The paper settings cannot be changed now. Remove the paper"));

		// CATS refuses the offline request: RequestToCats sends ACTION_OFFLINE_FAIL itself.
		close();
		write("AppliOfflinePaperExecute", "{\"result\":-1}");
		open(1, 1, 1);
		click("No");
		// Polled, because the failure comes from RequestToCats rather than from a broadcast sent
		// by the test.
		await("remove dialog", () -> message().startsWith("The paper settings cannot be changed now."));
	}

	@Test
	public void forceTransitionRebootLocaleAndScreenDispOff() {
		open(1, 1, 1);
		// A force transition hides the wizard, and cancelling it brings back the screen that was
		// open.
		send(new Intent(ACTION + "legacy.ADVOP_OWNER_FORCE_TRANSITION"));
		assertTrue(host.windows().isEmpty());
		send(new Intent(ACTION + "legacy.ADVOP_CANCEL_OWNER_FORCE_TRANSITION"));
		assertTrue(message().startsWith("Paper has been set."));

		send(new Intent(ACTION + "legacy.ADVOP_OWNER_FORCE_TRANSITION"));
		assertTrue(host.windows().isEmpty());
		// Reboot ready shows the wizard again with the same texts.
		send(new Intent(ACTION + "monitorservice.NOTIFY_CONTROLLER_REBOOT_INFO").putExtra("ready", true));
		assertEquals("Type: L21", text(R.id.main_paper_type));

		// A locale change converts the texts again, now with M, in the same single window.
		prefix = "M";
		send(new Intent(Intent.ACTION_LOCALE_CHANGED));
		assertEquals("Type: M21", text(R.id.main_paper_type));
		assertEquals(1, host.windows().size());

		close();
		assertTrue(host.windows().isEmpty());
	}

	@Test
	public void deleteEmptyValueDropsOnlyTheZeroIdsOfACopy() {
		// Zero ids are mixed into the locale lists: the copy keeps 21, 22 and 31, empties the
		// combination's all-zero list and keeps the one spec, while the original list still has
		// five ids.
		FeedExitPaperDefinition.LocaleTrayInfo locale = new FeedExitPaperDefinition.LocaleTrayInfo();
		locale.trayTypeList = new ArrayList<>(Arrays.asList(0L, 21L, 0L, 0L, 22L));
		locale.trayThickList = new ArrayList<>(Arrays.asList(31L, 0L));
		FeedExitPaperDefinition.TypeThickCombination combination = new FeedExitPaperDefinition.TypeThickCombination();
		combination.trayThickList = new ArrayList<>(Arrays.asList(0L, 0L));
		locale.typeThickCombinationList = Arrays.asList(combination);
		FeedExitPaperDefinition.TrayInfo tray = new FeedExitPaperDefinition.TrayInfo();
		tray.localeTrayInfoList = Arrays.asList(locale);
		FeedExitPaperDefinition.ThickSpecInfo spec = new FeedExitPaperDefinition.ThickSpecInfo();
		FeedExitPaperDefinition definition = new FeedExitPaperDefinition();
		definition.trayInfoList = Arrays.asList(tray);
		definition.thickSpecInfoList = Arrays.asList(spec);

		FeedExitPaperDefinition copy = definition.deleteEmptyValue();
		FeedExitPaperDefinition.LocaleTrayInfo result = copy.trayInfoList.get(0).localeTrayInfoList.get(0);
		assertEquals(Arrays.asList(21L, 22L), result.trayTypeList);
		assertEquals(Arrays.asList(31L), result.trayThickList);
		assertEquals(0, result.typeThickCombinationList.get(0).trayThickList.size());
		assertEquals(1, copy.thickSpecInfoList.size());
		assertEquals(5, locale.trayTypeList.size());
	}

	@Test
	public void requestToCatsKeepsWhatItReadOnceAndRetriesWhatItCouldNot() throws Exception {
		// Once read, Sysconfig is kept: the rewritten destination 2 is not seen.
		RequestToCats request = RequestToCats.getInstance(host.context());
		assertEquals(1, request.getSysconfig(2000).getMachine_destination());
		write("Sysconfig", "{\"machine_destination\":2}");
		assertEquals(1, request.getSysconfig(2000).getMachine_destination());

		new File(cats.getRoot(), "FeedExitPaperInfo.json").delete();
		// A missing file gives null after waiting 100; once read, the definition is kept even
		// after the file is deleted and with a wait of 0.
		assertNull(request.getFeedExitPaperInfo(100));
		write("FeedExitPaperInfo", feedExitPaperInfo());
		assertEquals(12L, request.getFeedExitPaperInfo(2000).trayInfoList.get(1).trayLangID);
		new File(cats.getRoot(), "FeedExitPaperInfo.json").delete();
		assertFalse(request.getFeedExitPaperInfo(0).trayInfoList.isEmpty());
	}

	@Test
	public void feedExitPaperInfoIsHandedOutOnlyOnceItsStringsAreAskedFor() {
		RequestToCats request = RequestToCats.getInstance(host.context());
		// Another thread is converting a string, so the worker cannot ask for the definition's strings yet.
		synchronized (StringIdConverter.getInstance()) {
			// While the test holds the converter's monitor, the call returns null within 2000;
			// once the monitor is released, the same call succeeds.
			assertNull(request.getFeedExitPaperInfo(2000));
		}
		assertEquals(12L, request.getFeedExitPaperInfo(2000).trayInfoList.get(1).trayLangID);
	}

	/**
	 * Uses tray 12, the only tray with its own NA lists.
	 */
	private void open(int manual, int headNormal, int auth) {
		open(manual, headNormal, auth, 12L);
	}

	/** Sends PaperSettingScreenInfo with screen_disp 1 for the tray, type 21, thickness 31, auto on. */
	private void open(int manual, int headNormal, int auth, long tray) {
		HashMap<String, Object> info = new HashMap<>();
		info.put("screen_disp", 1);
		info.put("manual_feed_tray", manual);
		info.put("ink_head_height", headNormal);
		info.put("auth_check", auth);
		info.put("set_tray_lang_id", tray);
		info.put("paper_type_lang_id", 21L);
		info.put("paper_thick_lang_id", 31L);
		info.put("auto_paper_selection", 1);
		send(new Intent(ParamDefinition.DID_CHANGE_RESOURCE_PAPER_SETTING_SCREEN_INFO).putExtra("RESOURCE_OBJECT", info));
	}

	private void close() {
		HashMap<String, Object> info = new HashMap<>();
		info.put("screen_disp", 0);
		send(new Intent(ParamDefinition.DID_CHANGE_RESOURCE_PAPER_SETTING_SCREEN_INFO).putExtra("RESOURCE_OBJECT", info));
	}

	private void offlineResult(int modeDetail) {
		send(new Intent(ACTION + "monitorservice.APPLI_OFFLINE_RESULT").putExtra("MODE_DETAIL", modeDetail));
	}

	/**
	 * Every broadcast is followed by an advance of 300, so each step sees the work it started.
	 */
	private void send(Intent intent) {
		host.send(intent);
		host.advance(300);
	}

	private View newest() {
		List<View> windows = host.windows();
		// Null with no window open, which message turns into an empty string so await can keep
		// polling.
		return windows.isEmpty() ? null : windows.get(windows.size() - 1);
	}

	private String text(int id) {
		return ((TextView) newest().findViewById(id)).getText().toString();
	}

	private String message() {
		return newest() == null ? "" : text(R.id.main_message);
	}

	/** Clicks the visible button of the newest window whose text starts with the label. */
	private void click(String label) {
		// Searches the whole newest window and clicks the first match in tree order; the match
		// must be shown, start with the label and be clickable.
		List<TextView> all = buttons(0);
		for (TextView view : all) {
			if (view.isShown() && view.getText().toString().startsWith(label) && view.isClickable()) {
				view.performClick();
				host.settle();
				host.advance(300);
				return;
			}
		}
		fail("no button " + label + " in " + texts(all));
	}

	/** The text views under the view with the id in the newest window (0: the whole window). */
	private List<TextView> buttons(int id) {
		List<TextView> found = new ArrayList<>();
		// Id 0 means the newest window itself; with no window open this throws.
		collect(id == 0 ? newest() : newest().findViewById(id), found);
		return found;
	}

	/**
	 * Depth first; each TextView, buttons included, counts as a leaf.
	 */
	private static void collect(View view, List<TextView> found) {
		if (view instanceof TextView) {
			found.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** The texts as the views draw them, after any transformation. */
	private static List<String> texts(List<TextView> views) {
		List<String> texts = new ArrayList<>();
		for (TextView view : views) {
			// Measuring with 0, which is an unspecified spec, builds the layout so that getLayout
			// is not null and the transformed text can be read.
			view.measure(0, 0);
			texts.add(view.getLayout().getText().toString());
		}
		return texts;
	}

	private static List<Boolean> enabled(List<TextView> views) {
		List<Boolean> enabled = new ArrayList<>();
		for (TextView view : views) {
			enabled.add(view.isEnabled());
		}
		return enabled;
	}

	private void await(String what, BooleanSupplier condition) {
		// At most 60 settle rounds with no sleep; then the test fails, naming what did not happen.
		for (int i = 0; i < 60; i++) {
			host.settle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("no " + what);
	}

	/** The arguments of the last CATS call of that name, as the stand-in wrote them. */
	private String called(String method) {
		// A file not yet written reads as an empty string, so equals and startsWith are false and
		// await retries.
		try {
			return new String(Files.readAllBytes(new File(cats.getRoot(), method + ".json").toPath()),
					StandardCharsets.UTF_8);
		} catch (java.io.IOException e) {
			return "";
		}
	}

	private void write(String name, String json) throws java.io.IOException {
		Files.write(new File(cats.getRoot(), name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Tray 12 has its own types and thicknesses (with zero ids) for locale NA; every other tray and
	 * locale has only type 29 and thickness 39.
	 */
	private static String feedExitPaperInfo() {
		// Type 29 with thickness 39, both defaults 39, for every tray and locale except tray 12 in
		// NA.
		String other = locale("29", "39", combination(29, "39", 39, 39));
		// NA of tray 12 has types 21, 0, 22 and thicknesses 31, 0, 32, 33; type 21 allows 31 and
		// 32 with defaults 31 and 32, and type 22 allows 33 and 0 with defaults 31 and 33.
		String na = locale("21,0,22", "31,0,32,33",
				combination(21, "31,32", 31, 32) + "," + combination(22, "33,0", 31, 33));
		// Trays 1 to 3 carry ids 11 to 13, and only the second takes the NA lists; specs 1 to 4
		// are followed by an all-zero spec 5. Each entry ends in a comma, so the last one has it
		// stripped.
		return "{" + tray(1, 11, other, other) + tray(2, 12, other, na) + tray(3, 13, other, other)
				+ spec(1, 31, 50, 80, 52, 82) + spec(2, 32, 81, 120, 83, 121) + spec(3, 33, 121, 200, 122, 201)
				+ spec(4, 39, 1, 2, 3, 4) + spec(5, 0, 0, 0, 0, 0).replaceAll(",$", "") + "}";
	}

	private static String tray(int n, long id, String other, String na) {
		return "\"tray_info_" + n + "\":{\"tray_lang_id\":" + id + ",\"locale_dom\":" + other + ",\"locale_na\":"
				+ na + ",\"locale_eu\":" + other + ",\"locale_as\":" + other + "},";
	}

	private static String locale(String types, String thicks, String combinations) {
		return "{\"tray_type\":" + ids(types) + ",\"tray_thick\":" + ids(thicks)
				+ ",\"type_thick_combination\":{\"type_thick_combination_detail\":{\"array\":[" + combinations + "]}}}";
	}

	private static String combination(long type, String thicks, long dom, long exp) {
		return "{\"tray_type_lang_id\":" + type + ",\"tray_thick\":" + ids(thicks)
				+ ",\"default_tray_thick_lang_id_dom\":" + dom + ",\"default_tray_thick_lang_id_exp\":" + exp + "}";
	}

	private static String ids(String ids) {
		// For example, "21,0,22" becomes {"array":[{"lang_id":21},{"lang_id":0},{"lang_id":22}]}.
		return "{\"array\":[{\"lang_id\":" + ids.replace(",", "},{\"lang_id\":") + "}]}";
	}

	private static String spec(int n, long id, long domMin, long domMax, long expMin, long expMax) {
		return "\"thick_spec_info_" + n + "\":{\"tray_thick_lang_id\":" + id + ",\"domMin\":" + domMin + ",\"domMax\":"
				+ domMax + ",\"expMin\":" + expMin + ",\"expMax\":" + expMax + "},";
	}
}
