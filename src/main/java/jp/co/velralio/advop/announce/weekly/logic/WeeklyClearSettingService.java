/*
 * Decides whether the weekly clear-code window must be shown, and keeps an alarm set for the next
 * weekly timer event. Settings arrive as a WeeklyClearCodeSetting through onStartCommand and are
 * saved as JSON in shared preferences. onCreate reloads them and expands them into 80 timer
 * events, which searchRecentEvent ranks by their minutes-from-Sunday distance to now. Commands,
 * settings loading and alarm scheduling run on one static HandlerThread, so they execute one at a
 * time in posting order, while the dynamic receiver runs on the main thread and tracks panel,
 * user-tool and language-widget state. The show/hide decision is made in callBackJudgeAndDisplay,
 * which ends in open or close; these notify DispTransContext, the overlay system and
 * AnnounceService.
 */
package jp.co.velralio.advop.announce.weekly.logic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.co.velralio.advop.announce.AnnounceService;
import jp.co.velralio.advop.announce.AnnounceServiceAdapter;
import jp.co.velralio.advop.announce.WeeklyClearService;
import jp.co.velralio.advop.announce.weekly.disptrans.DispTransActionListener;
import jp.co.velralio.advop.announce.weekly.disptrans.DispTransContext;
import jp.co.velralio.advop.announce.weekly.disptrans.ParameterDefinition;
import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.cats.resources.WeeklyClearCodeSetting;

public class WeeklyClearSettingService extends AnnounceServiceAdapter {
	/**
	 * Prefix plus simple class name, giving "Announce:WeeklyClearSettingService".
	 */
	private static final String TAG = "Announce:"
			+ WeeklyClearSettingService.class.getSimpleName();

	public static final String DISPLAY_WEEKLY = "DISPLAY_WEEKLY";

	// values loaded from WeeklyClearCodeSetting
	private int weeklyClearSetting = UNLOAD;
	/**
	 * Only loadWeeklyClearCodeSetting writes this group of fields. weeklyClearSetting stays UNLOAD
	 * until a first load, and mustDisplayClearCode treats that like the setting being off.
	 * clearCode is the expected answer in matchUnlockCode and is null before loading.
	 */
	private String clearCode;
	private int weeklyTimerMode;
	/**
	 * Empty until loaded; afterwards it holds exactly 80 events in slot order (Sunday to Saturday,
	 * then the everyday slots), which isChanged relies on when comparing slot by slot.
	 */
	private List<WeeklyTimerEvent> weeklyTimerEventList = new ArrayList<>();

	/* service */
	public static final String JUDGE_AND_DISP_WEEKLY_CLEAR = "jp.co.velralio.advop.annouence.JUDGE_AND_DISP_WEEKLY_CLEAR";
	public static final String RESTART_SERVICE = "RESTART_SERVICE";
	private static final String SET_WEEKLY_TIMER_SETTING = "jp.co.velralio.advop.annouence.SET_WEEKLY_TIMER_SETTING";
	/**
	 * Action put on the alarm intent by setRecentFutureEventToAlarm; onStartCommand handles it,
	 * reading the event type under KEY_EVENT_TYPE.
	 */
	private static final String TIMEUP_WEEKLY_TIMER_AND_DISP = "jp.co.velralio.advop.annouence.TIMEUP_WEEKLY_TIMER_AND_DISP";
	private static final String MATCH_WEEKLY_CLEAR_CODE_REQ = "jp.co.velralio.advop.annouence.MATCH_WEEKLY_CLEAR_CODE_REQ";

	/* sharedPrefarences */
	private static final String PRIFS_NAME_WEEKLY = "PRIFS_NAME_WEEKLY";
	private static final String PRIFS_KEY_WEEKLY_SETTING = "PRIFS_KEY_WEEKLY_SETTING";
	private static final String PRIFS_KEY_SER_SETTING_SYS = "PRIFS_KEY_SER_SETTING_SYS";

	public static final String WEEKLY_CLOSE = "weekly_close";
	public static final String KEY_EVENT_TYPE = "KEY_EVENT";
	/**
	 * Sentinel for weeklyClearSetting before any setting is loaded, distinct from SETTING_OFF (0)
	 * and SETTING_ON (1).
	 */
	private static final int UNLOAD = -1;
	/**
	 * Compared with weeklyTimerMode: daily mode uses only EVERYDAY slots and weekly mode only
	 * day-specific slots (see searchRecentEvent); mode OFF never displays the window.
	 */
	private static final int WEEKLY_TIMER_MODE_OFF = 0;
	private static final int WEEKLY_TIMER_MODE_DAILY = 1;
	private static final int WEEKLY_TIMER_MODE_WEEKLY = 2;

	/**
	 * Static, so all instances share one worker thread and handler. initThreadHandler creates them
	 * lazily and onDestroy clears them; everything posted here runs one at a time in posting
	 * order.
	 */
	private static HandlerThread subThread = null;
	private static Handler subThreadHandler = null;

	private static final String MATCH_WEEKLY_CLEAR_CODE_REQ_ANS = "jp.co.velralio.advop.annouence.MATCH_WEEKLY_CLEAR_CODE_REQ_ANS";
	private static final String NOTIFY_ALREADY_CLEAR = "jp.co.velralio.advop.annouence.NOTIFY_ALREADY_CLEAR";
	private static final String FORCE_CLOSE_WEEKLY_CLEAR = "jp.co.velralio.advop.annouence.FORCE_CLOSE_WEEKLY_CLEAR";

	// flag of setting value
	private static final int SETTING_OFF = 0;
	private static final int SETTING_ON = 1;

	// mode of searching timer event
	private static final int SEARCH_MODE_PASSED = 0;
	private static final int SEARCH_MODE_FUTURE = 1;

	// key of intent
	private static final String KEY_RESULT = "result";
	private static final String KEY_CODE = "code";
	private static final String INTENT_EXTRA_KEY_RESOURCE_OBJECT = "RESOURCE_OBJECT";
	/**
	 * Whether bit 0 of limit_func_sys from CER_SETTING_SYS was set. It is persisted under
	 * PRIFS_KEY_SER_SETTING_SYS and read back in onCreate; while false, callBackJudgeAndDisplay
	 * always closes the window.
	 */
	private boolean machineManagerSetting = false;

	// status of panel
	private int panelState = WeeklyClearSettingService.PANEL_SLEEP;
	/**
	 * panelState starts as PANEL_SLEEP, so the first PANEL_ON report counts as entering the
	 * panel-on state.
	 */
	private static final int PANEL_ON = 0;
	private static final int PANEL_OFF = 1;
	private static final int PANEL_SLEEP = 2;

