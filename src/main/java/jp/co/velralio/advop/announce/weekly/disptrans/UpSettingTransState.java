/*
 * Implements one state of the DispTransContext state machine as a lazily created singleton. entry
 * disables home shift and all keys, starts the context's display-transition timer and arms a 1000
 * ms UtilTimer that sends ACTION_REQUEST_UP_OPEN. exit reverses those steps in the same order.
 * While in this state, a home key press restarts that timer, closeWeeklyClear moves to
 * SettingState and closeUP moves to SettingCloseTransState. The two request-open replies either
 * ask for the weekly screen to close or hand OpenState to initStateAfterTimeout, and the other
 * events do nothing.
 */
package jp.co.velralio.advop.announce.weekly.disptrans;

import android.os.Message;
import android.util.Log;

import jp.co.velralio.advop.announce.common.UtilTimer;

/**
 * 配送設定中に遷移した遷移状態
 *
 */
public class UpSettingTransState implements State{

	/**
	 * ログ表示用タグ
	 */
	private static final String TAG =
			"Announce:State:" + UpSettingTransState.class.getSimpleName();


	/**
	 *  このクラスのインスタンス
	 */
	private static UpSettingTransState instance = null;

	/**
	 *  OpenUpRequest後、1000msecでタイムアウトするタイマー
	 */
	private UtilTimer upOpenReqTimer = null;

	/**
	 * シングルトンを実現するためprivateコンストラクターとする。
	 */
	private UpSettingTransState() {

	}

