/*
 * Singleton state for the closed weekly screen. Its entry broadcasts an intent whose input-request
 * extra is false, then sends two notification messages through the context. showWeeklyClear moves
 * to OpenState and startUserToolsAddress to AddressState, while closeUP and judge both send a
 * judge-and-display message without moving. Most other events are ignored here.
 */
package jp.co.velralio.advop.announce.weekly.disptrans;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

public class CloseState implements State {

	private static final String TAG = "Announce:State:"
			+ CloseState.class.getSimpleName();

	private static CloseState instance = null;

	public static CloseState getInstance() {
		
		if (instance == null) {
			instance = new CloseState();
		}
		
		return instance;
	}

	private CloseState() {
	}

	public String getStateName() {
		return CloseState.class.getSimpleName();
	}

	@Override
	public void entry(DispTransContext context) {
		
		// The extra is the boolean false; receivers of this action get it each time this state is
		// entered, before either message is sent.
		final Intent weeklyTimerCodeStateIntent = new Intent();
		weeklyTimerCodeStateIntent.setAction(ParameterDefinition.WEEKLY_TIMER_CODE_STATE);
		weeklyTimerCodeStateIntent.putExtra(ParameterDefinition.WEEKLY_TIMER_CODE_STATE_KEY_INPUT_REQUEST_STATE, false);
		context.getContext().sendBroadcast(weeklyTimerCodeStateIntent);
		
		Message notifyScsCloseWeeklyMessage = new Message();
		notifyScsCloseWeeklyMessage.what = ParameterDefinition.ACTION_NOTIFY_SCS_OF_CLOSE_WEEKLY;
		context.action(notifyScsCloseWeeklyMessage);
		
		Message notifyInvalidateFunctionKeyMessage = new Message();
		notifyInvalidateFunctionKeyMessage.what = ParameterDefinition.ACTION_REQUEST_INVALIDATE_FUNCTION_KEY_ENABLE;
		context.action(notifyInvalidateFunctionKeyMessage);
	}

	@Override
	public void exit(DispTransContext context) {

	}

	@Override
	public void showWeeklyClear(DispTransContext context) {
		Log.d(TAG, "showWeeklyClear");
		// The state changes before the show message is sent, in the same order AddressState uses
		// when it leaves for AddressReleaseTransState.
		context.setState(OpenState.getInstance());
		Message showWeeklyMessage = new Message();
		showWeeklyMessage.what = ParameterDefinition.ACTION_SHOW_WEEKLY;
		showWeeklyMessage.arg1 = 0;
		context.action(showWeeklyMessage);
	}

	@Override
	public void closeWeeklyClear(DispTransContext context) {
		Log.d(TAG, "closeWeeklyClear");
		// Passes its own instance, so the state stays closed; the close message is still sent with
		// arg1 0.
		context.setState(getInstance());
		Message closeWeeklyMessage = new Message();
		closeWeeklyMessage.what = ParameterDefinition.ACTION_CLOSE_WEEKLY;
		closeWeeklyMessage.arg1 = 0;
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

		// closeUP gets the same judge-and-display message as judge, so a closeUP while closed
		// leads to a new judgement rather than a state change.
		Message judgeMessage = new Message();
		judgeMessage.what = ParameterDefinition.ACTION_JUDGE_AND_DISPLAY;
		context.action(judgeMessage);
	}

	@Override
	public void startUserToolsAddress(DispTransContext context) {
		Log.d(TAG, "startUserToolsAddress");
		// No message is sent; AddressState's entry disables the keys and starts its 10-second
		// timer.
		context.setState(AddressState.getInstance());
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
}
