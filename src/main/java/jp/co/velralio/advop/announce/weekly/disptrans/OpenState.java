/*
 * Represents the weekly-clear display being shown and acts as the hub for user actions. Entry
 * broadcasts the code-state intent with inputRequestState set to true, then posts
 * ACTION_REQUEST_INVALIDATE_FUNCTION_KEY_DISABLE; exit does nothing. The home key, language bar,
 * clear button and user-tools events each move to their own transition state. showWeeklyClear
 * re-enters this state and closeWeeklyClear goes to CloseState.
 */
package jp.co.velralio.advop.announce.weekly.disptrans;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

public class OpenState implements State {

	private static final String TAG = "Announce:" + DispTransContext.DISP_TRANS_TAG + OpenState.class.getSimpleName();

	private static OpenState instance = null;

	public static OpenState getInstance() {

		if (instance == null) {
			instance = new OpenState();
		}

		return instance;
	}

	private OpenState() {

	}

	@Override
	public String getStateName() { return OpenState.class.getSimpleName(); }

	@Override
	public void entry(DispTransContext context) {

		Intent intent = new Intent();
		intent.setAction(ParameterDefinition.WEEKLY_TIMER_CODE_STATE);
		intent.putExtra(ParameterDefinition.WEEKLY_TIMER_CODE_STATE_KEY_INPUT_REQUEST_STATE, true);

		// Sent through the application context held by DispTransContext. Broadcast delivery is
		// asynchronous, so receivers may run after the message below.
		context.getContext().sendBroadcast(intent);

		Message message = new Message();
		message.what = ParameterDefinition.ACTION_REQUEST_INVALIDATE_FUNCTION_KEY_DISABLE;

		context.action(message);

	}

	@Override
	public void exit(DispTransContext context) {}

	@Override
	public void showWeeklyClear(DispTransContext context) {

		Log.d(TAG, "showWeeklyClear");

		// Re-entering this state reruns entry, so the broadcast and the disable message go out
		// again before ACTION_SHOW_WEEKLY.
		context.setState(this);

		Message message = new Message();
		message.what = ParameterDefinition.ACTION_SHOW_WEEKLY;
		message.arg1 = 0;

		context.action(message);

	}

	@Override
	public void closeWeeklyClear(DispTransContext context) {

		Log.d(TAG, "closeWeeklyClear");
		context.setState(CloseState.getInstance());

		Message message = new Message();
		message.what = ParameterDefinition.ACTION_CLOSE_WEEKLY;
		message.arg1 = 0;

		context.action(message);
	}

	@Override
	public void pushedHomeKey(DispTransContext context) {

		Log.d(TAG, "pushedHomeKey");

		context.setState(UpSettingTransState.getInstance());
	}

	@Override
	public void closeUP(DispTransContext context) {}

	@Override
	public void actionHomeDisplay(DispTransContext context) {}

	@Override
	public void openLangWidget(DispTransContext context) {}

	@Override
	public void closeLangWidget(DispTransContext context) {}

	@Override
	public void mustOpen(DispTransContext context) {}

	@Override
	public void mustClose(DispTransContext context) {}

	@Override
	public void receiveHomeRefresh(DispTransContext context) {

		Log.d(TAG, "receiveHomeRefresh");

		// Among these states, only this one forwards a home refresh to listeners.
		Message message = new Message();
		message.what = ParameterDefinition.ACTION_RECEIVE_HOME_REFRESH;
		context.action(message);
	}

	@Override
	public void openUP(DispTransContext context) {}

	@Override
	public void startUserToolsAddress(DispTransContext context) {

		Log.d(TAG, "startUserToolsAddress");

		context.setState(AddressReleaseTransState.getInstance());
	}

	@Override
	public void pushedLangBar(DispTransContext context) {

		Log.d(TAG, "pushedLangBar");

		// The open request is sent while still in this state, before LangSettingTransState entry
		// disables the keys and starts its timer.
		Message message = new Message();
		message.what = ParameterDefinition.ACTION_REQUEST_LANG_WIDGET_OPEN;
		context.action(message);

		context.setState(LangSettingTransState.getInstance());
	}


	@Override
	public void requestOpenUpOk(DispTransContext context) {}

	@Override
	public void requestOpenUpNg(DispTransContext context) {}

	@Override
	public void pushedClearButton(DispTransContext context){

		// No message is posted here; JudgingCodeClearState entry disables both keys.
		context.setState(JudgingCodeClearState.getInstance());
	}

	@Override
	public void failedClearCode(DispTransContext context) {}

	@Override
	public void judge(DispTransContext context) {

		Log.d(TAG, "judge");

		// Asks for a judge-and-display pass without changing state.
		Message message = new Message();
		message.what = ParameterDefinition.ACTION_JUDGE_AND_DISPLAY;

		context.action(message);

	}

}