	/**
	 * このクラスのインスタンスを取得する。
	 * @return インスタンス
	 */
	public static UpSettingTransState getInstance() {
		// The one instance is created on first call and reused afterwards, so upOpenReqTimer is
		// shared by every entry and exit of this state.
		if (instance == null) {
			instance = new UpSettingTransState();
		}

		return instance;
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.weekly.disptrans.State#getStateName()
	 */
	@Override
	public String getStateName() {
		return UpSettingTransState.class.getSimpleName();
	}

	/**
	 * 配送設定中に遷移した時の処理をする
	 */
	@Override
	public void entry(final DispTransContext context) {

		/** 開発現場向け情報のUPを開く前に遷移したという表示のダイアログを開く */
		{
			// Home shift is disabled first here and re-enabled first in exit, so the two calls
			// bracket the whole stay in this state.
			Message gwHomeShiftDisableMessage = new Message();
			gwHomeShiftDisableMessage.what = ParameterDefinition.ACTION_GW_HOME_SHIFT_DISABLE;

			context.action(gwHomeShiftDisableMessage);
		}

		/** すべてのキーを無効にする */
		{
			context.disableAllKeys();
		}

		/** 画面遷移抑止Timerスタート */
		{
			context.startDispTransTimer();
		}

		/** UPリクエストを出したときのタイムアウト用Timerの初期化 */
		{

			// A fresh timer is built on each entry; its Runnable captures the context passed to
			// this entry and sends ACTION_REQUEST_UP_OPEN through it, using the 1000 ms given
			// here.
			upOpenReqTimer = new UtilTimer(new Runnable() {
				@Override
				public void run() {
					Message openUpMessage = new Message();
					openUpMessage.what = ParameterDefinition.ACTION_REQUEST_UP_OPEN;

					context.action(openUpMessage);
				}
			}, 1000L, "UpOpenReqTimer");
			/** UPリクエストを出したときのタイムアウト用Timerスタート */
			upOpenReqTimer.start();
		}

	}

	/**
	 * 配送設定中に遷移した状態以外に遷移するときの処理
	 */
	@Override
	public void exit(final DispTransContext context) {
		/** 開発現場向け情報のUPを開く前の遷移ダイアログを消す */
		{
			Message gwHomeShiftEnableMessage = new Message();
			gwHomeShiftEnableMessage.what = ParameterDefinition.ACTION_GW_HOME_SHIFT_ENABLE;

			context.action(gwHomeShiftEnableMessage);
		}

		/** すべてのキーを有効にする */
		{
			context.enableAllKeys();
		}

		/** 画面遷移抑止Timerキャンセル */
		{
			context.cancelDispTransTimer();
		}

		/** UPリクエストを出したときのタイムアウト用Timerの停止 */
		{
			// The null check lets exit run even when no timer was created, and clearing the field
			// stops pushedHomeKey from restarting a timer that has already been stopped.
			if(upOpenReqTimer != null){
				upOpenReqTimer.stop();
				upOpenReqTimer = null;
			}
		}
	}

	@Override
	public void judge(DispTransContext context) {
		// 処理なし
	}

	@Override
	public void showWeeklyClear(DispTransContext context) {
		// 処理なし
	}

	@Override
	public void closeWeeklyClear(final DispTransContext context) {
		Log.d(TAG, "closeWeeklyClear");

		/** 配送設定中通知状態に遷移させる */
		{
			// The state is switched before the refresh and close messages are sent, so both go out
			// while the context already holds SettingState.
			context.setState(SettingState.getInstance());
		}

		/** 配送設定中通知を開く */
		{
			Message refresh = new Message();
			refresh.what = ParameterDefinition.ACTION_RECEIVE_HOME_REFRESH;

			context.action(refresh);
		}

		/** 週間通知画面を閉じるメッセージ */
		{

			Message closeWeeklyMessage = new Message();
			closeWeeklyMessage.what = ParameterDefinition.ACTION_CLOSE_WEEKLY;
			// arg1 carries 500 to whatever handles ACTION_CLOSE_WEEKLY; this state does not read
			// it.
			closeWeeklyMessage.arg1 = 500;
			context.action(closeWeeklyMessage);
		}
	}

	@Override
	public void pushedHomeKey(DispTransContext context) {
		// The field holds a timer only between entry and exit; stopping then starting it makes the
		// countdown begin again from the press, so repeated home presses keep postponing
		// ACTION_REQUEST_UP_OPEN.
		if(upOpenReqTimer != null){
			Log.i(TAG, "restart UpOpenReqTimer");
			upOpenReqTimer.stop();
			upOpenReqTimer.start();
		}
	}

	@Override
	public void pushedLangBar(DispTransContext context) {
		// 処理なし
	}

	@Override
	public void receiveHomeRefresh(DispTransContext context) {
		// 処理なし
	}

	@Override
	public void closeUP(DispTransContext context) {
		Log.d(TAG, "closeUP");
		/** 配送設定中通知を閉じる通知状態に遷移する */
		context.setState(SettingCloseTransState.getInstance());
	}

	@Override
	public void openUP(DispTransContext context) {
		// 処理なし
	}

	@Override
	public void openLangWidget(DispTransContext context) {
		// 処理なし
	}

	@Override
	public void closeLangWidget(DispTransContext context) {
		// 処理なし
	}

	@Override
	public void startUserToolsAddress(DispTransContext context) {
		// 処理なし
	}

	@Override
	public void actionHomeDisplay(DispTransContext context) {
		// 処理なし
	}

	@Override
	public void requestOpenUpOk(DispTransContext context) {
		Log.d(TAG, "requestOpenUpOk");
		/** 開発現場向け情報を開く */
		Message requestWeeklyCloseMessage = new Message();
		// No state change happens here; this state only asks for the weekly screen to close and
		// stays current.
		requestWeeklyCloseMessage.what = ParameterDefinition.ACTION_REQUEST_WEEKLY_CLOSE;
		context.action(requestWeeklyCloseMessage);
	}

	@Override
	public void requestOpenUpNg(DispTransContext context) {
		// OpenState is handed to initStateAfterTimeout rather than set directly through setState.
		Log.d(TAG, "requestOpenUpNg");

		/** 配送設定が開かない場合初期化状態に遷移する */
		context.initStateAfterTimeout(OpenState.getInstance());
	}

	@Override
	public void mustOpen(DispTransContext context) {
		// 処理なし
	}

	@Override
	public void mustClose(DispTransContext context) {
		// 処理なし
	}

	@Override
	public void pushedClearButton(DispTransContext context) {
		// 処理なし
	}

	@Override
	public void failedClearCode(DispTransContext context) {
		// 処理なし
	}


}
