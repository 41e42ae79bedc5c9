/*
 * Shared constants for the display state machine. They hold the broadcast action and extra key
 * that OpenState uses, plus the integer codes that states put in Message.what before calling
 * DispTransContext.action.
 */
package jp.co.velralio.advop.announce.weekly.disptrans;

public class ParameterDefinition {

	/**
	 * Intent action for the code-state broadcast; receivers must match this exact string.
	 */
	public static final String WEEKLY_TIMER_CODE_STATE =
			"jp.co.rioch.advop.announce.WEEKLY_TIMER_CODE_STATE";
	public static final String WEEKLY_TIMER_CODE_STATE_KEY_INPUT_REQUEST_STATE =
			"inputRequestState";
	/**
	 * The codes run from 0 to 16 with no repeats, so a listener can switch on Message.what alone;
	 * a new code needs a value not yet taken.
	 */
	public static final int ACTION_SHOW_WEEKLY = 0;
	public static final int ACTION_CLOSE_WEEKLY = 1;

	public static final int ACTION_NOTIFY_SCS_OF_OPEN_WEEKLY = 2;
	public static final int ACTION_NOTIFY_SCS_OF_CLOSE_WEEKLY = 3;
	public static final int ACTION_JUDGE_AND_DISPLAY = 4;
	public static final int ACTION_CLOSE_AND_JUDGE_AND_DISPLAY = 5;

	public static final int ACTION_REQUEST_WEEKLY_CLOSE = 6;
	public static final int ACTION_RECEIVE_HOME_REFRESH = 7;
	public static final int ACTION_REQUEST_UP_OPEN = 8;
	public static final int ACTION_REQUEST_UP_CLOSE = 9;
	public static final int ACTION_REQUEST_LANG_WIDGET_OPEN = 10;
	public static final int ACTION_TIMEOUT_DISP_TRANS_TIMER = 11;


	public static final int ACTION_START_LAUNCHER_ACTIVITY = 12;

	public static final int ACTION_GW_HOME_SHIFT_ENABLE = 13;
	public static final int ACTION_GW_HOME_SHIFT_DISABLE = 14;

	public static final int ACTION_REQUEST_INVALIDATE_FUNCTION_KEY_ENABLE = 15;
	public static final int ACTION_REQUEST_INVALIDATE_FUNCTION_KEY_DISABLE = 16;

}
