/*
 * Receives broadcasts from the monitor service, the system and this app, and turns them into work
 * for AnnounceService. Most branches either start AnnounceService with a new explicit intent whose
 * action names the request, or redirect the received intent itself to AnnounceService with its
 * action and extras unchanged. Where display rules change, the matching flag in
 * WeeklyClearApplicatoin is set before judgeAndOpen is called, so the service judges against the
 * new flags. PANEL_STATE_ASK is answered in place through result extras, and panel state results
 * are re-sent as a local sticky broadcast. Actions that match no branch are ignored.
 */
package jp.co.velralio.advop.announce.weekly.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

import jp.co.velralio.advop.announce.AnnounceService;
import jp.co.velralio.advop.announce.EcoInfoScreen;
import jp.co.velralio.advop.cats.resources.WeeklyClearCodeSetting;
import jp.co.velralio.advop.cats.resources.WeeklyClearDispReq;

/**
 * モニターサービス等から来るイベントを受信するレシーバー
 *
 */
public class WeeklyClearDisplayEventReceiver extends BroadcastReceiver {

	/**
	 * ログ表示用タグ
	 */
	private static final String TAG =
			"Announce:" + WeeklyClearDisplayEventReceiver.class.getSimpleName();
	
	/**
	 * PANEL_STATE_ASKのPANEL_STATEのキー（入力）
	 */
	public static final String KEY_PANEL_STATE_ASK_PANEL_STATE = "PANEL_STATE";

	/**
	 * PANEL_STATE_ASKのレスポンスのアプリケーション識別子のキー（出力）
	 */
	public static final String KEY_PANEL_STATE_ASK_RESPONCE_APPLI_NAME = "RESPONCE_APPLI_NAME";

	/**
	 * 変更されたminfoリソースのリソース名のキー
	 */
	private static final String INTENT_EXTRA_KEY_RESOURCE_NAME = "RESOURCE_NAME";
	
	/**
	 * 変更されたminfoリソースのリソース内容のキー
	 */
	private static final String INTENT_EXTRA_KEY_RESOURCE_OBJECT = "RESOURCE_OBJECT";

	/**
	 * パネル状態の通知イベント
	 */
	private static final String PANEL_STATE_RESULT =
			"jp.co.velralio.advop.monitorservice.PANEL_STATE_RESULT";

	/**
	 * LCDの状態
	 */
	public static final String KEY_PANEL_STATE = "PANEL_STATE";

	/**
	 * PANEL_STATE_RESULTをローカルのstickyブロードキャストで通知する際のアクション
	 */
	public static final String LOCAL_STICKY_ACTION_PANEL_STATE_RESULT =
			"LOCAL_STICKY_ACTION_PANEL_STATE_RESULT";
	/**
	 * パネルの状態を問い合わせる意図の定義
	 */
	public static final String PANEL_STATE_ASK =
			"jp.co.velralio.advop.monitorservice.PANEL_STATE_ASK";
	
	/**
	 * PANEL_STATE:0:LCD ON
	 */
	public static final int PANEL_STATE_ASK_PANEL_STATE_LCD_ON = 0;

	/**
	 * PANEL_STATE:1:LCD OFF
	 */
	public static final int PANEL_STATE_ASK_PANEL_STATE_LCD_OFF = 1;

	/**
	 * PANEL_STATE:2:スリープ状態
	 */
	public static final int PANEL_STATE_ASK_PANEL_STATE_LCD_SLEEP = 2;
	
	/**
	 * 表示状態:off
	 */
	private static final String DISPLAYED_OFF = "off";

	/**
	 * 表示状態:on
	 */
	private static final String DISPLAYED_ON = "on";

	/**
	 * FORCE遷移モード開始通知
	 */
	private static final String ADVOP_OWNER_FORCE_TRANSITION =
			"jp.co.velralio.advop.legacy.ADVOP_OWNER_FORCE_TRANSITION";

	/**
	 * FORCE遷移モード解除通知
	 */
	private static final String ADVOP_CANCEL_OWNER_FORCE_TRANSITION =
			"jp.co.velralio.advop.legacy.ADVOP_CANCEL_OWNER_FORCE_TRANSITION";


	/**
	 * 表示状態の通知
	 */
	private static final String DISPLAYED_STATE_INFO =
			"jp.co.rioch.advop.stateinfo.DISPLAYED_STATE_INFO";