	public static final String DISP_USER_TOOL_INFO = "jp.co.velralio.advop.legacy.DISP_USER_TOOL_INFO";
	public static final String KEY_DISP = "disp";
	public static final String CLOSE_UP = "off";
	public static final String OPEN_UP = "on";

	private static final String KEY_LIMIT_FUNC_SYS = "limit_func_sys";
	private static final String CER_SETTING_SYS = "jp.co.velralio.advop.auth.CER_SETTING_SYS";

	/**
	 * Context from the constructor, used for receivers, preferences, broadcasts, alarms and
	 * DispTransContext lookups.
	 */
	Context context = null;

	static final String INTENT_ACTION_OVERLAY_SYSTEM_REGISTER = "jp.co.velralio.advop.monitorservice.OVERLAY_SYSTEM_REGISTER";
	static final String INTENT_ACTION_OVERLAY_SYSTEM_UNREGISTER = "jp.co.velralio.advop.monitorservice.OVERLAY_SYSTEM_UNREGISTER";
	static final String INTENT_EXTRA_KEY_ID = "ID";
	static final String OVERLAY_WEEKLY_ID = "jp.co.velralio.advop.announce.WEEKLY";

	// language switcher widget
	private static final String ACTION_DISPLAY_SWITCHER = "jp.co.velralio.advop.langswitcher.ACTION_DISPLAY_SWITCHER";
	private static final String ACTION_DISPLAY_SWITCHER_KEY = "disp";
	private static final int ACTION_DISPLAY_SWITCHER_DISP_ON = 0;
	private static final int ACTION_DISPLAY_SWITCHER_DISP_OFF = 1;

	// launcher
	public static final String START_ACTIVTY_INFO = "com.android.launcher.action.START_ACTIVTY_INFO";
	public static final String KEY_START_ACTIVTY_INFO_INTENT = "Intent";
	public static final String KEY_START_ACTIVTY_INFO_TYPE = "type";
	public static final String KEY_START_ACTIVTY_INFO_ICON_CODE = "icon_code";
	public static final int VALUE_START_ACTIVTY_INFO_TYPE_USER_TOOLS = 7;
	public static final int VALUE_START_ACTIVTY_INFO_ICON_CODE_USER_TOOLS_ADDRESS = 27;
	public static final String INTENT_HOME = "com.android.launcher";
	public static final String INTENT_REASON = "INTENT_REASON";
	public static final String DISP_WORKSPACE = "DISP_WORKSPACE";
	private static final String ACTION_START_ACTIVITY = "jp.co.velralio.advop.legacyappmanager.ACTION_START_ACTIVITY";
	private static final String START_APP_INTENT = "jp.co.velralio.advop.legacyappmanager.START_APP_INTENT";

	// dynamic receiver
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, because mReceiver is registered in onCreate without a
			// handler. Each action is tested separately below, and intents whose action matches
			// none of them are ignored.
			String action = intent.getAction();
			if (action == null) {
				Log.e(TAG, "dynamicReceiver action is null");
				return;
			}
			Log.i(TAG, "DynamicReceiver:onReceive:action" + action);

			if (action.equals(WeeklyClearDisplayEventReceiver.LOCAL_STICKY_ACTION_PANEL_STATE_RESULT)) {
				// Panel changes are handled as edges against the stored panelState. Leaving
				// PANEL_ON resets the cleared flag and the wait flag and requests a new judgement,
				// so a code entered while the panel was on does not carry over. Entering PANEL_ON
				// stops the pre-update timer. panelState is assigned last, so both edge tests see
				// the previous value.
				int updatePanelState = intent.getExtras().getInt(WeeklyClearDisplayEventReceiver.KEY_PANEL_STATE);
				Log.i(TAG, "panelState:" + panelState + " updatePanelState:" + updatePanelState);

				/* when panel state is changed from panel on to except panel on */
				if (panelState == PANEL_ON && updatePanelState != PANEL_ON) {
					/* clear active code */
					WeeklyClearApplicatoin.setClearAlready(false);
					/* refresh home screen */
					DispTransContext.getInstance(context.getApplicationContext()).receiveHomeRefresh();
					/* try to display window if it need */
					WeeklyClearApplicatoin.setWaitWeeklyTimerCodeState(false);
					judgeAndDisplay();
				}

				/* when panel state is changed from except panel on to panel on */
				if (panelState != PANEL_ON && updatePanelState == PANEL_ON) {
					/* stop the display update timer */
					WeeklyClearApplicatoin.getDisplayPreUpdateTimer().stop();
				}

				/* update panelstatus */
				panelState = updatePanelState;
			}

			if (action.equals(DISP_USER_TOOL_INFO)) {
				// CLOSE_UP clears the flag before DispTransContext closes UP, while OPEN_UP opens
				// first and sets the flag afterwards; any other value is ignored.
				String disp = intent.getExtras().getString(KEY_DISP);
				Log.i(TAG, "DISP_USER_TOOL_INFO disp:" + disp);
				if (CLOSE_UP.equals(disp)) {
					WeeklyClearApplicatoin.setDispUp(false);
					DispTransContext.getInstance(context).closeUP();
				} else if (OPEN_UP.equals(disp)) {
					DispTransContext.getInstance(context).openUP();
					WeeklyClearApplicatoin.setDispUp(true);
				}
			}

			if (action.equals(ACTION_DISPLAY_SWITCHER)) {
				// Switcher shown: set the flag, stop the flag-reset timer and open the widget
				// state. Switcher hidden: clear the flag, close the widget state and request a new
				// judgement. Other values are ignored.
				int disp = intent.getExtras().getInt(ACTION_DISPLAY_SWITCHER_KEY);
				if (disp == ACTION_DISPLAY_SWITCHER_DISP_ON) {
					WeeklyClearApplicatoin.setLangWidget(true);
					// Shutdown the timer
					WeeklyClearApplicatoin.getLangWidgetDispFlagResetTimer(context.getApplicationContext()).stop();
					DispTransContext.getInstance(context).openLangWidget();
				} else if (disp == ACTION_DISPLAY_SWITCHER_DISP_OFF) {
					WeeklyClearApplicatoin.setLangWidget(false);
					DispTransContext.getInstance(context).closeLangWidget();
					judgeAndDisplay();
				}
			}

