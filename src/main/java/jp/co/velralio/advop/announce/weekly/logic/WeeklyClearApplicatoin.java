/*
 * Holds process-wide static state shared by the receiver, the display-transition states and
 * AnnounceService: five flags that block the weekly display, a clear-done flag, a
 * display-suppression flag and two lazily built timers. isDispHiPriorityWindow combines the five
 * blocking flags into one answer. Most accessors are static synchronized, so they lock on the
 * class object, while the timers are volatile fields created on first request.
 */
package jp.co.velralio.advop.announce.weekly.logic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.advop.announce.AnnounceService;
import jp.co.velralio.advop.announce.common.UtilTimer;

/**
 * アプリケーション
 *
 */
public class WeeklyClearApplicatoin extends Application{

	/**
	 * ログ表示用タグ
	 */
	private static final String TAG =
			"Announce:" + WeeklyClearApplicatoin.class.getSimpleName();

	/**
	 * 画面遷移モード中フラグ。 true:画面遷移モード中、false:画面遷移モード中でない
	 */
	private static boolean isForceTrransitionMode = false;

	/**
	 * UPの開発現場向け情報が開いているか<br>
	 * true:開いている、false:閉じている
	 */
	private static boolean isDispUp = false;

	/**
	 * 他のコントロールパネルウィンドウが開いているか<br>
	 * true:他のコントロールパネルウィンドウが開いている、false:開いていない
	 */
	private static boolean isDispAnotherCtlWindow = false;

	/**
	 * すでにクリアされたか<br>
	 * true:すでにクリアされた、false:クリアされていない
	 */
	private static boolean clearAlready = false;

	/**
	 * 週間通知タイマー到達に伴い、復帰できない状態かどうかを示すフラグ<br>
	 * true:復帰できない、false:復帰できる
	 */
	private static boolean waitWeeklyTimerCodeState = false;

	/**
	 * 言語ツールバーが開かれているか<br>
	 * true:言語ツールバーが開かれている、false:開かれていない
	 */
	private static boolean isLangWidget = false;

	/**
	 * 言語ツールバーが閉じられたのち、5000msec後にフラグを戻して表示判断を要求するタイマー
	 */
	private volatile static UtilTimer langWidgetDispFlagResetTimer = null;

	/**
	 * 1000msec動作して自身を停止するタイマー。<br>
	 * 動作中はパネル状態の問い合わせに応答する。<br>
	 */
	private volatile static UtilTimer displayPreUpdateTimer = null;

	/**
	 * 画面が止られているか<br>
	 * true:画面止られている、false:画面止られていない
	 */
	private static boolean isSuppressingDisplay = false;

	/**
	 * 画面遷移モード中フラグを設定する。
	 * @param isForceTrransitionMode 画面遷移モード中フラグ。 true:画面遷移モード中、false:画面遷移モード中でない
	 */
	synchronized public static void setForceTrransitionMode(boolean isForceTrransitionMode){
		Log.v(TAG ,"setForceTrransitionMode:"+ isForceTrransitionMode);
		WeeklyClearApplicatoin.isForceTrransitionMode = isForceTrransitionMode;
	}

	/**
	 * 画面遷移モード中かどうかを示す。<br>
	 * @return 画面遷移モード中フラグ。 true:画面遷移モード中、false:画面遷移モード中でない
	 */
	synchronized public static boolean isForceTrransitionMode(){
		Log.v(TAG ,"isForceTrransitionMode:"+ isForceTrransitionMode);
		// Read under the class lock, so it sees the value last written through
		// setForceTrransitionMode.
		return isForceTrransitionMode;
	}

	/**
	 * UPの開発現場向け情報のUPが開かれているかどうかフラグを設定する。
	 * @param isDispUp UPが開かれているかどうかフラグ<br>
	 * true:開いている<br>
	 * false:閉じている
	 */
	synchronized public static void setDispUp(boolean isDispUp){
		WeeklyClearApplicatoin.isDispUp = isDispUp;
	}

	/**
	 * ほかのControlPanelが開かれているかどうかフラグを設定する。
	 * @param isDispAnotherCtlWindow ControlPanelが開かれているかどうかフラグ<br>
	 * true:開いている<br>
	 * false:閉じている
	 */
	synchronized public static void setDispAnotherCtlWindow(boolean isDispAnotherCtlWindow){
		WeeklyClearApplicatoin.isDispAnotherCtlWindow = isDispAnotherCtlWindow;
	}

	/**
	 * 週間通知コードの比較をしている状態であることを表す
	 * @param waitWeeklyTimerCodeState true:比較している状態、false:比較していない状態
	 */
	public static void setWaitWeeklyTimerCodeState(boolean waitWeeklyTimerCodeState) {
		Log.v(TAG ,"setWaitWeeklyTimerCodeState:"+ waitWeeklyTimerCodeState);
		// Cleared by WeeklyClearDisplayEventReceiver on an engine-off POWER_MODE_RESULT and on
		// every PANEL_WAKEUP_INFO.
		WeeklyClearApplicatoin.waitWeeklyTimerCodeState = waitWeeklyTimerCodeState;
	}

