/*
 * Singleton state that AddressState enters on showWeeklyClear; it keeps all keys disabled while it
 * waits. Entering it starts a 10-second Timer. closeUP moves to OpenState and closeWeeklyClear to
 * CloseState, and exit re-enables the keys, cancels the timer and clears the running flag. If the
 * timer fires first, its task sends the same show-weekly and request-up-close messages a home-key
 * press sends here, then also moves to OpenState. Other events either send a single message
 * through the context or are ignored.
 */
package jp.co.velralio.advop.announce.weekly.disptrans;

import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class AddressReleaseTransState implements State {
	
	/** タグ */
	private static final String TAG = "Announce:State:" + AddressReleaseTransState.class.getSimpleName();
	
	/** タイマタイムアウト**/
	private static final long CLOSE_REQUEST_WAIT_TIMER_TIMEOUT = 10000;
	
	/* 実行中フラグ */
	private boolean closeRequestWaitTimerFlag = false;
	/** タイマ **/
	private Timer closeRequestWaitTimer;

	/** インスタンス */
	private static AddressReleaseTransState instance = null;

	private AddressReleaseTransState() {
	}
	
	public static AddressReleaseTransState getInstance() {
		
		if (instance == null)
			instance = new AddressReleaseTransState();

		return instance;
	}
	
	@Override
	public String getStateName() {
		return AddressReleaseTransState.class.getSimpleName();
	}

	@Override
	public void entry(DispTransContext context) {
		context.disableAllKeys();
		// A new Timer, with its own thread, is made on each entry, because a Timer cannot schedule
		// again once it has been cancelled.
		closeRequestWaitTimer = new Timer();
		closeRequestWaitTimer.schedule(new CloseRequestWaitTimerTask(context), CLOSE_REQUEST_WAIT_TIMER_TIMEOUT);
		closeRequestWaitTimerFlag = true;
	}

	@Override
	public void exit(DispTransContext context) {
		context.enableAllKeys();
		if(closeRequestWaitTimer!=null){
			closeRequestWaitTimer.cancel();
			closeRequestWaitTimer = null;
		}
		closeRequestWaitTimerFlag = false;
	}

	@Override
	public void showWeeklyClear(DispTransContext context) {
		
		// Re-sends the show request with arg1 0 but stays in this state, so the wait and its timer
		// go on.
		Message showWeeklyMessage = new Message();
		showWeeklyMessage.what = ParameterDefinition.ACTION_SHOW_WEEKLY;
		showWeeklyMessage.arg1 =  0;
		context.action(showWeeklyMessage);
	}

	@Override
	public void closeWeeklyClear(DispTransContext context) {
		Log.d(TAG, "closeWeeklyClear");
		// Unlike showWeeklyClear, this leaves the state: CloseState is set first, then the close
		// message with arg1 0 is sent.
		context.setState(CloseState.getInstance());
		
		Message closeWeeklyMessage = new Message();
		closeWeeklyMessage.what = ParameterDefinition.ACTION_CLOSE_WEEKLY;
		closeWeeklyMessage.arg1 =  0;
		context.action(closeWeeklyMessage);
	}
	
	@Override
	public void pushedHomeKey(DispTransContext context) {
		Log.d(TAG, "pushedHomeKey");
		
		// The same two messages as the timeout task, but without the move to OpenState, so the
		// state keeps waiting for closeUP or the timeout.
		Message showWeeklyMessage = new Message();
		showWeeklyMessage.what = ParameterDefinition.ACTION_SHOW_WEEKLY;
		showWeeklyMessage.arg1 =  0;
		context.action(showWeeklyMessage);
		
		Message closeUpMessage = new Message();
		closeUpMessage.what = ParameterDefinition.ACTION_REQUEST_UP_CLOSE;
		context.action(closeUpMessage);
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
		Log.d(TAG, "receiveHomeRefresh");
		
		Message homeRefreshMessage = new Message();
		homeRefreshMessage.what = ParameterDefinition.ACTION_RECEIVE_HOME_REFRESH;
		context.action(homeRefreshMessage);
	}

	@Override
	public void openUP(DispTransContext context) {
		Log.d(TAG, "openUP");
		
		try {
			// Blocks the calling thread for 2 seconds before sending; if interrupted, the trace is
			// printed and both messages are still sent.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
		Message showWeeklyMessage = new Message();
		showWeeklyMessage.what = ParameterDefinition.ACTION_SHOW_WEEKLY;
		showWeeklyMessage.arg1 =  0;
		context.action(showWeeklyMessage);
		
		Message closeUpMessage = new Message();
		closeUpMessage.what = ParameterDefinition.ACTION_REQUEST_UP_CLOSE;
		context.action(closeUpMessage);
	}

	@Override
	public void closeUP(DispTransContext context) {
		Log.d(TAG, "closeUP");
		// The only event here that moves to OpenState; the timeout task ends in the same state
		// after sending its messages.
		context.setState(OpenState.getInstance());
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
		Log.d(TAG, "judge");
		Message judgeMessage = new Message();
		judgeMessage.what = ParameterDefinition.ACTION_JUDGE_AND_DISPLAY;
		context.action(judgeMessage);
	}

	/**
	 * アドレス帳呼出時完了待ちタイムアウト処理
	 *
	 */
	class CloseRequestWaitTimerTask extends TimerTask {
		
		/** コンテキスト */
		private DispTransContext context;
		
		/**
		 * @param context 遷移コンテキスト
		 */
		CloseRequestWaitTimerTask(DispTransContext context) {
			this.context = context;
		}

		@Override
		public void run() {
			Log.d(TAG, "CloseRequestWait timeout");
			
			
			// run executes on the Timer's own thread, so the messages and setState below happen
			// off the caller's thread. The flag is checked and acted on under the context's lock, so
			// a close on another thread either waits for this or makes it see false.
			synchronized (context) {
				if(closeRequestWaitTimerFlag==true){
					
					Message showWeeklyMessage = new Message();
					showWeeklyMessage.what = ParameterDefinition.ACTION_SHOW_WEEKLY;
					showWeeklyMessage.arg1 =  0;
					context.action(showWeeklyMessage);
						
					Message closeUpMessage = new Message();
					closeUpMessage.what = ParameterDefinition.ACTION_REQUEST_UP_CLOSE;
					context.action(closeUpMessage);
					// The move comes only after both messages are sent, in the same order
					// pushedHomeKey sends them.
					context.setState(OpenState.getInstance());
				}
			}
		}
	}
}
