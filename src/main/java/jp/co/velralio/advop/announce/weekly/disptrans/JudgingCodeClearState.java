/*
 * Holds the wait after the clear button is pressed in OpenState. Entry disables both keys, and any
 * exit re-enables them and posts ACTION_JUDGE_AND_DISPLAY. Only showWeeklyClear, closeWeeklyClear
 * and failedClearCode leave the state; every other event is ignored.
 */
package jp.co.velralio.advop.announce.weekly.disptrans;

import android.os.Message;
import android.util.Log;

public class JudgingCodeClearState implements State {

	private static final String TAG = "Announce:" + DispTransContext.DISP_TRANS_TAG + JudgingCodeClearState.class.getSimpleName();

	/**
	 * Created lazily on the first getInstance call and shared by every context.
	 */
	private static JudgingCodeClearState instance = null;

	public static JudgingCodeClearState getInstance() {

		if (instance == null) {
			instance = new JudgingCodeClearState();
		}

		return instance;
	}

	private JudgingCodeClearState() {

	}

	@Override
	public String getStateName() { return JudgingCodeClearState.class.getSimpleName(); }

	@Override
	public void entry(DispTransContext context) {

		context.disableAllKeys();
	}

	/**
	 * Runs on every way out, so the judge message goes first. For example, showWeeklyClear yields
	 * ACTION_JUDGE_AND_DISPLAY, then OpenState entry's
	 * ACTION_REQUEST_INVALIDATE_FUNCTION_KEY_DISABLE, then ACTION_SHOW_WEEKLY.
	 */
	@Override
	public void exit(DispTransContext context) {

		context.enableAllKeys();



		Message message = new Message();
		message.what = ParameterDefinition.ACTION_JUDGE_AND_DISPLAY;

		context.action(message);
	}

	@Override
	public void showWeeklyClear(DispTransContext context) {

		Log.d(TAG, "showWeeklyClear");

		// Switching before building the message means the exit and entry messages reach listeners
		// ahead of ACTION_SHOW_WEEKLY.
		context.setState(OpenState.getInstance());

		Message message = new Message();
		message.what = ParameterDefinition.ACTION_SHOW_WEEKLY;
		message.arg1 = 0;

		context.action(message);
	}

	@Override
	public void closeWeeklyClear(DispTransContext context) {

		Log.d(TAG, "closeWeeklyClear");
		// Returns to CloseState and sends the close message with arg1 0.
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



	/**
	 * Goes back to OpenState without a show message; exit still posts the judge message and
	 * re-enables the keys.
	 */
	@Override
	public void failedClearCode(DispTransContext context) {

		context.setState(OpenState.getInstance());
	}

	@Override
	public void judge(DispTransContext context) {}
}