	/**
	 * 週間通知タイマーのTIMEUPで来るインテント
	 */
	static public final String TIMEUP_WEEKLY_TIMER_AND_DISP =
			"jp.co.velralio.advop.annouence.TIMEUP_WEEKLY_TIMER_AND_DISP";

	/**
	 * 設定が変更され、表示可否の判断が必要になった時のインテント
	 */
	private static final String SETTING_CHANGED_AND_DISP_ON =
			"jp.co.velralio.advop.annouence.SETTING_CHANGED_AND_DISP_ON";

	/**
	 * 週間通知コード設定をAnnounceServiceに渡すインテント
	 */
	private static final String SET_WEEKLY_TIMER_SETTING =
			"jp.co.velralio.advop.annouence.SET_WEEKLY_TIMER_SETTING";

	/**
	 * 配送設定中情報呼出によってAnnounceケサービスで配送設定中情報を開いてもいいい判断をさせるためのインテント
	 */
	static public final String JUDGE_AND_DISP_WEEKLY_CLEAR =
			"jp.co.velralio.advop.annouence.JUDGE_AND_DISP_WEEKLY_CLEAR";

	/**
	 * 配送設定中情報を強制的に閉じさせるためのインテント
	 */
	private static final String FORCE_CLOSE_WEEKLY_CLEAR =
			"jp.co.velralio.advop.annouence.FORCE_CLOSE_WEEKLY_CLEAR";

	/**
	 * コードをResourceの形で受け取った時に来るアップデイトイベント
	 */
	private static final String DID_CHANGE_RESOURCE_WEEKLY_CLEAR_CODE_SETTING =
			"jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.WeeklyClearCodeSetting";

	/**
	 * 配送設定中情報呼出可否Resourceの更新イベント
	 */
	private static final String DID_CHANGE_RESOURCE_WEEKLY_CLEAR_DISP_REQ =
			"jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.WeeklyClearDispReq";

	/**
	 * コードのキー
	 */
	private static final String KEY_CODE = "code";

	/**
	 * 表示可否のキー
	 */
	private static final String KEY_DISPLAYED = "disp";

	/**
	 * 配送設定中情報Resourceが閉じてもいいことを示す値
	 */
	private static final int CLOSE_WEEKLY_CLEAR = 0;

	/**
	 * 配送設定中情報Resourceが開いてもいいことを示す値
	 */
	private static final int OPEN_WEEKLY_CLEAR = 1;

	/**
	 * パネル状態:ON
	 */
	private static final int ON = 0;

	/**
	 * パネル状態:OFF
	 */
	private static final int OFF = 1;

	/**
	 * パネル状態:Sleep
	 */
	private static final int Sleep = 2;

	/**
	 * CATSが繋がったことを通知するIntent定義
	 */
	private static final String CATS_CONNECTED =
		"jp.co.velralio.advop.monitorservice.CATS_CONNECTED";

	/**
	 * すでにクリアされたことの通知をAnnounceServiceに要求するインテント
	 */
	private static final String NOTIFY_ALREADY_CLEAR =
			"jp.co.velralio.advop.annouence.NOTIFY_ALREADY_CLEAR";

	/**
	 * 週間通知コードが一致しているかを見るインテント
	 */
	private static final String MATCH_WEEKLY_CLEAR_CODE_REQ = "jp.co.velralio.advop.annouence.MATCH_WEEKLY_CLEAR_CODE_REQ";

	/**
	 * 電源モードの通知イベント
	 */
	public static final String POWER_MODE_RESULT =
			"jp.co.velralio.advop.monitorservice.POWER_MODE_RESULT";

	/**	時刻が変更 */
	public static final String TIME_SET =
			"android.intent.action.TIME_SET";
	/**	タイムゾーンが変更 */
	public static final String TIMEZONE_CHANGED =
			"android.intent.action.TIMEZONE_CHANGED";
	/**	日付が変更 */
	public static final String DATE_CHANGED =
			"android.intent.action.DATE_CHANGED";
	/**
	 * 起動完了Intent
	 */
	public static final String BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

	/**
	 * システム設定の変更通知
	 */
	private static final String CER_SETTING_SYS = "jp.co.velralio.advop.auth.CER_SETTING_SYS";

	/**
	 * POWER_MODE_RESULTの電源モードのキー
	 */
	public static final String KEY_POWER_MODE = "POWER_MODE";

	/**
	 * 電源状態
	 * 通電OFF待ち
	 */
	public static final int POWER_MODE_ENGINE_OFF = 4;

