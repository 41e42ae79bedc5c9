/*
 * Covers the period after the language bar is pressed. Entry disables both keys and starts the
 * five-second display timer, and exit re-enables the keys and cancels that timer. openLangWidget
 * asks for the weekly display to close without leaving this state. closeWeeklyClear moves on to
 * SettingState and closeLangWidget to SettingCloseTransState.
 */
package jp.co.velralio.advop.announce.weekly.disptrans;

import android.os.Message;
import android.util.Log;

public class LangSettingTransState implements State {

	private static final String TAG = "Announce:" + DispTransContext.DISP_TRANS_TAG + LangSettingTransState.class.getSimpleName();

	private static LangSettingTransState instance = null;

	public static LangSettingTransState getInstance() {

		if (instance == null) {
			instance = new LangSettingTransState();
		}

		return instance;
	}

	private LangSettingTransState() {

	}

	@Override
	public String getStateName() { return LangSettingTransState.class.getSimpleName(); }


	@Override
	public void entry(DispTransContext context) {

		context.disableAllKeys();
		// The timeout reaches listeners as ACTION_TIMEOUT_DISP_TRANS_TIMER, not this state, which
		// has no timeout handler.
		context.startDispTransTimer();
	}

	@Override
	public void exit(DispTransContext context) {

		context.enableAllKeys();
		context.cancelDispTransTimer();
	}

	@Override
	public void showWeeklyClear(DispTransContext context) {
	}

	@Override
	public void closeWeeklyClear(DispTransContext context) {

		Log.d(TAG, "closeWeeklyClear");
		// Switching first means exit cancels the timer and SettingState entry sets its flags
		// before ACTION_CLOSE_WEEKLY goes out. Here arg1 is 500, instead of the 0 that other close
		// paths use.
		context.setState(SettingState.getInstance());

		Message message = new Message();
		message.what = ParameterDefinition.ACTION_CLOSE_WEEKLY;
		message.arg1 = 500;

		context.action(message);
	}

	@Override
	public void pushedHomeKey(DispTransContext context) {}

	@Override
	public void closeUP(DispTransContext context) {}

	@Override
	public void actionHomeDisplay(DispTransContext context) {}

	@Override
	public void openLangWidget(DispTransContext context) {

		Log.d(TAG, "openLangWidget");

		Message message = new Message();
		// The state does not change here; only closeWeeklyClear or closeLangWidget leave it.
		message.what = ParameterDefinition.ACTION_REQUEST_WEEKLY_CLOSE;
		context.action(message);
	}

	@Override
	public void closeLangWidget(DispTransContext context) {

		Log.d(TAG, "closeLangWidget");
		context.setState(SettingCloseTransState.getInstance());
	}

	@Override
	public void mustOpen(DispTransContext context) {}

	@Override
	public void mustClose(DispTransContext context) {}

	@Override
	public void receiveHomeRefresh(DispTransContext context) {}

	@Override
	public void openUP(DispTransContext context) {}

	@Override
	public void startUserToolsAddress(DispTransContext context) {}

	@Override
	public void pushedLangBar(DispTransContext context) {}

	@Override
	public void requestOpenUpOk(DispTransContext context) {}

	@Override
	public void requestOpenUpNg(DispTransContext context) {}

	@Override
	public void pushedClearButton(DispTransContext context) {}

	@Override
	public void failedClearCode(DispTransContext context) {}

	@Override
	public void judge(DispTransContext context) {}
}