	/**
	 * 言語ウィジェットが開かれているかどうかフラグを設定する。
	 * @param isLangWidget 言語ウィジェットが開かれているかどうかフラグ<br>
	 * true:開いている<br>
	 * false:閉じている
	 */
	synchronized public static void setLangWidget(boolean isLangWidget) {
		WeeklyClearApplicatoin.isLangWidget = isLangWidget;
	}

	/**
	 * 言語ウィジェットが開かれているかどうかを返す。
	 * @return 言語ウィジェットが開かれているかどうかフラグ<br>
	 * true:開いている<br>
	 * false:閉じている
	 */
	synchronized public static boolean isLangWidget() {
		return isLangWidget;
	}

	/**
	 * 優先度の高い画面や状態のいずれかが有効かを返す
	 * @return いずれかが有効か<br>
	 * true:有効<br>
	 * false:すべて無効
	 */
	synchronized public static boolean isDispHiPriorityWindow() {
		// True if any one of the five flags is set; clearAlready and isSuppressingDisplay play no
		// part. For example, with only isLangWidget true the result is true and all five values
		// are logged.
		boolean ret =
				isForceTrransitionMode ||
				isDispUp ||
				isDispAnotherCtlWindow ||
				WeeklyClearApplicatoin.waitWeeklyTimerCodeState ||
				isLangWidget
				;

		// The flag values are logged only when something is blocking, which shows which flag
		// caused it.
		if (ret) {
			Log.i(TAG, "isForceTrransitionMode:"+ isForceTrransitionMode);
			Log.i(TAG, ":isDispUp:"+ isDispUp);
			Log.i(TAG, ":isDispAnotherCtlWindow:"+ isDispAnotherCtlWindow);
			Log.i(TAG, ":waitWeeklyTimerCodeState:"+ waitWeeklyTimerCodeState);
			Log.i(TAG, ":isLangWidget:"+ isLangWidget);
		}
		return ret;
	}

	/**
	 * すでにクリアされたか
	 * @return すでにクリアされたか<br>
	 * true:すでにクリアされた<br>
	 * false:クリアされていない
	 */
	synchronized public static boolean isClearAlready() {
		return WeeklyClearApplicatoin.clearAlready;
	}

	/**
	 * すでにクリアされたかを設定する<br>
	 * @param clearAlready 設定するすでにクリアされたか<br>
	 * true:すでにクリアされた<br>
	 * false:クリアされていない
	 */
	synchronized public static void setClearAlready(boolean clearAlready) {
		// Changing this flag has no effect on isDispHiPriorityWindow.
		WeeklyClearApplicatoin.clearAlready = clearAlready;
	}

	/**
	 * 言語ウィジェットフラグを戻すタイマーを取得する。未生成なら生成する。
	 * @param context AnnounceService起動に使うコンテキスト
	 * @return タイマー
	 */
	static public UtilTimer getLangWidgetDispFlagResetTimer(final Context context) {
		// Built once on first call; the Context captured then is used for every later run, and the
		// Context passed on later calls is ignored.
		if(langWidgetDispFlagResetTimer == null){
			langWidgetDispFlagResetTimer = new UtilTimer(new Runnable() {
				@Override
				public void run() {
					// 言語ツールバーが閉じられたとみなしてフラグを戻し、表示判断を要求する
					setLangWidget(false);

					// The action matches what the receiver's judgeAndOpen sends, so after the 5000
					// ms set below the flag is cleared and AnnounceService is asked to judge the
					// display again.
					Intent req_intent = new Intent(WeeklyClearDisplayEventReceiver.JUDGE_AND_DISP_WEEKLY_CLEAR);

					req_intent.setClass(context, AnnounceService.class);
					context.startService(req_intent);
				}
			}, 5000L, "langWidgetDispFlagResetTimer");
		}
		return langWidgetDispFlagResetTimer;
	}

	/**
	 * 1000msec後に自身を停止するタイマーを取得する。未生成なら生成する。
	 * WeeklyClearDisplayEventReceiverで開始する。
	 * @return タイマー
	 */
	static public UtilTimer getDisplayPreUpdateTimer() {
		// Built once; its Runnable stops the same timer, so isRunning, which the receiver checks
		// on PANEL_STATE_ASK, is true only from start until this run.
		if(displayPreUpdateTimer == null){
			displayPreUpdateTimer = new UtilTimer(new Runnable() {
				@Override
				public void run() {
					// Refers to the static field, which is already assigned by the time the timer
					// runs.
					displayPreUpdateTimer.stop();
				}
			}, 1000L, "displayPreUpdateTimer");
		}
		return displayPreUpdateTimer;
	}

	public static synchronized boolean isSuppressingDisplay() {
		Log.v(TAG ,"isSuppressingDisplay:"+ isSuppressingDisplay);
		// Kept apart from isDispHiPriorityWindow, so setting it alone does not make that method
		// return true.
		return isSuppressingDisplay;
	}

	public static synchronized void setSuppressingDisplay(
			boolean isSuppressingDisplay) {
		Log.v(TAG ,"setSuppressingDisplay:"+ isSuppressingDisplay);
		WeeklyClearApplicatoin.isSuppressingDisplay = isSuppressingDisplay;
	}

}