	/**
	 * パネルの起動情報の通知
	 */
	public static final String PANEL_WAKEUP_INFO =
			"jp.co.velralio.advop.monitorservice.PANEL_WAKEUP_INFO";

	/**
	 *PANEL_WAKEUP_INFOの値のキー
	 */
	public static final String PANEL_WAKEUP_INFO_KEY = "value";

	/**
	 * PANEL_WAKEUP_INFOのパラメータ:0:LCD OFF
	 */
	public static final int PANEL_WAKEUP_INFO_LCD_OFF = 0;

	/**
	 * PANEL_WAKEUP_INFOのパラメータ:1:LCD ON
	 */
	public static final int PANEL_WAKEUP_INFO_LCD_ON = 1;

	/**
	 * PANEL_WAKEUP_INFOのパラメータ:2:QUICK BOOT
	 */
	public static final int PANEL_WAKEUP_INFO_QUICK_BOOT = 2;

	/**
	 * intent受信時のメイン処理.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Every branch calls equals on intent.getAction(), so the intent must carry an action;
		// branches are tested in order and only the first match runs.
		Log.i(TAG, "onReceive:action:"+ intent.getAction());
		/** パネル状態を受け取った */
		if (intent.getAction().equals(PANEL_STATE_RESULT)) {
			/** パネル状態をローカルのstickyブロードキャストで通知する */
			Intent panelStateIntent = new Intent(LOCAL_STICKY_ACTION_PANEL_STATE_RESULT);
			// Bundle.getInt returns 0 for a missing key, and 0 is ON, so a PANEL_STATE_RESULT
			// without PANEL_STATE is re-sent as ON and also triggers a judgement.
			panelStateIntent.putExtra(KEY_PANEL_STATE ,intent.getExtras().getInt(KEY_PANEL_STATE));

			// Being sticky, the last panel state stays available to receivers registered later.
			context.sendStickyBroadcast(panelStateIntent);

			int updatePanelState = intent.getExtras().getInt(KEY_PANEL_STATE);
			/** ONの状態なら表示可否を判断させる */
			Log.i(TAG ,"updatePaanelState:"+ updatePanelState);
			// Only ON (0) requests a judgement; OFF (1) and Sleep (2) are just re-broadcast.
			if(updatePanelState == ON) {
				judgeAndOpen(context);
			}
		}
		/** 設定が変更され、表示可否の判断を要求された */
		else if (intent.getAction().equals(SETTING_CHANGED_AND_DISP_ON)) {
			judgeAndOpen(context);
		}
		/** 配送設定中情報呼出可否Resourceの更新イベント*/
		else if (intent.getAction().equals(DID_CHANGE_RESOURCE_WEEKLY_CLEAR_DISP_REQ)) {

			/** 配送通知呼び出し有無を取得する */
			WeeklyClearDispReq weeklyClearDispReq = new WeeklyClearDispReq(
					(HashMap<String, Object>) intent.getSerializableExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT));