			if (action.equals(START_ACTIVTY_INFO)) {
				Intent innerIntent = intent.getParcelableExtra(KEY_START_ACTIVTY_INFO_INTENT);
				if (innerIntent == null) {
					Log.e(TAG, "innerIntent is null");
					return;
				}
				// A missing extra reads as -1, which the two checks below reject before the
				// user-tools address pair (type 7, icon code 27) is matched.
				int type = innerIntent.getIntExtra(KEY_START_ACTIVTY_INFO_TYPE, -1);
				int iconCode = innerIntent.getIntExtra(KEY_START_ACTIVTY_INFO_ICON_CODE, -1);
				Log.i(TAG, "type:" + type);
				Log.i(TAG, "iconCode:" + iconCode);
				if (type < 0) {
					Log.e(TAG, "type is illegal :" + type);
					return;
				}
				if (iconCode < 0) {
					Log.e(TAG, "iconCode is illegal :" + iconCode);
					return;
				}

				if (type == VALUE_START_ACTIVTY_INFO_TYPE_USER_TOOLS
						&& iconCode == VALUE_START_ACTIVTY_INFO_ICON_CODE_USER_TOOLS_ADDRESS) {
					DispTransContext.getInstance(context.getApplicationContext()).startUserToolsAddress();
				}
			}

