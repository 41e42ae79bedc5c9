/*
 * Singleton state that weekly CloseState enters on startUserToolsAddress; all keys are disabled
 * for up to 10 seconds while it is current. showWeeklyClear hands over to AddressReleaseTransState
 * and closeWeeklyClear to CloseState, each followed by its weekly message with arg1 0. If neither
 * arrives before the Timer fires, the task falls back to CloseState without sending anything. Exit
 * re-enables the keys, cancels the timer and clears the flag the task checks, and every other
 * event except judge is ignored.
 */
package jp.co.velralio.advop.announce.weekly.disptrans;

import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class AddressState implements State {
	
	/** タグ */
	private static final String TAG = "Announce:State:" + AddressState.class.getSimpleName();
	
	/** タイマタイムアウト**/
	private static final long TIMER_TIMEOUT = 10000;
	
	/* 実行中フラグ */
	private boolean timerFlag = false;
	/** タイマ **/
	private Timer timer;

	/** インスタンス */
	private static AddressState instance = null;

	private AddressState() {
	}
	
	public static AddressState getInstance() {
		
		if (instance == null)
			instance = new AddressState();

		return instance;
	}
	
	@Override
	public String getStateName() {
		return AddressState.class.getSimpleName();
	}

	@Override
	public void entry(DispTransContext context) {
		context.disableAllKeys();
		
		// A fresh Timer on each entry, since one cancelled in exit cannot be scheduled again.
		timer = new Timer();
		timer.schedule(new AddressStateTimerTask(context), TIMER_TIMEOUT);
		timerFlag = true;
	}

	@Override
	public void exit(DispTransContext context) {
		context.enableAllKeys();
		
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		timerFlag = false;
	}

	@Override
	public void showWeeklyClear(DispTransContext context) {
		Log.d(TAG, "showWeeklyClear");
		// The state is set before the show message is sent; the new state keeps the keys disabled
		// and starts its own 10-second timer on entry.
		context.setState(AddressReleaseTransState.getInstance());
		
		Message showWeeklyMessage = new Message();
		showWeeklyMessage.what = ParameterDefinition.ACTION_SHOW_WEEKLY;
		showWeeklyMessage.arg1 =  0;
		context.action(showWeeklyMessage);
	}

	@Override
	public void closeWeeklyClear(DispTransContext context) {
		Log.d(TAG, "closeWeeklyClear");
		context.setState(CloseState.getInstance());
		
		Message closeWeeklyMessage = new Message();
		closeWeeklyMessage.what = ParameterDefinition.ACTION_CLOSE_WEEKLY;
		closeWeeklyMessage.arg1 =  0;
		context.action(closeWeeklyMessage);
	}
	
	@Override
	public void pushedHomeKey(DispTransContext context) {

	}

	@Override
	public void actionHomeDisplay(DispTransContext context) {
		
	}

	@Override
	public void openLangWidget(DispTransContext context) {
		
		
	}

	@Override
	public void closeLangWidget(DispTransContext context) {

		
	}

	@Override
	public void mustOpen(DispTransContext context) {

		
	}

	@Override
	public void mustClose(DispTransContext context) {

		
	}

	@Override
	public void receiveHomeRefresh(DispTransContext context) {

		
	}

	@Override
	public void openUP(DispTransContext context) {

		
	}

	@Override
	public void closeUP(DispTransContext context) {

		
	}

	@Override
	public void startUserToolsAddress(DispTransContext context) {

		
	}

	@Override
	public void pushedLangBar(DispTransContext context) {

		
	}

	@Override
	public void requestOpenUpOk(DispTransContext context) {

		
	}

	@Override
	public void requestOpenUpNg(DispTransContext context) {

		
	}

	@Override
	public void pushedClearButton(DispTransContext context) {

		
	}

	@Override
	public void failedClearCode(DispTransContext context) {

		
	}
	
	@Override
	public void judge(DispTransContext context) {
		// Sends the judge message without changing state, as weekly CloseState does.
		Log.d(TAG, "judge");
		Message judgeMessage = new Message();
		judgeMessage.what = ParameterDefinition.ACTION_JUDGE_AND_DISPLAY;
		context.action(judgeMessage);
	}

	/**
	 * アドレス帳呼出時完了待ちタイムアウト処理
	 *
	 */
	class AddressStateTimerTask extends TimerTask {
		
		/** コンテキスト */
		private DispTransContext context;
		
		/**
		 * @param context 遷移コンテキスト
		 */
		AddressStateTimerTask(DispTransContext context) {
			this.context = context;
		}

		@Override
		public void run() {
			Log.d(TAG, "CloseRequestWait timeout");
			
			// Checked under the context's lock, so a transition on another thread either waits for
			// this or makes it see false.
			synchronized (context) {
				if(timerFlag==true){
					// The timeout ends in CloseState with no close message, unlike
					// closeWeeklyClear.
					context.setState(CloseState.getInstance());
				}
			}
		}
	}

	
}