			// disp 0 marks another control panel window as open and forces a close, and disp 1
			// clears that mark and asks for a judgement; any other value changes nothing.
			if (weeklyClearDispReq.getDisp() == CLOSE_WEEKLY_CLEAR) {
				Log.i(TAG ,"WeeklyClearDispReq:"+ CLOSE_WEEKLY_CLEAR);

				/** 他のコントロールパネルウィンドウが開いている状態とする */
				WeeklyClearApplicatoin.setDispAnotherCtlWindow(true);

				/** 配送設定中情報を閉じさせる */
				close(context);
			}
			else if (OPEN_WEEKLY_CLEAR == weeklyClearDispReq.getDisp()) {
				// The flag is cleared before judgeAndOpen so the judgement sees the other window
				// as closed.
				Log.i(TAG ,"WeeklyClearDispReq:"+ OPEN_WEEKLY_CLEAR);

				/** 他のコントロールパネルウィンドウが閉じた状態とする */
				WeeklyClearApplicatoin.setDispAnotherCtlWindow(false);

				/** 配送設定中情報を開く判断をさせる */
				judgeAndOpen(context);
			}
		}
		/** FORCE遷移モード開始シグナル */
		else if (intent.getAction().equals(ADVOP_OWNER_FORCE_TRANSITION)) {

			/** 画面遷移モード状態とする */
			WeeklyClearApplicatoin.setForceTrransitionMode(true);

			/** やってきた時にまず画面を閉じる */
			close(context);

			/** EcoInfoScreenにFORCE遷移開始を通知する */
			EcoInfoScreen.getInstance(context).onReceiveOwnerForceTransition();

		}
		/** FORCE遷移モード解除シグナル */
		else if (intent.getAction().equals(ADVOP_CANCEL_OWNER_FORCE_TRANSITION)) {

			/** 画面遷移モード状態を解除する */
			WeeklyClearApplicatoin.setForceTrransitionMode(false);

			/** ひとまず画面の開閉要求出す */
			judgeAndOpen(context);

			/** EcoInfoScreenにFORCE遷移解除を通知する */
			EcoInfoScreen.getInstance(context).onReceiveCancelOwnerForceTransition();

		}else if (intent.getAction().equals(TIME_SET)
				|| intent.getAction().equals(TIMEZONE_CHANGED)
				|| intent.getAction().equals(DATE_CHANGED)
				|| intent.getAction().equals(TIMEUP_WEEKLY_TIMER_AND_DISP)) {

			// AnnounceServiceで処理させるよう起動をかける
			intent.setClass(context, AnnounceService.class);
			// The received intent is redirected, not rebuilt, so AnnounceService gets the original
			// time, date or timeup action with its extras and tells them apart itself.
			context.startService(intent);

		}
		else if (intent.getAction().equals(DID_CHANGE_RESOURCE_WEEKLY_CLEAR_CODE_SETTING)) {
			/** コード情報がリソースの形で来た場合*/
			/** 処理させる */
			setWeeklyTimerSetting(context, intent);

			/** 表示可否確認 */
			judgeAndOpen(context);
		}
		else if (intent.getAction().equals(CATS_CONNECTED)) {
			/* 表示可否確認 */
			judgeAndOpen(context);

			/* すでにクリアされたことの通知を要求する */
			notifyAlreadyClear(context);

			// The order here is: request a judgement, request the already-clear notice, then hand
			// the CATS_CONNECTED intent itself to AnnounceService.
			notifyCatsConnected(context, intent);

		}
		else if (intent.getAction().equals(MATCH_WEEKLY_CLEAR_CODE_REQ)) {
			/** 週間通知コード判断意図を受け取った場合*/

			matchWeeklyClearCode(context, intent);
		}
		else if (intent.getAction().equals(CER_SETTING_SYS)) {
			/** システム設定の変更通知を受け取った場合*/
			setSysSetting(context, intent);

			/** 表示可否確認 */
			judgeAndOpen(context);
		} else if (intent.getAction().equals(POWER_MODE_RESULT)) {
			// A missing POWER_MODE reads as 0, which is not POWER_MODE_ENGINE_OFF (4).
			int mode = intent.getExtras().getInt(KEY_POWER_MODE);
			Log.i(TAG ,"mode:"+ mode);
			/** 通電OFF待ちならコード比較待ち状態を解除する */
			if (mode == POWER_MODE_ENGINE_OFF) {
				// Only mode 4 clears the wait state; every other mode leaves it as it was.
				WeeklyClearApplicatoin.setWaitWeeklyTimerCodeState(false);
			}
		} else if (intent.getAction().equals(PANEL_WAKEUP_INFO)) {
			// A missing value reads as 0, which is PANEL_WAKEUP_INFO_LCD_OFF.
			int value = intent.getExtras().getInt(PANEL_WAKEUP_INFO_KEY);
			Log.i(TAG ,"value:"+ value);
			/** コード比較待ち状態を解除する */
			WeeklyClearApplicatoin.setWaitWeeklyTimerCodeState(false);

			// The wait state is cleared for every wake-up value, but only LCD_OFF (0) starts the
			// timer and asks for a judgement; LCD_ON (1) and QUICK_BOOT (2) stop after clearing.
			if (value == PANEL_WAKEUP_INFO_LCD_OFF) {
					//タイマーを開始し、表示可否を判断させる
					WeeklyClearApplicatoin.getDisplayPreUpdateTimer().start();
					// The timer is started before the judgement request, so the 1000 ms window in
					// which PANEL_STATE_ASK is answered is already open when AnnounceService is
					// started.
					judgeAndOpen(context);
			}
		}
		else if (intent.getAction().equals(PANEL_STATE_ASK)) {
			/** パネル状態の問い合わせを受け取った */
			int panelState = intent.getExtras().getInt(KEY_PANEL_STATE_ASK_PANEL_STATE);
			// A missing PANEL_STATE reads as 0, LCD ON, which never gets an answer.
			Log.i(TAG ,"panelState:"+ panelState);
			
			/** タイマー動作中にスリープ状態を問われた場合、自アプリ名を応答する */
			if(WeeklyClearApplicatoin.getDisplayPreUpdateTimer().isRunning()
				&& panelState == PANEL_STATE_ASK_PANEL_STATE_LCD_SLEEP){
					// Answers only when asked about sleep (2) while the pre-update timer runs.
					// getResultExtras(true) returns an empty bundle when none exists yet, and the
					// package name is added under RESPONCE_APPLI_NAME; result extras reach the
					// sender only for an ordered broadcast.
					Bundle extras = getResultExtras(true);
					extras.putString(KEY_PANEL_STATE_ASK_RESPONCE_APPLI_NAME,
							context.getApplicationContext().getPackageName());
					setResultExtras(extras);
			}
		}
		else if (intent.getAction().equals(BOOT_COMPLETED)) {
			// After boot only a judgement is requested.
			judgeAndOpen(context);
		}
	}

	/**
	 * Carries only the JUDGE_AND_DISP_WEEKLY_CLEAR action, with no extras, so callers set any
	 * changed flag in WeeklyClearApplicatoin before calling it.
	 */
	private void judgeAndOpen(Context context){
		Intent req_intent = new Intent(JUDGE_AND_DISP_WEEKLY_CLEAR);
		req_intent.setClass(context, AnnounceService.class);
		context.startService(req_intent);
	}

	/**
	 * Same shape as judgeAndOpen but with FORCE_CLOSE_WEEKLY_CLEAR; it touches no flag, so callers
	 * set the blocking flag first.
	 */
	private void close(Context context) {
		Intent req_intent = new Intent(FORCE_CLOSE_WEEKLY_CLEAR);
		req_intent.setClass(context, AnnounceService.class);
		context.startService(req_intent);
	}

	/**
	 * The resource map from the extra is wrapped in WeeklyClearCodeSetting and re-sent under the
	 * same RESOURCE_OBJECT key with the SET_WEEKLY_TIMER_SETTING action, so AnnounceService
	 * receives the typed object rather than the raw map.
	 */
	private void setWeeklyTimerSetting(Context context, Intent intent) {
		WeeklyClearCodeSetting weeklyClearCodeSetting = new WeeklyClearCodeSetting(
				(HashMap<String, Object>) intent.getSerializableExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT));

		/** AnnouncServiceに処理を要求するIntent生成 */
		Intent req_intent = new Intent(SET_WEEKLY_TIMER_SETTING);

		/** AnnounceServiceを設定 */
		req_intent.setClass(context, AnnounceService.class);

		/** 設定をIntentに格納する */
		req_intent.putExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT, weeklyClearCodeSetting);

		/** AnnounceServiceを起動する */
		context.startService(req_intent);

	}

	/**
	 * Redirects the received intent, keeping its MATCH_WEEKLY_CLEAR_CODE_REQ action and extras;
	 * setClass changes that intent object in place.
	 */
	private void matchWeeklyClearCode(Context context, Intent intent) {

		// AnnounceServiceで処理させるよう起動をかける
		intent.setClass(context, AnnounceService.class);
		context.startService(intent);

	}

	/**
	 * Called last in the CATS_CONNECTED branch, after the two new requests have been started.
	 */
	private void notifyCatsConnected(Context context , Intent intent) {
		// AnnounceServiceで処理させるよう起動をかける
		intent.setClass(context, AnnounceService.class);
		context.startService(intent);

	}

	/**
	 * Forwards the CER_SETTING_SYS intent unchanged apart from its target; the caller then asks
	 * for a judgement.
	 */
	private void setSysSetting(Context context, Intent intent) {

		// AnnounceServiceで処理させるよう起動をかける
		intent.setClass(context, AnnounceService.class);
		context.startService(intent);

	}

	/**
	 * Builds a fresh intent with only the NOTIFY_ALREADY_CLEAR action and no extras.
	 */
	private void notifyAlreadyClear(Context context) {
		/** AnnouncServiceに処理を要求するIntent生成 */
		Intent req_intent = new Intent(NOTIFY_ALREADY_CLEAR);

		/** AnnounceServiceを設定 */
		req_intent.setClass(context, AnnounceService.class);

		/** AnnounceServiceを起動する */
		context.startService(req_intent);

	}

}