			if (action.equals(INTENT_HOME)) {
				DispTransContext.getInstance(context.getApplicationContext()).actionHomeDisplay();
			}
		}
	};

	/**
	 * Callbacks from DispTransContext. Judge and close requests are posted to the worker thread,
	 * so they run in order with onStartCommand work. The launcher request runs directly on the
	 * calling thread, and unknown message codes are ignored.
	 */
	DispTransActionListener weeklyClearSettingServiceListener = new DispTransActionListener() {
		@Override
		public void action(Message msg) {
			switch (msg.what) {
			case ParameterDefinition.ACTION_JUDGE_AND_DISPLAY:
				// update display
				subThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						// The pre-update timer is stopped after the decision, whether that
						// decision opened or closed the window.
						callBackJudgeAndDisplay();
						WeeklyClearApplicatoin.getDisplayPreUpdateTimer().stop();
					}
				});
				break;
			case ParameterDefinition.ACTION_REQUEST_WEEKLY_CLOSE:
				// close
				subThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						close();
					}
				});
				break;
			case ParameterDefinition.ACTION_START_LAUNCHER_ACTIVITY:
				// go to home
				startLauncherActivity();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Registers the DispTransContext listener and the dynamic receiver. It then restores
	 * machineManagerSetting and the saved clear-code setting on the worker thread and schedules
	 * the next alarm. A failure reading machineManagerSetting only logs, but a failure reading or
	 * loading the setting returns before the alarm step, leaving no alarm until a
	 * SET_WEEKLY_TIMER_SETTING command arrives.
	 */
	@Override
	public void onCreate() {
		DispTransContext.getInstance(context).addDispTransActionListener(
				weeklyClearSettingServiceListener);
		initThreadHandler();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WeeklyClearDisplayEventReceiver.LOCAL_STICKY_ACTION_PANEL_STATE_RESULT);
		filter.addAction(DISP_USER_TOOL_INFO);
		filter.addAction(ACTION_DISPLAY_SWITCHER);
		filter.addAction(START_ACTIVTY_INFO);
		filter.addAction(INTENT_HOME);
		context.registerReceiver(mReceiver, filter);

		subThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				SharedPreferences pref = context.getSharedPreferences(PRIFS_NAME_WEEKLY, Context.MODE_PRIVATE);
				try {
					machineManagerSetting = pref.getBoolean(PRIFS_KEY_SER_SETTING_SYS, false);
				} catch (Throwable e) {
					Log.e(TAG, "fail to read machineManagerSetting", e);
				}
				WeeklyClearCodeSetting weeklyClearCodeSetting;
				try {
					// With nothing stored, the default empty string is parsed; Gson returns null
					// for empty input, and the null check below turns that into an early return.
					weeklyClearCodeSetting = (new Gson()).fromJson(pref.getString(PRIFS_KEY_WEEKLY_SETTING, ""),
							WeeklyClearCodeSetting.class);
				} catch (Throwable e) {
					Log.e(TAG, "fail to read WeeklyClearCodeSetting", e);
					return;
				}
				if (weeklyClearCodeSetting == null) {
					Log.e(TAG, "WeeklyClearCodeSetting is null");
					return;
				}
				/* get load, setting */
				try {
					// Each of the setting's time and event lists needs at least 80 entries. A
					// shorter list throws here and is caught, and by then the scalar fields may
					// already hold the new values while the event list keeps its old one.
					loadWeeklyClearCodeSetting(weeklyClearCodeSetting);
				} catch (Throwable e) {
					Log.e(TAG, "fail to load WeeklyClearCodeSetting", e);
					return;
				}
				setRecentFutureEventToAlarm();
			}
		});
	}

	/**
	 * Builds the shared worker thread and handler only when they are missing, and repeated calls
	 * reuse the existing ones. onCreate and onStartCommand both call it, so a command arriving
	 * after onDestroy gets a new thread.
	 */
	private void initThreadHandler() {
		if (subThread == null) {
			subThread = new HandlerThread(getClass().getSimpleName());
			subThread.start();
		}
		if (subThreadHandler == null) {
			subThreadHandler = new Handler(subThread.getLooper());
		}
	}

	public WeeklyClearSettingService(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Every command is posted to the worker thread and dispatched by action there. A command
	 * therefore never runs at the same time as another command, the loading in onCreate or a
	 * delayed alarm update.
	 */
	@Override
	public void onStartCommand(final Intent intent, int flags, int startId) {
		if (intent == null) {
			Log.e(TAG + ":onStartCommand", "intent is null");
			return;
		}
		final String action = intent.getAction();

		initThreadHandler();
		subThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if (action.equals(TIMEUP_WEEKLY_TIMER_AND_DISP)) {
					// Only the four on/off types are acted on, and OFF (0) is rejected. A type
					// outside 1-4 matches neither branch below but still reschedules the alarm.
					int event = intent.getExtras().getInt(KEY_EVENT_TYPE);
					Log.i(TAG, "event:" + event);
					if (event == WeeklyTimerEvent.OFF) {
						Log.e(TAG, "event is illegal");
						return;
					}
					/* refresh screens */
					if (event == WeeklyTimerEvent.SLEEP_ON || event == WeeklyTimerEvent.MAIN_POWER_ON) {
						// On events only need a new judgement, which hides the window when the
						// latest passed event is an on event.
						judgeAndDisplay();
					} else if (event == WeeklyTimerEvent.SLEEP_OFF || event == WeeklyTimerEvent.MAIN_POWER_OFF) {
						// An off event while the panel is on only raises the wait flag; the
						// receiver judges later, when the panel leaves PANEL_ON, and clears the
						// flag then. With the panel off or asleep, the judgement happens now.
						if (panelState == PANEL_ON) {
							WeeklyClearApplicatoin.setWaitWeeklyTimerCodeState(true);
						} else {
							WeeklyClearApplicatoin.setWaitWeeklyTimerCodeState(false);
							judgeAndDisplay();
						}
					}

					/* set the next event to alarmManager */
					setNextTimerEvent();
				} else if (action.equals(SET_WEEKLY_TIMER_SETTING)) {
					// isChanged compares against the fields still loaded, so it must run before
					// loadWeeklyClearCodeSetting. Only a change is persisted and resets the
					// cleared and wait flags; either way the setting is loaded and the alarm
					// rescheduled.
					WeeklyClearCodeSetting weeklyClearCodeSetting = (WeeklyClearCodeSetting) intent
							.getSerializableExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT);
					if (weeklyClearCodeSetting == null) {
						Log.e(TAG, "weeklyClearCodeSetting is null");
						return;
					}
					/* save the setting */
					if (isChanged(weeklyClearCodeSetting)) {
						Log.i(TAG, "writing of weeklyClearCodeSetting");
						SharedPreferences prefs = context.getSharedPreferences(PRIFS_NAME_WEEKLY, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(PRIFS_KEY_WEEKLY_SETTING, new Gson().toJson(weeklyClearCodeSetting));
						editor.apply();
						WeeklyClearApplicatoin.setClearAlready(false);
						WeeklyClearApplicatoin.setWaitWeeklyTimerCodeState(false);
					} else {
						Log.e(TAG, "weeklyClearCodeSetting is not changed");
					}
					/* load setting */
					loadWeeklyClearCodeSetting(weeklyClearCodeSetting);
					/* set the next event to alarmManager */
					setRecentFutureEventToAlarm();
				} else if (action.equals(JUDGE_AND_DISP_WEEKLY_CLEAR)) {
					judgeAndDisplay();
				} else if (action.equals(FORCE_CLOSE_WEEKLY_CLEAR)) {
					/* close code setting ui */
					close();
				} else if (action.equals(MATCH_WEEKLY_CLEAR_CODE_REQ)) {
					// Every request gets a MATCH_WEEKLY_CLEAR_CODE_REQ_ANS broadcast with a
					// boolean under KEY_RESULT. Only a match sets the cleared flag; a mismatch
					// leaves it as it was.
					String inputClearCode = intent.getExtras().getString(KEY_CODE);
					boolean result = matchUnlockCode(clearCode, inputClearCode);
					if (result) {
						WeeklyClearApplicatoin.setClearAlready(true);
					}
					Intent ansIntent = new Intent(MATCH_WEEKLY_CLEAR_CODE_REQ_ANS);
					ansIntent.putExtra(KEY_RESULT, result);
					context.sendBroadcast(ansIntent);
				} else if (action.equals(CER_SETTING_SYS)) {
					Bundle extras = intent.getExtras();
					if (extras == null) {
						Log.e(TAG, "extras is null");
						return;
					}
					boolean result = false;
					// Only bit 0 of limit_func_sys matters. 5 (binary 101) gives true, 4 (binary
					// 100) gives false, and a missing key reads as 0, which gives false.
					int value = extras.getInt(KEY_LIMIT_FUNC_SYS);
					long m = 1;
					if (m == (value & m)) {
						result = true;
					}
					// If previous value is different from the current value, set code as not clear.
					if (machineManagerSetting != result) {
						Log.i(TAG, "writing of machineManagerSetting");
						SharedPreferences prefs = context.getSharedPreferences(PRIFS_NAME_WEEKLY, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean(PRIFS_KEY_SER_SETTING_SYS, result);
						editor.apply();
						WeeklyClearApplicatoin.setClearAlready(false);
						WeeklyClearApplicatoin.setWaitWeeklyTimerCodeState(false);
					}
					machineManagerSetting = result;
				} else if (action.equals(NOTIFY_ALREADY_CLEAR)) {
					// The code is cleared on the server only after a local match set the cleared
					// flag; a connection failure is logged and not retried.
					if (WeeklyClearApplicatoin.isClearAlready()) {
						/* disable clear code */
						CatsClient catsClient = new CatsClient(WeeklyClearService.CONNECT_TIMEOUT, WeeklyClearService.READ_TIMEOUT);
						try {
							Log.i(TAG, "clearWeeklyClearCode");
							catsClient.clearWeeklyClearCode();
						} catch (IOException e) {
							Log.e(TAG, "CatsClient failed to connect");
						}
					}
				} else if (action.equals(Intent.ACTION_TIME_CHANGED)
						|| action.equals(Intent.ACTION_TIMEZONE_CHANGED)
						|| action.equals(Intent.ACTION_DATE_CHANGED)) {
					// Clock, zone or date changes move every event relative to now, so the window
					// state is judged again and the alarm recomputed.
					judgeAndDisplay();
					setNextTimerEvent();
				}
			}
		});
	}

	/**
	 * Builds a HOME intent marked with DISP_WORKSPACE and hands it to the legacy app manager
	 * through startActivityFromLauncher rather than starting it here.
	 */
	private void startLauncherActivity() {
		Log.i(TAG, "startLauncherActivity");
		// Ask the legacy app manager to bring up the home screen
		Intent intent_home = new Intent(Intent.ACTION_MAIN);
		intent_home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent_home.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent_home.addCategory(Intent.CATEGORY_HOME);
		intent_home.putExtra(INTENT_REASON, DISP_WORKSPACE);
		startActivityFromLauncher(intent_home, context.getApplicationContext());
	}

	/**
	 * Wraps the given intent as START_APP_INTENT in an ACTION_START_ACTIVITY broadcast; this
	 * method itself starts no activity.
	 */
	public static void startActivityFromLauncher(Intent intent, Context context) {
		Intent start_act_intent = new Intent();
		start_act_intent.setAction(ACTION_START_ACTIVITY);
		start_act_intent.putExtra(START_APP_INTENT, intent);
		context.sendBroadcast(start_act_intent);
	}

	/**
	 * Drops pending posts, including delayed alarm updates from setNextTimerEvent, then quits the
	 * shared worker thread and unregisters the receiver and listener. The static fields are
	 * nulled, so initThreadHandler builds a new thread on the next call.
	 */
	@Override
	public void onDestroy() {
		subThreadHandler.removeCallbacksAndMessages(null);
		subThreadHandler = null;
		if (subThread != null) {
			HandlerThread moribund = subThread;
			subThread = null;
			moribund.quit();
		}
		context.unregisterReceiver(mReceiver);
		DispTransContext.getInstance(context).removeDispTransActionListener(weeklyClearSettingServiceListener);
	}

	/**
	 * Only asks DispTransContext to judge. The open/close decision is made in
	 * callBackJudgeAndDisplay when the listener receives ACTION_JUDGE_AND_DISPLAY.
	 */
	private void judgeAndDisplay() {
		DispTransContext.getInstance(context.getApplicationContext()).judge();
	}

	/**
	 * Opens the window only when all of these checks pass, in this order: a displayable setting
	 * with a passed off event, no high-priority window, a managed device, and no code entered yet.
	 * Any failing check calls close, so an open window is taken down as soon as one condition no
	 * longer holds.
	 */
	private void callBackJudgeAndDisplay() {
		if (!mustDisplayClearCode()) {
			/* don't display code setting ui when there are no settings */
			Log.d(TAG, "mustDisplayClearCode:false");
			close();
		}
		else if (WeeklyClearApplicatoin.isDispHiPriorityWindow()) {
			close();
		} else if (!machineManagerSetting) {
			/* don't disply to not managed device */
			Log.d(TAG, "machineManagerSetting:false");
			close();
		} else if (WeeklyClearApplicatoin.isClearAlready()) {
			/* don't display when already set lock off code */
			Log.d(TAG, "isClearAlready:true");
			close();
		} else {
			open();
		}
	}

	private void setNextTimerEvent() {
		/* delay 10 seconds, on the handler thread that runs every other command */
		Runnable task = new Runnable() {
			@Override
			public void run() {
				setRecentFutureEventToAlarm();
			}
		};
		// Posted 10 s later on the worker thread, so it runs after the current command and any
		// work posted before it. Example: a SLEEP_ON alarm at 08:30:00 reschedules at 08:30:10.
		// The current minute then equals the event minute, so the future search gives that event
		// the full-week distance 10080, and any event with a smaller distance wins.
		subThreadHandler.postDelayed(task, 10000L);
	}

	/**
	 * Showing takes three steps: mark DispTransContext open, register the overlay ID with the
	 * monitor service, then ask AnnounceService to display the weekly window.
	 */
	private void open() {
		Log.d(TAG, "request OPEN_WEEKLY_CLEAR");
		/* open code setting UI */
		DispTransContext.getInstance(context.getApplicationContext()).mustOpen();
		sendRegisterSystemOverlay(OVERLAY_WEEKLY_ID);
		Intent start_intent = new Intent(context, AnnounceService.class);
		start_intent.setAction(DISPLAY_WEEKLY);
		start_intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startService(start_intent);

	}

	private void sendRegisterSystemOverlay(String id) {
		Log.i(TAG, "sendRegisterSystemOverlay: id=" + id);

		Intent intent = new Intent(INTENT_ACTION_OVERLAY_SYSTEM_REGISTER);
		intent.putExtra(INTENT_EXTRA_KEY_ID, id);
		context.sendBroadcast(intent);
	}

	/**
	 * Mirror of open: marks DispTransContext closed, unregisters the overlay ID and starts
	 * AnnounceService with WEEKLY_CLOSE set to true. Every failing check in
	 * callBackJudgeAndDisplay calls it, including when the window is already closed.
	 */
	private void close() {
		Log.d(TAG, "request CLOSE_WEEKLY_CLEAR");
		/* close code setting UI */
		DispTransContext.getInstance(context.getApplicationContext()).mustClose();
		sendUnregisterSystemOverlay(OVERLAY_WEEKLY_ID);
		Intent start_intent = new Intent(context, AnnounceService.class);
		start_intent.setAction(DISPLAY_WEEKLY);
		start_intent.putExtra(WEEKLY_CLOSE, true);
		start_intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startService(start_intent);
	}

	/**
	 * Broadcasts the overlay unregister action with the given ID under INTENT_EXTRA_KEY_ID.
	 */
	public void sendUnregisterSystemOverlay(String id) {
		Log.i(TAG, "sendUnregisterSystemOverlay: id=" + id);

		Intent intent = new Intent(INTENT_ACTION_OVERLAY_SYSTEM_UNREGISTER);
		intent.putExtra(INTENT_EXTRA_KEY_ID, id);
		context.sendBroadcast(intent);
	}

	/*
	 * The clear code window must be shown when the most recent passed timer
	 * event is a sleep off or main power off event.
	 */
	private boolean mustDisplayClearCode() {
		// Example in weekly mode with SLEEP_OFF on Monday 22:00 and SLEEP_ON on Tuesday 07:00. At
		// Monday 23:00 the nearest passed event is the SLEEP_OFF (60 minutes back), so the code
		// must be shown. At Tuesday 08:00 it is the SLEEP_ON (60 minutes back), so it is not.
		boolean result = false;
		if (weeklyClearSetting == UNLOAD
				|| weeklyClearSetting == SETTING_OFF) {
			/*
			 * parameters aren't setting or weekly-function is not enable.
			 */
		} else if (weeklyTimerMode == WEEKLY_TIMER_MODE_OFF) {
			Log.d(TAG, "weekly timer mode is off");
		} else if (clearCode == null || clearCode.isEmpty()) {
			Log.d(TAG, "weekly timer clearCode is empty");
		} else {
			/* search the nearest setting */
			WeeklyTimerEvent event = searchRecentEvent(SEARCH_MODE_PASSED);
			// null means the current mode has no usable slot, for example when every slot is OFF.
			if (event == null) {
				// If there are no more timer events set, exit the method.
				Log.d(TAG, "weekly timer setting is nothing");
			} else if (WeeklyTimerEvent.MAIN_POWER_OFF == event.getType() ||
					WeeklyTimerEvent.SLEEP_OFF == event.getType()) {
				result = true;
				return result;
			} else if (WeeklyTimerEvent.MAIN_POWER_ON == event.getType() ||
					WeeklyTimerEvent.SLEEP_ON == event.getType()) {
				/* no display */
			} else {
				Log.d(TAG, "mustDisplayClearCode assertion error");
			}
		}
		return result;
	}

	// when mode is SEARCH_MODE_PASSED, search timer event that passed(past).
	// when mode is SEARCH_MODE_FUTURE, search timer event that future(expecting).
	// if two timer events have the same time, the one with the larger type wins.
	private WeeklyTimerEvent searchRecentEvent(int mode) {
		// diffTmp starts at MAX_TIME (10080). No computed distance exceeds 10080, so the first
		// usable event always becomes the result.
		WeeklyTimerEvent resultEvent = null;
		int diffTmp = WeeklyTimerEvent.MAX_TIME;
		// Only the daily and weekly branches assign timeByWeek; in any other mode it stays -1.
		int timeByWeek = -1;
		for (WeeklyTimerEvent event : weeklyTimerEventList) {
			// recalculate time by week
			if (weeklyTimerMode == WEEKLY_TIMER_MODE_DAILY) {
				// It is necessary to correct the value that doesn't have the day information.
				if (event.getType() == WeeklyTimerEvent.OFF
						|| event.getDayOfTheWeek() != WeeklyTimerEvent.EVERYDAY
						|| event.getTime() < 0
						|| 1439 < event.getTime()) {
					// OFF slots, slots belonging to the other mode and times outside 0-1439
					// minutes are skipped.
					continue;
				}
				// Daily slots are placed on today's day. Example: on Wednesday (4), a 07:00 slot
				// becomes 420 + 3 * 1440 = 4740, so a daily slot later than now counts as passed
				// almost a week ago rather than yesterday.
				timeByWeek = getTimeByWeek(event.getTime(),
						getCurrentDayOfTheWeek());
			} else if (weeklyTimerMode == WEEKLY_TIMER_MODE_WEEKLY) {
				if (event.getType() == WeeklyTimerEvent.OFF
						|| event.getDayOfTheWeek() == WeeklyTimerEvent.EVERYDAY
						|| event.getTime() < 0
						|| 1439 < event.getTime()) {
					continue;
				}
				// Weekly slots are placed on their own day of the week.
				timeByWeek = getTimeByWeek(event.getTime(),
						event.getDayOfTheWeek());
			}

			// In case of searching an event
			// which has not been processed yet,
			// it is necessary to exclude the setting off.
			if (mode == SEARCH_MODE_FUTURE
					&& event.getType() == WeeklyTimerEvent.OFF) {
				// Reachable only for an OFF slot in a mode other than daily or weekly, since both
				// branches above already skip OFF.
				continue;
			}

			// search the smallest difference
			int diff = -1;
			if (mode == SEARCH_MODE_PASSED) {
				diff = getDiffWithCurrentTimeAndPassedTimeByWeek(timeByWeek);
			} else if (mode == SEARCH_MODE_FUTURE) {
				diff = getDiffWithCurrentTimeAndFutureTimeByWeek(timeByWeek);
			}
			// The smaller distance wins. On an equal distance, the later slot replaces the result
			// when its type is greater or equal. So MAIN_POWER_ON (4) beats MAIN_POWER_OFF (3) at
			// the same minute, and between equal types the later list entry wins.
			if (diffTmp > diff) {
				diffTmp = diff;
				resultEvent = event;
			} else if (diffTmp == diff) {
				// Processing due to equals by desition order
				if (resultEvent == null) {
					resultEvent = event;
				} else if (resultEvent.getType() <= event.getType()) {
					// In cse of two event match,
					// return to the bigger number.
					if (resultEvent.getType() < event.getType()) {
						resultEvent = event;
					} else {
						// Same type: take the later one in the list
						resultEvent = event;
					}
				}
			}
		}
		return resultEvent;
	}

	/**
	 * Distance back to the last occurrence, 0 to 10079 minutes. With now at Tuesday 08:30 (3390),
	 * an event at 3000 is 390 back, and one at 4000 wraps to 3390 + 10080 - 4000 = 9470. An event
	 * at the current minute gives 0, so it counts as passed.
	 */
	private int getDiffWithCurrentTimeAndPassedTimeByWeek(int timeByWeek) {
		int currentTimeByWeek = getTimeByWeek(getCurrentTime(),
				getCurrentDayOfTheWeek());
		if (currentTimeByWeek >= timeByWeek) {
			return currentTimeByWeek - timeByWeek;
		} else {
			// Follow the event usually occurs after a week
			return currentTimeByWeek
					+ WeeklyTimerEvent.MAX_TIME - timeByWeek;
		}
	}

	/**
	 * Distance forward to the next occurrence, 1 to 10080 minutes. With now at 3390, an event at
	 * 4000 is 610 ahead, and one at 3000 is 3000 + 10080 - 3390 = 9690. An event at the current
	 * minute is a full week (10080) away.
	 */
	private int getDiffWithCurrentTimeAndFutureTimeByWeek(int timeByWeek) {
		int currentTimeByWeek = getTimeByWeek(getCurrentTime(),
				getCurrentDayOfTheWeek());
		if (currentTimeByWeek < timeByWeek) {
			return timeByWeek - currentTimeByWeek;
		} else {
			// It will happen after a week.
			return timeByWeek + WeeklyTimerEvent.MAX_TIME
					- currentTimeByWeek;
		}
	}

	/*
	 * minutes from the start of Sunday
	 */
	private int getTimeByWeek(int timeOfDay, int dayOfTheWeek) {
		// Day 1 (Sunday) to 7 (Saturday) times 1440, plus the minute of the day. Example: Tuesday
		// (3) at 08:30 gives 510 + 2 * 1440 = 3390. EVERYDAY (0) must first be replaced by a real
		// day; here it throws NumberFormatException.
		if (dayOfTheWeek == 0) {
			Log.e(TAG, "dayOfTheWeek is wrong:" + dayOfTheWeek);
			throw new NumberFormatException();
		}
		return timeOfDay + (dayOfTheWeek - 1) * 24 * 60;
	}

	// minutes from midnight of today
	private int getCurrentTime() {
		// Example: 14:05 gives 14 * 60 + 5 = 845; seconds are dropped.
		Calendar calendar = getCalendar();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// minutes from midnight
		return (hour * 60) + minute;
	}

	/**
	 * Converts Calendar's DAY_OF_WEEK into the WeeklyTimerEvent day constants. It never returns
	 * EVERYDAY, since every day maps to 1-7 and anything else throws.
	 */
	private int getCurrentDayOfTheWeek() {
		int result = WeeklyTimerEvent.EVERYDAY;
		int currentDayOfWeek = getCalendar().get(Calendar.DAY_OF_WEEK);
		switch (currentDayOfWeek) {
		case Calendar.SUNDAY:
			result = WeeklyTimerEvent.SUNDAY;
			break;
		case Calendar.MONDAY:
			result = WeeklyTimerEvent.MONDAY;
			break;
		case Calendar.TUESDAY:
			result = WeeklyTimerEvent.TUESDAY;
			break;
		case Calendar.WEDNESDAY:
			result = WeeklyTimerEvent.WEDNESDAY;
			break;
		case Calendar.THURSDAY:
			result = WeeklyTimerEvent.THURSDAY;
			break;
		case Calendar.FRIDAY:
			result = WeeklyTimerEvent.FRIDAY;
			break;
		case Calendar.SATURDAY:
			result = WeeklyTimerEvent.SATURDAY;
			break;
		default:
			// wrong result
			throw new AssertionError("currentDayOfWeek:" + currentDayOfWeek);
		}
		return result;
	}

	/**
	 * A fresh Calendar for the current instant in the default time zone; each caller gets its own
	 * snapshot.
	 */
	private Calendar getCalendar() {
		Calendar instance = Calendar.getInstance();
		instance.setTimeZone(TimeZone.getDefault());
		return instance;
	}

	/**
	 * Picks the next future event and sets a one-shot alarm carrying its type. Off events trigger
	 * 50 s (50000 ms) early, on events at their exact minute. When no usable event exists, it
	 * returns early and leaves any existing alarm as it is.
	 */
	private void setRecentFutureEventToAlarm() {
		WeeklyTimerEvent weeklyTimerEvent = searchRecentEvent(SEARCH_MODE_FUTURE);
		if (weeklyTimerEvent == null) {
			return;
		}
		long setTime = getNextTime(weeklyTimerEvent);
		// In case of calling a callback function before an event time,
		// treat as the processing of the event time
		if (WeeklyTimerEvent.SLEEP_OFF == weeklyTimerEvent.type ||
				WeeklyTimerEvent.MAIN_POWER_OFF == weeklyTimerEvent.type) {
			setTime = setTime - 50000L;
		}
		Intent intent = new Intent();
		intent.setAction(TIMEUP_WEEKLY_TIMER_AND_DISP);
		intent.putExtra(KEY_EVENT_TYPE, weeklyTimerEvent.type);
		setEventToAlarmManager(intent, setTime);
	}

	/**
	 * Turns the event's day and minute into an absolute time: today plus getDaysAfterTheNow days,
	 * at the event's hour and minute with zero seconds. Example: on Wednesday at 10:00, a Monday
	 * 08:30 event is 2 + 7 - 4 = 5 days ahead. An EVERYDAY event uses today, and if its time has
	 * passed it moves to tomorrow rather than a week later.
	 */
	private long getNextTime(WeeklyTimerEvent event) {
		int type = event.getType();

		int day = event.getDayOfTheWeek();
		if (day == WeeklyTimerEvent.EVERYDAY) {
			day = getCurrentDayOfTheWeek();
		}
		int time = event.getTime();
		int hour = time / 60;
		int minute = time % 60;
		Calendar calendar = getCalendar();
		int daysAfterTheNow = getDaysAfterTheNow(day, hour, minute);
		if (event.getDayOfTheWeek() == WeeklyTimerEvent.EVERYDAY && daysAfterTheNow == 7) {
			daysAfterTheNow = 1;
		}
		calendar.add(Calendar.DAY_OF_MONTH, daysAfterTheNow);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Log.i(TAG, "NEXT EVENT TIME : " + (calendar.get(Calendar.MONTH) + 1)
				+ "/"
				+ calendar.get(Calendar.DAY_OF_MONTH) + " "
				+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ getLogDispMinute(calendar.get(Calendar.MINUTE)));
		Log.i(TAG, "NEXT EVENT TYPE : " + type);
		return calendar.getTimeInMillis();
	}

	/**
	 * Pads the minute to two digits for the log, so 7 becomes "07".
	 */
	private String getLogDispMinute(int minute) {
		String result;
		if (minute < 10) {
			result = "0" + minute;
		} else {
			result = String.valueOf(minute);
		}
		return result;
	}

	/**
	 * Days from today to the given weekday (1-7), from 0 to 7. On the same weekday, a time already
	 * passed gives 7, and an exact hour and minute match gives 0, meaning today at that minute.
	 */
	private int getDaysAfterTheNow(int day, int hour, int minute) {
		int daysAfterTheNow = 0;
		int currentday = getCurrentDayOfTheWeek();
		int currentHour = getCalendar().get(Calendar.HOUR_OF_DAY);
		int currentMinute = getCalendar().get(Calendar.MINUTE);
		if (currentday < day) {
			daysAfterTheNow = day - currentday;
		} else if (currentday > day) {
			daysAfterTheNow = day + 7 - currentday;
		} else {
			// In the case of it is the same day of the week,
			// against a time also a comparison.
			if (currentHour < hour) {
				// leave as.
			} else if (currentHour > hour) {
				// It will happen after a week.
				daysAfterTheNow = 7;
			} else {
				// hours are the same
				if (currentMinute < minute) {
					// leave as.
				} else if (currentMinute > minute) {
					// It will happen after a week.
					daysAfterTheNow = 7;
				}
			}
		}
		return daysAfterTheNow;
	}

	/**
	 * The intent differs only in its extras, and the request code is fixed at 0. Because
	 * PendingIntent matching ignores extras, FLAG_CANCEL_CURRENT plus cancel replaces any earlier
	 * alarm built here, so at most one such alarm is pending. RTC uses wall-clock time and does
	 * not wake the device.
	 */
	private void setEventToAlarmManager(Intent intent, long triggerTime) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pendingIntent);
		am.setTimeZone(TimeZone.getDefault().getID());
		am.set(AlarmManager.RTC, triggerTime, pendingIntent);
	}

	/**
	 * A code matches only when a code is set, the input is non-null, the input parses as an int,
	 * and the two strings are equal. Example: "0123" passes the parse and matches a stored "0123"
	 * but not "123"; "12a" fails the parse.
	 */
	private boolean matchUnlockCode(String settingClearCode,
			String inputClearCode) {
		boolean result = false;
		if (settingClearCode == null) {
			Log.d(TAG, "code is not yet set. ");
		} else if (inputClearCode == null) {
			Log.d(TAG, "inputClearCode is null. ");
		} else if (inputClearCode == "") {
			Log.d(TAG, "inputClearCode is empty. ");
		} else {
			// input clear code is number or symbol?
			try {
				Integer.parseInt(inputClearCode);
			} catch (NumberFormatException e) {
				Log.e(TAG, "inputClearCode is illegal");
				e.printStackTrace();
				return result;
			}
			if (settingClearCode.equals(inputClearCode)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Copies the setting into the fields the searches read. The event list is built last, so if
	 * building it throws, the scalar fields are already replaced.
	 */
	private void loadWeeklyClearCodeSetting(
			WeeklyClearCodeSetting weeklyClearCodeSetting) {
		weeklyClearSetting = weeklyClearCodeSetting.getCode_setting();
		clearCode = weeklyClearCodeSetting.getPower_on_code();
		weeklyTimerMode = weeklyClearCodeSetting.getWeekly_mode();
		weeklyTimerEventList = loadWeeklyTimerEventList(weeklyClearCodeSetting);
	}

	/**
	 * Expands the flat lists into 80 events: indices 0-9 are Sunday, 10-19 Monday, and so on up to
	 * 60-69 for Saturday, with 70-79 as EVERYDAY slots. Example: index 23 is the fourth Tuesday
	 * slot. Both lists need at least 80 entries, and entries beyond 80 are ignored.
	 */
	private List<WeeklyTimerEvent> loadWeeklyTimerEventList(
			WeeklyClearCodeSetting weeklyClearCodeSetting) {
		List<Integer> weekly_time = weeklyClearCodeSetting.getWeeklyTimeList();
		List<Integer> weekly_event = weeklyClearCodeSetting.getWeeklyEventList();

		List<WeeklyTimerEvent> returnWeeklyTimerEventList = new ArrayList<WeeklyTimerEvent>();
		int i;
		WeeklyTimerEvent weeklyTimerEvent;
		for (i = 0; i < 10; i++) {
			weeklyTimerEvent = new WeeklyTimerEvent();
			weeklyTimerEvent.setDayOfTheWeek(WeeklyTimerEvent.SUNDAY);
			weeklyTimerEvent.setTime(weekly_time.get(i));
			weeklyTimerEvent.setType(weekly_event.get(i));
			returnWeeklyTimerEventList.add(weeklyTimerEvent);
		}
		for (i = 10; i < 20; i++) {
			weeklyTimerEvent = new WeeklyTimerEvent();
			weeklyTimerEvent.setDayOfTheWeek(WeeklyTimerEvent.MONDAY);
			weeklyTimerEvent.setTime(weekly_time.get(i));
			weeklyTimerEvent.setType(weekly_event.get(i));
			returnWeeklyTimerEventList.add(weeklyTimerEvent);
		}
		for (i = 20; i < 30; i++) {
			weeklyTimerEvent = new WeeklyTimerEvent();
			weeklyTimerEvent.setDayOfTheWeek(WeeklyTimerEvent.TUESDAY);
			weeklyTimerEvent.setTime(weekly_time.get(i));
			weeklyTimerEvent.setType(weekly_event.get(i));
			returnWeeklyTimerEventList.add(weeklyTimerEvent);
		}
		for (i = 30; i < 40; i++) {
			weeklyTimerEvent = new WeeklyTimerEvent();
			weeklyTimerEvent.setDayOfTheWeek(WeeklyTimerEvent.WEDNESDAY);
			weeklyTimerEvent.setTime(weekly_time.get(i));
			weeklyTimerEvent.setType(weekly_event.get(i));
			returnWeeklyTimerEventList.add(weeklyTimerEvent);
		}
		for (i = 40; i < 50; i++) {
			weeklyTimerEvent = new WeeklyTimerEvent();
			weeklyTimerEvent.setDayOfTheWeek(WeeklyTimerEvent.THURSDAY);
			weeklyTimerEvent.setTime(weekly_time.get(i));
			weeklyTimerEvent.setType(weekly_event.get(i));
			returnWeeklyTimerEventList.add(weeklyTimerEvent);
		}
		for (i = 50; i < 60; i++) {
			weeklyTimerEvent = new WeeklyTimerEvent();
			weeklyTimerEvent.setDayOfTheWeek(WeeklyTimerEvent.FRIDAY);
			weeklyTimerEvent.setTime(weekly_time.get(i));
			weeklyTimerEvent.setType(weekly_event.get(i));
			returnWeeklyTimerEventList.add(weeklyTimerEvent);
		}
		for (i = 60; i < 70; i++) {
			weeklyTimerEvent = new WeeklyTimerEvent();
			weeklyTimerEvent.setDayOfTheWeek(WeeklyTimerEvent.SATURDAY);
			weeklyTimerEvent.setTime(weekly_time.get(i));
			weeklyTimerEvent.setType(weekly_event.get(i));
			returnWeeklyTimerEventList.add(weeklyTimerEvent);
		}
		for (i = 70; i < 80; i++) {
			weeklyTimerEvent = new WeeklyTimerEvent();
			weeklyTimerEvent.setDayOfTheWeek(WeeklyTimerEvent.EVERYDAY);
			weeklyTimerEvent.setTime(weekly_time.get(i));
			weeklyTimerEvent.setType(weekly_event.get(i));
			returnWeeklyTimerEventList.add(weeklyTimerEvent);
		}
		return returnWeeklyTimerEventList;
	}

	/**
	 * Compares a new setting with the fields currently loaded, before they are overwritten. Events
	 * are rebuilt and compared slot by slot on day, time and type. Before any load the list is
	 * empty, so the size check reports a change even if the scalar fields match.
	 */
	private boolean isChanged(WeeklyClearCodeSetting weeklyClearCodeSetting) {
		if (weeklyClearCodeSetting == null) {
			return true;
		}
		if (weeklyClearSetting != weeklyClearCodeSetting.getCode_setting()) {
			return true;
		}
		if (!TextUtils.equals(clearCode, weeklyClearCodeSetting.getPower_on_code())) {
			return true;
		}
		if (weeklyTimerMode != weeklyClearCodeSetting.getWeekly_mode()) {
			return true;
		}
		List<WeeklyTimerEvent> tmpWeeklyTimerEventList = loadWeeklyTimerEventList(weeklyClearCodeSetting);
		boolean result = false;
		if (weeklyTimerEventList.size() != tmpWeeklyTimerEventList.size()) {
			result = true;
		} else {
			for (int i = 0; i < weeklyTimerEventList.size(); i++) {
				if (weeklyTimerEventList.get(i).dayOfTheWeek != tmpWeeklyTimerEventList
						.get(i).dayOfTheWeek) {
					return true;
				}
				if (weeklyTimerEventList.get(i).time != tmpWeeklyTimerEventList
						.get(i).time) {
					return true;
				}
				if (weeklyTimerEventList.get(i).type != tmpWeeklyTimerEventList
						.get(i).type) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * One weekly timer slot. Day constants 1-7 line up with the (day - 1) * 1440 offset in
	 * getTimeByWeek, and EVERYDAY (0) is resolved to today before use. Types 1-4 are the on/off
	 * events, and OFF marks an unused slot.
	 */
	public static class WeeklyTimerEvent {
		/** days */
		public static final int EVERYDAY = 0;
		public static final int SUNDAY = 1;
		public static final int MONDAY = 2;
		public static final int TUESDAY = 3;
		public static final int WEDNESDAY = 4;
		public static final int THURSDAY = 5;
		public static final int FRIDAY = 6;
		public static final int SATURDAY = 7;
		/**
		 * Used for wraparound in the two distance helpers and as the starting distance in
		 * searchRecentEvent.
		 */
		public static final int MAX_TIME = 10080; // minutes in a week
		/** timer */
		public static final int OFF = 0;
		public static final int SLEEP_OFF = 1;
		public static final int SLEEP_ON = 2;
		public static final int MAIN_POWER_OFF = 3;
		public static final int MAIN_POWER_ON = 4;

		/**
		 * Minutes since midnight; searchRecentEvent skips values outside 0-1439.
		 */
		private int time; // 0-1439
		private int type;

		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		private int dayOfTheWeek;

		public int getDayOfTheWeek() {
			return dayOfTheWeek;
		}

		public void setDayOfTheWeek(int dayOfTheWeek) {
			this.dayOfTheWeek = dayOfTheWeek;
		}
	}

}
