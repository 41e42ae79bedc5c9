/*
 * Holds shared constants for the announce package: intent action strings, extra and map keys, and
 * integer codes that senders and receivers compare by value. Matching relies on equality, so
 * changing a string here stops it matching any party that still uses the old value. All fields are
 * final except YEAR_FROM and YEAR_TO.
 */
package jp.co.velralio.advop.announce.common;

public class ParamDefinition {
	public static final String OVERLAY_ECO_ID = "jp.co.velralio.advop.announce.ECO";
	/**
	 * The ECO level is 30 and the LIMIT level is 35; SC and WEEKLY have no level constant here.
	 */
	public static final int OVERLAY_ECO_DISPLAY_LEVEL = 30;
	public static final String OVERLAY_SC_ID = "jp.co.velralio.advop.announce.SC";
	public static final String OVERLAY_WEEKLY_ID = "jp.co.velralio.advop.announce.WEEKLY";
	public static final String OVERLAY_LIMIT_ID = "jp.co.velralio.advop.announce.LIMIT";
	public static final int OVERLAY_LIMIT_DISPLAY_LEVEL = 35;

	// Action
	public static final String INTENT_ACTION_OVERLAY_REGISTER = "jp.co.velralio.advop.monitorservice.OVERLAY_REGISTER";
	/**
	 * Register and unregister come in pairs, plain and SYSTEM, alongside SHOW and DELETE.
	 */
	public static final String INTENT_ACTION_OVERLAY_UNREGISTER = "jp.co.velralio.advop.monitorservice.OVERLAY_UNREGISTER";
	public static final String INTENT_ACTION_OVERLAY_SYSTEM_REGISTER = "jp.co.velralio.advop.monitorservice.OVERLAY_SYSTEM_REGISTER";
	public static final String INTENT_ACTION_OVERLAY_SYSTEM_UNREGISTER = "jp.co.velralio.advop.monitorservice.OVERLAY_SYSTEM_UNREGISTER";
	public static final String INTENT_ACTION_OVERLAY_SHOW = "jp.co.velralio.advop.monitorservice.OVERLAY_SHOW";
	public static final String INTENT_ACTION_OVERLAY_DELETE = "jp.co.velralio.advop.monitorservice.OVERLAY_DELETE";
	// Extra Key
	public static final String INTENT_EXTRA_KEY_ID = "ID";
	public static final String INTENT_EXTRA_KEY_DISPLAY_LEVEL = "DISPLAY_LEVEL";

	// CATS接続要求
	public static final String CATS_CONNECTED = "jp.co.velralio.advop.monitorservice.CATS_CONNECTED";
	// アプリ・アプリオーナーポート情報変更
	public static final String DISP_ANNOUNCE = "jp.co.rioch.advop.announce.DISP_ANNOUNCE";

	/**
	 * This one has the announce package prefix, while most actions here use the monitorservice
	 * prefix.
	 */
	public static final String DISP_ANNOUNCE_APP = "jp.co.velralio.advop.announce.DISP_ANNOUNCE_APP";

	public static final String LANG_ID = "lang_id";
	public static final String STRING_ID = "string_id";
	/**
	 * "result" is also the value of LOGOUT_RESULT_RESULT, so the same key is used in two contexts.
	 */
	public static final String STRING_RESULT = "result";

	// Extra Key
	public static final String INTENT_EXTRA_KEY_RESOURCE_NAME = "RESOURCE_NAME";
	/**
	 * Same string as SystemBlueDialog's private key, so both read the same extra.
	 */
	public static final String INTENT_EXTRA_KEY_RESOURCE_OBJECT = "RESOURCE_OBJECT";

	// CATS Actions
	public static final String DID_CHANGE_RESOURCE_LIMIT = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.LimitCountScreenInfo";
	/**
	 * These follow the DID_CHANGE_RESOURCE. prefix plus a resource name, the same pattern as the
	 * warn-screen-info action.
	 */
	public static final String DID_CHANGE_RESOURCE_ECOINFO = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.EcoInfo";

	public static final String GET_STRING = "jp.co.velralio.advop.legacy.GET_STRING";
	public static final String ADVOP_OWNER_FORCE_TRANSITION = "jp.co.velralio.advop.legacy.ADVOP_OWNER_FORCE_TRANSITION";

	public static final int KIND_672_00 = 0;
	public static final int KIND_672_10 = 10;
	public static final int KIND_672_11 = 11;
	public static final int KIND_672_12 = 12;
	public static final int KIND_672_13 = 13;
	public static final int KIND_672_20 = 20;
	public static final int KIND_672_21 = 21;
	/**
	 * Unlike the 672 codes, this 673 code is 1, a value that no 672 code uses.
	 */
	public static final int KIND_673_10 = 1;

	public static final int PLOT_MODEL_MONO = 0;
	public static final int PLOT_MODEL_COLOR = 1;
	public static final int PLOT_MODEL_2COLOR = 2;
	public static final int PLOT_MODEL_NONE = 3;

