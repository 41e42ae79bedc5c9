/*
 * Marks its phase in two static WeeklyClearApplicatoin flags, set on entry and cleared on exit.
 * closeUP does not switch at once: it posts ACTION_START_LAUNCHER_ACTIVITY and arms a 2000 ms
 * timer. The switch to SettingCloseTransState, with a judge request, happens when that timer fires
 * or earlier when actionHomeDisplay arrives. openUP, closeLangWidget and startUserToolsAddress
 * switch states directly.
 */
package jp.co.velralio.advop.announce.weekly.disptrans;

import android.os.Message;
import android.util.Log;

import jp.co.velralio.advop.announce.common.UtilTimer;
import jp.co.velralio.advop.announce.weekly.logic.WeeklyClearApplicatoin;

public class SettingState implements State {

	private static final String TAG = "Announce:" + DispTransContext.DISP_TRANS_TAG + SettingState.class.getSimpleName();

	/**
	 * One instance serves all contexts, so upClosetimer is shared state as well.
	 */
	private static SettingState instance = null;

	private SettingState() {}

	public static SettingState getInstance() {

		if (instance == null) {
			instance = new SettingState();
		}

		return instance;
	}

	@Override
	public String getStateName() {return SettingState.class.getSimpleName(); }

	@Override
	public void entry(DispTransContext context) {

		WeeklyClearApplicatoin.setDispUp(true);
		WeeklyClearApplicatoin.setLangWidget(true);
	}

	@Override
	public void exit(DispTransContext context) {

		WeeklyClearApplicatoin.setDispUp(false);
		WeeklyClearApplicatoin.setLangWidget(false);

		// Leaving by any route drops a pending close wait, so fixedUpClose cannot run for a state
		// already left.
		if (upClosetimer != null) {
			upClosetimer.stop();
			upClosetimer = null;
		}
	}

	@Override
	public void showWeeklyClear(DispTransContext context) {
	}

	@Override
	public void closeWeeklyClear(DispTransContext context) {
	}

	@Override
	public void pushedHomeKey(DispTransContext context) {}

	/**
	 * Non-null only while a closeUP wait is pending.
	 */
	UtilTimer upClosetimer = null;

	@Override
	public void closeUP(DispTransContext context) {

		Log.d(TAG, "closeUP");

		// A second closeUP replaces the pending wait, so only the latest timer can fire.
		if (upClosetimer != null) {
			upClosetimer.stop();
		}
		// After 2000 ms, unless actionHomeDisplay or exit came first, the runnable completes the
		// close.
		upClosetimer = new UtilTimer(new Runnable() {
			public void run() {
				fixedUpClose(context);
			}
		}, 2000L, "UpCloseTimer");
		upClosetimer.start();

		Message message = new Message();
		message.what = ParameterDefinition.ACTION_START_LAUNCHER_ACTIVITY;

		context.action(message);
	}

	@Override
	public void actionHomeDisplay(DispTransContext context) {

		Log.d(TAG, "actionHomeDisplay");

		// With no pending wait, a home display event is ignored.
		if (upClosetimer != null) {

			upClosetimer.stop();
			// Cleared before fixedUpClose, so the exit hook that setState runs finds no timer left
			// to stop.
			upClosetimer = null;
			fixedUpClose(context);
		}
	}

	private void fixedUpClose(DispTransContext context) {

		Log.d(TAG, "fixedUpClose");
		// Switching first runs exit, which clears the flags, before the judge message goes out.
		context.setState(SettingCloseTransState.getInstance());

		Message message = new Message();
		message.what = ParameterDefinition.ACTION_JUDGE_AND_DISPLAY;

		context.action(message);
	}

	@Override
	public void openLangWidget(DispTransContext context) {}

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
	public void receiveHomeRefresh(DispTransContext context) {
	}

	@Override
	public void openUP(DispTransContext context) {

		Log.d(TAG, "openUP");

		Message message = new Message();
		// Posts ACTION_REQUEST_UP_CLOSE and then moves to OpenState, whose entry sends its
		// broadcast afterwards.
		message.what = ParameterDefinition.ACTION_REQUEST_UP_CLOSE;

		context.action(message);

		context.setState(OpenState.getInstance());
	}

	@Override
	public void startUserToolsAddress(DispTransContext context) {

		context.setState(AddressReleaseTransState.getInstance());
	}

	@Override
	public void pushedLangBar(DispTransContext context) {}

	@Override
	public void requestOpenUpOk(DispTransContext context) {}

	@Override
	public void requestOpenUpNg(DispTransContext context) {}

	@Override
	public void pushedClearButton(DispTransContext context){}

	@Override
	public void failedClearCode(DispTransContext context) {}

	@Override
	public void judge(DispTransContext context) {}

}
