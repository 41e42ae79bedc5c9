/*
 * Follows SettingState and LangSettingTransState once closing ends, and has no entry or exit work
 * of its own. showWeeklyClear and closeWeeklyClear move to OpenState or CloseState and post the
 * matching show or close message with arg1 0. mustOpen and mustClose make the same moves without a
 * message, startUserToolsAddress goes to AddressReleaseTransState, and judge posts a judge request
 * without leaving.
 */
package jp.co.velralio.advop.announce.weekly.disptrans;

import android.os.Message;
import android.util.Log;

public class SettingCloseTransState implements State {

	private static final String TAG = "Announce:" + DispTransContext.DISP_TRANS_TAG + SettingCloseTransState.class.getSimpleName();

	private static SettingCloseTransState instance = null;

	public static SettingCloseTransState getInstance() {

		if (instance == null) {
			instance = new SettingCloseTransState();
		}

		return instance;
	}

	private SettingCloseTransState() {

	}

	@Override
	public String getStateName() { return SettingCloseTransState.class.getSimpleName(); }

	/**
	 * Entry is empty, so arriving here sends nothing; SettingState's fixedUpClose posts its own
	 * judge message after switching in.
	 */
	@Override
	public void entry(DispTransContext context) {

	}

	@Override
	public void exit(DispTransContext context) {}

	@Override
	public void showWeeklyClear(DispTransContext context) {


		Log.d(TAG, "showWeeklyClear");

		context.setState(OpenState.getInstance());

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
	public void pushedHomeKey(DispTransContext context) {}

	@Override
	public void closeUP(DispTransContext context) {}

	@Override
	public void actionHomeDisplay(DispTransContext context) {}

	@Override
	public void openLangWidget(DispTransContext context) {}

	@Override
	public void closeLangWidget(DispTransContext context) {}

	@Override
	public void receiveHomeRefresh(DispTransContext context) {}

	@Override
	public void openUP(DispTransContext context) {}

	@Override
	public void pushedLangBar(DispTransContext context) {}

	@Override
	public void requestOpenUpOk(DispTransContext context) {}

	@Override
	public void requestOpenUpNg(DispTransContext context) {}

	@Override
	public void pushedClearButton(DispTransContext context) {}

	@Override
	public void mustOpen(DispTransContext context) {

		Log.d(TAG, "mustOpen");
		// Unlike showWeeklyClear, no ACTION_SHOW_WEEKLY follows, though OpenState entry still
		// sends its broadcast and message.
		context.setState(OpenState.getInstance());
	}

	@Override
	public void mustClose(DispTransContext context) {

		Log.d(TAG, "mustClose");
		// Moves to CloseState without posting ACTION_CLOSE_WEEKLY.
		context.setState(CloseState.getInstance());
	}

	@Override
	public void startUserToolsAddress(DispTransContext context) {

		// Switches without logging or posting a message.
		context.setState(AddressReleaseTransState.getInstance());
	}

	@Override
	public void failedClearCode(DispTransContext context) {}

	@Override
	public void judge(DispTransContext context) {

		Log.d(TAG, "judge");

		// The state is kept; only listeners act on the judge request.
		Message message = new Message();
		message.what = ParameterDefinition.ACTION_JUDGE_AND_DISPLAY;

		context.action(message);
	}

}