	/**
	 * This set and the REQ_LIMIT_KIND set both use 0, 1 and 2, so a number alone does not tell
	 * which set it came from.
	 */
	public static final int REQ_KIND_NOT_DISPLAYED = 0;
	public static final int REQ_KIND_ECO_WINDOW = 1;
	public static final int REQ_KIND_WATING_WINDOW = 2;

	public static final int REQ_LIMIT_KIND_NOT_DISPLAYED = 0;
	public static final int REQ_LIMIT_KIND_ECO_WINDOW = 1;
	public static final int REQ_LIMIT_KIND_WATING_WINDOW = 2;

	/**
	 * Here NOW is 0 and NEXT is 1, the reverse of PRIORITY_APP_START_TYPE.
	 */
	public static final int REQ_TIMING_NOW = 0;
	public static final int REQ_TIMING_NEXT = 1;

	public static final String WEEKLY_CLOSE = "weekly_close";
	public static final String WEEKLY_CLEAR = "weekly_clear";

	public static final String ECO_INFO_ACTION = "eco_info_action";
	/**
	 * "kind" is also the value of NOTIFY_CONNECT_ERROR_KIND.
	 */
	public static final String KIND = "kind";
	public static final String ECO_INFO = "eco_info";
	public static final String ECO = "eco";
	public static final String CODE_ID = "code_id";

	public static final int DEST_DOM = 0; // Domestic
	public static final int DEST_NA = 1; // North America
	public static final int DEST_EU = 2; // Europe
	public static final int DEST_CHINA = 3; // China
	public static final int DEST_TAIWAN = 4; // Taiwan
	public static final int DEST_ASIA = 5; // Asia
	/**
	 * Sits outside the 0 to 5 range of the defined destinations.
	 */
	public static final int DEST_UNKNOWN = -1;

	public static final String LOGOUT_RESULT = "jp.co.velralio.advop.auth.LOGOUT_RESULT";
	public static final String LOGOUT_RESULT_RESULT = "result";

	/**
	 * The codes are 0, 1 and 4, not a continuous range; MODE_DETAIL is the key they travel under.
	 */
	public static final int MODE_DETAIL_APLI_ONLINE = 0;
	public static final int MODE_DETAIL_APLI_OFFLINE_SP = 1;
	public static final int MODE_DETAIL_APLI_OFFLINE_SYS = 4;
	public static final String MODE_DETAIL = "MODE_DETAIL";

	public static final int CONNECT_TIMEOUT = 1000; // time out 1秒
	public static final int READ_TIMEOUT = 600000; // time out 10分

	public static final String APPLI_OFFLINE_RESULT = "jp.co.velralio.advop.monitorservice.APPLI_OFFLINE_RESULT";

	public static final int LOG_BEFORE = 0;
	public static final int LOG_AFTER = 1;

	/**
	 * These are not final, so any code can reassign them at runtime.
	 */
	public static int YEAR_FROM = 1970;
	public static int YEAR_TO = 2038;

	public static final String NOTIFY_CONNECT_ERROR = "jp.co.velralio.advop.announce.NOTIFY_CONNECT_ERROR";
	public static final String NOTIFY_CONNECT_ERROR_LOG = "logWriting";
	public static final String NOTIFY_CONNECT_ERROR_KIND = "kind";
	/**
	 * "show" is also the value of SHOW.
	 */
	public static final String NOTIFY_CONNECT_ERROR_SHOW = "show";

	/**
	 * Uses the launcher action namespace, not this app's package.
	 */
	public static final String PRIORITY_APP_START = "com.android.launcher.action.PRIORITY_APP_START";
	public static final String PRIORITY_APP_START_TYPE = "START_TYPE";
	public static final int PRIORITY_APP_START_TYPE_NEXT = 0;
	public static final int PRIORITY_APP_START_TYPE_NOW = 1;

	public static final String PRIORITY_APP_START_REASON = "START_REASON";
	/**
	 * Only one reason value is defined.
	 */
	public static final int PRIORITY_APP_START_REASON_SYSTEM_RESET = 1;

	public static final String RELEASE_STOPPED_STATE = "jp.co.velralio.advop.intent.RELEASE_STOPPED_STATE";

	public static final String ANNOUNCE_REGACY = "jp.co.velralio.advop.legacy.ANNOUNCE";

	public static final String SHOW = "show";

	public static final String SUPPRESS_ASK = "jp.co.velralio.advop.monitorservice.SUPPRESS_ASK";

	public static final int WAIT_TIME_FAIL_REBOOT = 360000;
	public static final int WAIT_TIME_POSSIBLE_FAIL_REBOOT = 20000;

	// **************************************************************************
	// TODO 製品版ビルド時は，false
	// **************************************************************************
	public static final boolean IS_DEBUG = false;
}
