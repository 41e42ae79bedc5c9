/*
 * Drives the eco information window under Robolectric, using the broadcasts the device sends. Each
 * test writes Sysconfig.json (destination and colour model) into a temporary folder, named to
 * CatsClient through its directory property. It sends EcoInfo resources as the monitor service's
 * DID_CHANGE_RESOURCE broadcast through AppHost. It then reads the added window's texts and
 * background drawables, the app's OVERLAY_REGISTER and OVERLAY_UNREGISTER broadcasts, and the CATS
 * call files written into the folder. setUp clears EcoInfoScreen's statics and the
 * WeeklyClearApplicatoin flags because they survive between tests in one JVM. Work done on the
 * app's own threads is waited for with await, which keeps settling the host until a condition
 * holds.
 */
package jp.co.velralio.advop.announce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToneGenerator;

import jp.co.velralio.advop.announce.weekly.logic.WeeklyClearApplicatoin;
import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.cats.resources.EcoInfo;
import jp.co.velralio.advop.stubs.DeviceWebApi;

/** The eco information window, driven by the device's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class EcoInfoScreenTest {
	/**
	 * Prefix of the monitor service's actions; overlayCalls strips it so each call reads as
	 * "OVERLAY_REGISTER ..." or "OVERLAY_UNREGISTER ...".
	 */
	private static final String MONITOR = "jp.co.velralio.advop.monitorservice.";
	private static final String GET_STRING = "jp.co.velralio.advop.legacy.GET_STRING";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * New for each setUp; sysconfig writes Sysconfig.json here and catsCall reads and deletes the
	 * "<method>.json" files the app's CATS calls leave here.
	 */
	private File cats;
	private AppHost host;
	/**
	 * Set only by the admin-message test; tearDown stops it and clears the host and port
	 * properties so no later test points the app at a stopped server.
	 */
	private DeviceWebApi webApi;

	/** Robolectric keeps the app's statics between tests: the singleton starts afresh in each. */
	@Before
	public void setUp() throws Exception {
		// Cleared before a new AppHost is built, so no window, status or window type from an
		// earlier test carries over into this one.
		resetScreen();
		WeeklyClearApplicatoin.setForceTrransitionMode(false);
		WeeklyClearApplicatoin.setSuppressingDisplay(false);
		cats = tmp.newFolder();
		// Points CatsClient at this test's folder, so each test's Sysconfig.json and call files
		// are kept apart from every other test's.
		System.setProperty(CatsClient.DIR_PROPERTY, cats.getPath());
		host = new AppHost();
	}

	@After
	public void tearDown() {
		if (webApi != null) {
			webApi.stop();
			System.clearProperty("announce.webapi.host");
			System.clearProperty("announce.webapi.port");
		}
	}

	@Test
	public void ecoInfoShowsTheWindowByTypeWithValuesInTheDestinationsOrder() throws Exception {
		// Destination 1 with colour model 1: dates read month/day/year and the colour row, flower
		// and graph are shown.
		sysconfig(1, 1);
		send(eco(1, period(1234, 45, 60, 20, 45, 2024, 3, 7, 2024, 4, 6), period(9, 5, 0, 0, 0, 2023, 12, 25, 2024, 1, 5)));
		// The window's first request registers the overlay under the eco ID at display level 30.
		assertEquals("OVERLAY_REGISTER ECO 30", overlayCalls().get(0));
		// At this point the trees and colour graph still hold their animation drawables; three
		// more seconds (below) leave them on their final frames.
		host.advance(2100);
		assertEquals(1, host.windows().size());
		String shown = host.shownText();
		assertTrue(shown, shown.contains("03/07/2024～04/06/2024\n"));
		assertTrue(shown, shown.contains("Paper reduction\n45%\nColor use\n45%\n"));
		// A 45% paper reduction selects grass band 03 and three of five trees; the current page
		// shows no flower.
		assertEquals(R.drawable.sys_icon_ecograss_03, image(R.id.field_ecoglass));
		assertEquals(0, image(R.id.field_ecoflower));
		assertEquals(R.drawable.anim_color_use3, image(R.id.item_eco_colorgraph));
		assertEquals(List.of(R.drawable.anim_tree1, R.drawable.anim_tree1, R.drawable.anim_tree1, 0, 0),
				images(R.id.item_ecotree01, R.id.item_ecotree02, R.id.item_ecotree03, R.id.item_ecotree04, R.id.item_ecotree05));
		host.advance(3000);
		assertEquals(R.drawable.sys_icon_tree_a_0012, image(R.id.item_ecotree01));
		assertEquals(R.drawable.sys_icon_ecocolourutilization_03_0012, image(R.id.item_eco_colorgraph));

		// Type 2 keeps the same single window but replaces its content with the waiting message
		// alone.
		send(eco(2, null, null));
		assertEquals(1, host.windows().size());
		assertEquals("Counting the eco information. Please wait.\n", host.shownText());

		// Type 0 removes the window and unregisters the overlay at the same level 30.
		send(eco(0, null, null));
		assertTrue(host.windows().isEmpty());
		assertEquals("OVERLAY_UNREGISTER ECO 30", overlayCalls().get(overlayCalls().size() - 1));
	}

	@Test
	public void buttonsSwapPagesToggleDetailsAndCloseRemovesTheWindowFiveSecondsLater() throws Exception {
		// Destination 0 with colour model 1: the current page's colour row is labelled "Full color
		// use" instead of "Color use".
		sysconfig(0, 1);
		send(eco(1, period(1234, 45, 60, 20, 45, 2024, 3, 7, 2024, 4, 6), period(777, 5, 0, 0, 0, 2023, 12, 25, 2024, 1, 5)));
		host.advance(2100);
		assertTrue(host.shownText().contains("Full color use\n45%\n"));

		// Opens the detail panel: duplex 60% lights four of five leaves and combine 20% lights
		// two, at one more leaf per 20 points starting from one leaf below 20.
		click(R.id.bt_show_paper_reduction);
		assertEquals("1234", text(R.id.value_totalpage));
		assertEquals("60%", text(R.id.value_duplex_use));
		assertEquals("20%", text(R.id.value_combine_use));
		assertEquals(leaves(4), images(R.id.item_duplex_use01, R.id.item_duplex_use02, R.id.item_duplex_use03, R.id.item_duplex_use04, R.id.item_duplex_use05));
		assertEquals(leaves(2), images(R.id.item_combine_use01, R.id.item_combine_use02, R.id.item_combine_use03, R.id.item_combine_use04, R.id.item_combine_use05));
		// Closing removes the panel's views; pressing the show button twice opens then closes it,
		// so the panel ends closed.
		click(R.id.bt_close_paper_reduction_detail);
		assertNull(find(R.id.value_totalpage));
		click(R.id.bt_show_paper_reduction);
		click(R.id.bt_show_paper_reduction);
		assertNull(find(R.id.value_totalpage));

		// The page swap takes its 1 s animation; afterwards the previous-data button is gone and
		// the previous period shows year/month/day, the order for destination 0.
		click(R.id.bt_show_predata);
		host.advance(1000);
		assertNull(find(R.id.bt_show_predata));
		assertTrue(host.shownText().contains("2023/12/25～2024/01/05\n"));
		// The previous page has its own detail panel under its own ids; 777 is the previous
		// period's total.
		click(R.id.bt_show_paper_reduction_pre);
		assertEquals("777", text(R.id.value_totalpage_pre));
		click(R.id.bt_close_paper_reduction_detail_pre);
		assertNull(find(R.id.value_totalpage_pre));
		// Swapping back restores the current page and its previous-data button.
		click(R.id.bt_show_nowdata);
		host.advance(1000);
		assertNull(find(R.id.bt_show_nowdata));
		assertNotNull(find(R.id.bt_show_predata));

		// A redraw (here a locale change) stops the close timer.
		int tones = ShadowToneGenerator.getPlayedTones().size();
		click(R.id.bt_close_now);
		// The close press plays the confirm tone and reports [0,0] to
		// setInformationScreenDisplayReq before the window goes.
		assertEquals(SoundGenerator.INPUT_CONFIRM, ShadowToneGenerator.getPlayedTones().get(tones).type());
		assertEquals("[0,0]", catsCall("setInformationScreenDisplayReq"));
		// The locale change redraws the window; sleeping past the 5 s close delay proves the
		// redraw cancelled the pending removal.
		host.send(new Intent(Intent.ACTION_LOCALE_CHANGED));
		Thread.sleep(5500);
		host.settle();
		assertEquals(1, host.windows().size());

		// With no redraw this time, the delayed close removes the window and unregisters it; await
		// polls because the timer runs on its own thread.
		click(R.id.bt_close_now);
		await(() -> host.windows().isEmpty()
				&& overlayCalls().get(overlayCalls().size() - 1).equals("OVERLAY_UNREGISTER ECO 30"));
	}

	@Test
	@Config(application = DeviceOrderedBroadcasts.class)
	public void adminMessagesFromGetStringFromBytesAndAfterALocaleChangeFromTheWebApi() throws Exception {
		// Destination 0 and colour model 0; the three admin message lines are read from the
		// window.
		sysconfig(0, 0);
		// Fixed messages are string ids, answered through GET_STRING as windows-1252 bytes with
		// code 2.
		answerGetString(Map.of(101, "Save paper", 103, "Print duplex"));
		EcoInfo fixed = eco(1, period(1, 1, 1, 1, 1, 2024, 1, 1, 2024, 1, 31), period(1, 1, 1, 1, 1, 2023, 1, 1, 2023, 1, 31));
		fixed.admin_message.fixedmessage1 = 101;
		fixed.admin_message.fixedmessage3 = 103;
		send(fixed);
		// fixedmessage2 is left at its default, which gives an empty middle line.
		assertEquals(List.of("Save paper", "", "Print duplex"), adminLines());

		// Type 0 closes the window so that the free-message resource builds a fresh one.
		send(eco(0, null, null));
		EcoInfo free = eco(1, fixed.eco_info_now, fixed.eco_info_pre);
		// admin_setting 1 selects the free messages, each a byte list with its own char code; code
		// 99 is not supported and shows the fixed fallback text.
		free.admin_message.admin_setting = 1;
		free.admin_message.char_code1 = 1;
		free.admin_message.free_message1 = bytes("節電中", "Shift_JIS");
		free.admin_message.char_code2 = 2;
		free.admin_message.free_message2 = bytes("Café", "windows-1252");
		free.admin_message.char_code3 = 99;
		free.admin_message.free_message3 = bytes("x", "US-ASCII");
		send(free);
		assertEquals(List.of("節電中", "Café", "対応文字コード無し"), adminLines());

		// Port 0 lets the web API take a free port, read back through getPort; the two properties
		// tell the app where to reach it.
		File web = tmp.newFolder("web");
		webApi = new DeviceWebApi(web, 0);
		System.setProperty("announce.webapi.host", "127.0.0.1");
		System.setProperty("announce.webapi.port", Integer.toString(webApi.getPort()));
		// With a free_text_message ecoMessage.json present, a locale change makes the app fetch
		// the three texts, which replace the resource's lines.
		Files.writeString(new File(web, "ecoMessage.json").toPath(), "{\"ecoMessageType\":\"free_text_message\","
				+ "\"ecoMessageText\":{\"text1\":\"Web one\",\"text2\":\"Web two\",\"text3\":\"Web three\"}}");
		host.send(new Intent(Intent.ACTION_LOCALE_CHANGED));
		await(() -> adminLines().equals(List.of("Web one", "Web two", "Web three")));

		new File(web, "ecoMessage.json").delete();
		host.send(new Intent(Intent.ACTION_LOCALE_CHANGED));
		// The fetch runs off the main looper, so the test waits for the property_not_found log;
		// afterwards the lines fall back to the resource's own free messages.
		await(() -> logged("property_not_found : No property named 'ecoMessage'."));
		host.settle();
		assertEquals(List.of("節電中", "Café", "対応文字コード無し"), adminLines());
	}

	@Test
	public void overlayAndDeviceControlBroadcasts() throws Exception {
		sysconfig(0, 1);
		send(eco(1, period(1, 1, 1, 1, 1, 2024, 1, 1, 2024, 1, 31), period(1, 1, 1, 1, 1, 2023, 1, 1, 2023, 1, 31)));
		assertEquals(1, host.windows().size());

		// OVERLAY_DELETE for the eco ID removes the window, and OVERLAY_SHOW brings it back
		// without a new resource.
		host.send(overlay("OVERLAY_DELETE"));
		assertTrue(host.windows().isEmpty());
		host.send(overlay("OVERLAY_SHOW"));
		assertEquals(1, host.windows().size());

		// The force-transition broadcast removes and unregisters the window; its cancel shows the
		// window again.
		host.send(new Intent("jp.co.velralio.advop.legacy.ADVOP_OWNER_FORCE_TRANSITION"));
		assertTrue(host.windows().isEmpty());
		assertEquals("OVERLAY_UNREGISTER ECO 30", overlayCalls().get(overlayCalls().size() - 1));
		host.send(new Intent("jp.co.velralio.advop.legacy.ADVOP_CANCEL_OWNER_FORCE_TRANSITION"));
		assertEquals(1, host.windows().size());

		// A successful logout reports [0,0], a priority app start with reason 1 and type 1 reports
		// [1,1], and DISP_ANNOUNCE_APP with show false for eco reports [0,0] but leaves the window
		// up.
		host.send(new Intent("jp.co.velralio.advop.auth.LOGOUT_RESULT").putExtra("result", true));
		assertEquals("[0,0]", catsCall("setInformationScreenDisplayReq"));
		host.send(new Intent("com.android.launcher.action.PRIORITY_APP_START").putExtra("START_REASON", 1).putExtra("START_TYPE", 1));
		assertEquals("[1,1]", catsCall("setInformationScreenDisplayReq"));
		host.send(new Intent("jp.co.velralio.advop.announce.DISP_ANNOUNCE_APP").putExtra("show", false).putExtra("kind", "eco"));
		assertEquals("[0,0]", catsCall("setInformationScreenDisplayReq"));
		assertEquals(1, host.windows().size());

		// Offline mode detail 3 keeps the window; detail 4 removes it and unregisters the overlay.
		host.send(new Intent(MONITOR + "APPLI_OFFLINE_RESULT").putExtra("MODE_DETAIL", 3));
		assertEquals(1, host.windows().size());
		host.send(new Intent(MONITOR + "APPLI_OFFLINE_RESULT").putExtra("MODE_DETAIL", 4));
		assertTrue(host.windows().isEmpty());
		assertEquals("OVERLAY_UNREGISTER ECO 30", overlayCalls().get(overlayCalls().size() - 1));

		// A new type 1 resource shows the window again, so SUPPRESS_ASK can be seen removing it.
		send(eco(1, period(1, 1, 1, 1, 1, 2024, 1, 1, 2024, 1, 31), period(1, 1, 1, 1, 1, 2023, 1, 1, 2023, 1, 31)));
		assertEquals(1, host.windows().size());
		host.send(new Intent(MONITOR + "SUPPRESS_ASK"));
		assertTrue(host.windows().isEmpty());
	}

	/** getDateString's ranges and orders, and the bands of the images, on the previous page. */
	@Test
	public void datesAndImageBandsFollowTheirRules() throws Exception {
		// destination, start y/m/d, expected span start; paper reduce, colour, duplex;
		// grass, trees, flower, colour graph, duplex leaves
		Object[][] cases = {
			{0, 1970, 1, 1, "1970/01/01", 19, 19, 0, 0, 1, R.drawable.sys_icon_ecoflower_02, R.drawable.sys_icon_ecocolourutilization_01_0012, 1},
			{2, 2038, 12, 31, "31/12/2038", 20, 20, 20, R.drawable.sys_icon_ecograss_02, 2, R.drawable.sys_icon_ecoflower_01, R.drawable.sys_icon_ecocolourutilization_02_0012, 2},
			{5, 1969, 12, 31, "--/--/----", 99, 39, 99, R.drawable.sys_icon_ecograss_05, 5, R.drawable.sys_icon_ecoflower_01, R.drawable.sys_icon_ecocolourutilization_02_0012, 5},
			{4, 2039, 1, 1, "----/--/--", 100, 40, 100, R.drawable.sys_icon_ecograss_05, 5, 0, R.drawable.sys_icon_ecocolourutilization_03_0012, 5},
			{3, 2024, 13, 1, "----/--/--", -1, 100, -1, 0, 1, 0, R.drawable.sys_icon_ecocolourutilization_05_0012, 1},
			{9, 2024, 2, 32, "----/--/--", 150, -1, 150, R.drawable.sys_icon_ecograss_05, 5, R.drawable.sys_icon_ecoflower_02, R.drawable.sys_icon_ecocolourutilization_01_0012, 5},
			{1, 2024, 2, 0, "--/--/----", 40, 0, 39, R.drawable.sys_icon_ecograss_03, 3, R.drawable.sys_icon_ecoflower_02, R.drawable.sys_icon_ecocolourutilization_01_0012, 2},
		};
		// Each row gets a fresh setUp and puts its start date and percentages into the previous
		// period. The rows show that destination 0 and destinations 3, 4 and 9 order the date
		// year/month/day, 1 month/day/year, and 2 and 5 day/month/year. Years 1970 to 2038 are
		// accepted, while 1969, 2039, month 13 and days 0 and 32 show dashes in the destination's
		// order.
		for (Object[] c : cases) {
			// Without this reset the row's values would reach a screen left by the row before;
			// each row ends by closing its window with type 0.
			setUp();
			sysconfig((Integer) c[0], 1);
			send(eco(1, period(1, 1, 1, 1, 1, 2024, 1, 1, 2024, 1, 31),
					period(1, (Integer) c[6], (Integer) c[7], 0, (Integer) c[5], (Integer) c[1], (Integer) c[2], (Integer) c[3], 2024, 1, 31)));
			click(R.id.bt_show_predata);
			String label = "case " + c[0];
			assertTrue(label, text(R.id.value_count_span_pre).startsWith(c[4] + "～"));
			// Reduce bands from the rows: 19 or -1 gives no grass and one tree, 20 gives grass 02
			// and two trees, 40 gives grass 03 and three trees, and 99, 100 or 150 give grass 05
			// and five trees.
			assertEquals(label, c[8], image(R.id.field_ecoglass_pre));
			List<Integer> trees = images(R.id.item_ecotree01_pre, R.id.item_ecotree02_pre, R.id.item_ecotree03_pre, R.id.item_ecotree04_pre, R.id.item_ecotree05_pre);
			// Trees fill from the left: the first three are tree_a, the fourth tree_b and the
			// fifth tree_c; the trees past the count have no background.
			assertEquals(label, List.of(R.drawable.sys_icon_tree_a_0012, R.drawable.sys_icon_tree_a_0012, R.drawable.sys_icon_tree_a_0012,
					R.drawable.sys_icon_tree_b_0012, R.drawable.sys_icon_tree_c_0014).subList(0, (Integer) c[9]), trees.subList(0, (Integer) c[9]));
			assertFalse(label, trees.subList((Integer) c[9], 5).stream().anyMatch(id -> id != 0));
			// Colour below 20 (including -1 and 0) shows flower 02, 20 to 39 shows flower 01, and
			// 40 or more shows none. The graph is 01 below 20, 02 from 20, 03 from 40 and 05 at
			// 100.
			assertEquals(label, c[10], image(R.id.field_ecoflower_pre));
			assertEquals(label, c[11], image(R.id.item_eco_colorgraph_pre));
			click(R.id.bt_show_paper_reduction_pre);
			// Duplex leaves: one below 20 (including -1), two for 20 and 39, five for 99, 100 and
			// 150.
			assertEquals(label, leaves((Integer) c[12]), images(R.id.item_duplex_use01_pre, R.id.item_duplex_use02_pre,
					R.id.item_duplex_use03_pre, R.id.item_duplex_use04_pre, R.id.item_duplex_use05_pre));
			send(eco(0, null, null));
		}

		// Colour model other than 1: the colour items of both pages are hidden.
		setUp();
		// Colour model 0: the colour row is missing from the current page's text and its graph has
		// no image. The previous page keeps its five colour views but makes them INVISIBLE.
		sysconfig(1, 0);
		send(eco(1, period(1, 50, 1, 1, 1, 2024, 1, 1, 2024, 1, 31), period(1, 50, 1, 1, 1, 2023, 1, 1, 2023, 1, 31)));
		host.advance(2100);
		assertFalse(host.shownText(), host.shownText().contains("%\nColor use"));
		assertEquals(0, image(R.id.item_eco_colorgraph));
		click(R.id.bt_show_predata);
		for (int id : new int[] {R.id.field_ecoflower_pre, R.id.item_eco_color_pre, R.id.value_eco_color_title_pre, R.id.value_eco_color_pre, R.id.item_eco_colorgraph_pre}) {
			assertEquals(View.INVISIBLE, find(id).getVisibility());
		}
	}

	/**
	 * Sets EcoInfoScreen's statics by reflection: instance to null, displayStatus to its enum's
	 * first constant, and both window types to 0. LimitCountScreenTest also calls it before
	 * showing an eco window.
	 */
	static void resetScreen() throws Exception {
		for (String name : new String[] {"instance", "displayStatus", "windowType", "preWindowType"}) {
			Field field = EcoInfoScreen.class.getDeclaredField(name);
			field.setAccessible(true);
			Object initial = name.equals("displayStatus") ? field.getType().getEnumConstants()[0] : null;
			field.set(null, name.endsWith("Type") ? Integer.valueOf(0) : initial);
		}
	}

	// --- the device's side -----------------------------------------------------------------

	private void sysconfig(int destination, int colorModel) throws IOException {
		// The screen takes the date order and labels from machine_destination, and whether colour
		// items show from plot_color_model.
		Files.writeString(new File(cats, "Sysconfig.json").toPath(),
				"{\"machine_destination\":" + destination + ",\"plot_color_model\":" + colorModel + "}");
	}

	private void send(EcoInfo info) {
		// Sent as the monitor service's resource-changed broadcast; AppHost.send settles
		// afterwards, so the window's response has run before any assertion.
		host.send(new Intent(MONITOR + "DID_CHANGE_RESOURCE.EcoInfo").putExtra("RESOURCE_OBJECT", info));
	}

	private static Intent overlay(String action) {
		// OVERLAY_SHOW and OVERLAY_DELETE name the window they act on through the eco ID.
		return new Intent(MONITOR + action).putExtra("ID", "jp.co.velralio.advop.announce.ECO");
	}

	/** Answers GET_STRING as the device's string service does: the text's bytes and its code. */
	private void answerGetString(final Map<Integer, String> texts) {
		host.context().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Answers through the ordered broadcast's result extras, in windows-1252 bytes
				// tagged code 2, the pair the app decodes back to text.
				String text = texts.get(intent.getIntExtra("string_id", 0));
				getResultExtras(true).putByteArray("result", text.getBytes(Charset.forName("windows-1252")));
				getResultExtras(true).putInt("code_id", 2);
			}
		}, new IntentFilter(GET_STRING));
	}

	/** The app's OVERLAY_(UN)REGISTER requests, as "action id level". */
	private List<String> overlayCalls() {
		List<String> calls = new ArrayList<String>();
		// A copy: the close timer's thread may be sending while the test reads.
		for (Intent intent : shadowOf((Application) host.context()).getBroadcastIntents().toArray(new Intent[0])) {
			// Matches both register and unregister; each call is shortened to the action, the last
			// dotted part of the ID and DISPLAY_LEVEL, for example "OVERLAY_REGISTER ECO 30".
			if (intent.getAction().matches(".*OVERLAY_(UN)?REGISTER")) {
				calls.add(intent.getAction().substring(MONITOR.length()) + " "
						+ intent.getStringExtra("ID").replaceAll(".*\\.", "") + " " + intent.getIntExtra("DISPLAY_LEVEL", 0));
			}
		}
		return calls;
	}

	/** The arguments of the app's last CATS call of that name, once its thread has made it. */
	private String catsCall(String method) throws Exception {
		// Waits for the file, reads it, then deletes it, so the next call of the same name is
		// waited for anew rather than read from the earlier call.
		File file = new File(cats, method + ".json");
		await(file::exists);
		String args = Files.readString(file.toPath());
		file.delete();
		return args;
	}

	private boolean logged(String text) {
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
	}

	private void await(BooleanSupplier condition) {
		// Gives up after 8 s; each turn runs settle, which itself sleeps, so the loop does not
		// spin hot.
		long end = System.currentTimeMillis() + 8000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			host.settle();
		}
	}

	// --- the window ---------------------------------------------------------------------------

	private View find(int id) {
		// Fails unless exactly one window is up; windows are read again on each call, so a window
		// rebuilt by a redraw is found.
		assertEquals(1, host.windows().size());
		return host.windows().get(0).findViewById(id);
	}

	private void click(int id) {
		// Settles after the click so that posted work, service commands and thread work have run
		// before the next assertion.
		find(id).performClick();
		host.settle();
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	private List<String> adminLines() {
		return List.of(text(R.id.value_admin_message01), text(R.id.value_admin_message02), text(R.id.value_admin_message03));
	}

	/** The drawable resource that a view's background was made from, 0 for none. */
	private int image(int id) {
		Drawable background = find(id).getBackground();
		// The drawable's shadow gives the resource id it was loaded from, which lets each image be
		// compared with R.drawable ids.
		return background == null ? 0 : shadowOf(background).getCreatedFromResId();
	}

	private List<Integer> images(int... ids) {
		List<Integer> images = new ArrayList<Integer>();
		for (int id : ids) {
			images.add(image(id));
		}
		return images;
	}

	/**
	 * The first `on` of five leaves are lit and the rest unlit; leaves(4) gives on, on, on, on,
	 * off.
	 */
	private static List<Integer> leaves(int on) {
		List<Integer> leaves = new ArrayList<Integer>();
		for (int i = 0; i < 5; i++) {
			leaves.add(i < on ? R.drawable.sys_icon_ecoleaf_on : R.drawable.sys_icon_ecoleaf_off);
		}
		return leaves;
	}

	/**
	 * The device's system hands out one ordered broadcast at a time, each after the last one's
	 * result receiver has run. Robolectric starts them all at once, so one receiver answering two
	 * GET_STRING requests sent together would answer into the wrong one: the app's are queued here.
	 */
	public static class DeviceOrderedBroadcasts extends WeeklyClearApplicatoin {
		/**
		 * Pending sends in arrival order; busy stays true from the start of a send until its
		 * result receiver has run.
		 */
		private final Deque<Runnable> queue = new ArrayDeque<Runnable>();
		private boolean busy;

		@Override
		public void sendOrderedBroadcast(Intent intent, String permission, final BroadcastReceiver resultReceiver,
				Handler scheduler, int code, String data, Bundle extras) {
			// Each send is wrapped so the app's result receiver runs first; then busy clears and
			// the next queued send starts.
			queue.add(() -> super.sendOrderedBroadcast(intent, permission, new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent result) {
					// Passes the wrapper's pending result to the app's receiver, so its
					// getResultExtras reads this broadcast's answer and not another's.
					resultReceiver.setPendingResult(getPendingResult());
					resultReceiver.onReceive(context, result);
					busy = false;
					next();
				}
			}, scheduler, code, data, extras));
			// Starts this send at once when nothing is in flight; otherwise it waits in the queue
			// behind the running one.
			next();
		}

		private void next() {
			if (!busy && !queue.isEmpty()) {
				busy = true;
				queue.poll().run();
			}
		}
	}

	// --- the resource ---------------------------------------------------------------------------

	static EcoInfo eco(int type, EcoInfo.EcoInfomation now, EcoInfo.EcoInfomation pre) {
		EcoInfo info = new EcoInfo();
		// In these tests type 1 shows the values, 2 shows the waiting message and 0 closes the
		// window.
		info.eco_info_scrn = type;
		// The device sends every field; the values of a type 0 or 2 are not shown.
		info.eco_info_now = now != null ? now : period(0, 0, 0, 0, 0, 2024, 1, 1, 2024, 1, 31);
		info.eco_info_pre = pre != null ? pre : period(0, 0, 0, 0, 0, 2023, 1, 1, 2023, 1, 31);
		info.admin_message = new EcoInfo.AdminMessageParam();
		return info;
	}

	/**
	 * dates holds six values: start year, month and day, then end year, month and day.
	 */
	static EcoInfo.EcoInfomation period(int total, int color, int duplex, int combine, int reduce, int... dates) {
		EcoInfo.EcoInfomation period = new EcoInfo.EcoInfomation();
		period.total_count = total;
		period.color_average = color;
		period.duplex_average = duplex;
		period.combine_average = combine;
		period.paper_reduce_average = reduce;
		period.start_date = date(dates[0], dates[1], dates[2]);
		period.end_date = date(dates[3], dates[4], dates[5]);
		return period;
	}

	private static EcoInfo.EcoDate date(int year, int month, int day) {
		EcoInfo.EcoDate date = new EcoInfo.EcoDate();
		date.year = year;
		date.month = month;
		date.day = day;
		return date;
	}

	private static EcoInfo.FreeAdminMessageList bytes(String text, String charset) {
		EcoInfo.FreeAdminMessageList list = new EcoInfo.FreeAdminMessageList();
		list.array = new ArrayList<EcoInfo.FreeAdminMessageByte>();
		// Each encoded byte becomes one FreeAdminMessageByte, in order, so the app receives the
		// charset's raw bytes to decode by the matching char_code.
		for (byte b : text.getBytes(Charset.forName(charset))) {
			EcoInfo.FreeAdminMessageByte one = new EcoInfo.FreeAdminMessageByte();
			one.value = b;
			list.array.add(one);
		}
		return list;
	}
}
