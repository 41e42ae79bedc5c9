/*
 * Drives the weekly-clear display as a state machine. Each public event method forwards to the
 * current State under this object's lock, and that State decides whether to switch states or post
 * a Message. setState runs the old state's exit, records that state as the previous one, then runs
 * the new state's entry, so hook side effects happen in that order. States reach the outside only
 * through action, which hands each Message to every registered listener, and through the two key
 * flags and a single restartable timeout timer.
 */
package jp.co.velralio.advop.announce.weekly.disptrans;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispTransContext {

	public static final String DISP_TRANS_TAG = "State:";
	private static final String TAG = "Announce:" + DISP_TRANS_TAG + DispTransContext.class.getSimpleName();

	private Context mContext;

	/**
	 * Created on the first getInstance call and reused after that, so later calls ignore their
	 * context argument.
	 */
	private static volatile DispTransContext instance = null;

	/**
	 * Starts as CloseState; preState stays null until the first setState.
	 */
	private State state = null;
	private State preState = null;

	/**
	 * Both flags start true, so getIsAllKeysEnabled reports true until a state disables the keys.
	 */
	private boolean isLangBarEnabled = true;
	private boolean isClearButtonEnabled = true;

	private Timer dispTransTimer;

	/**
	 * Copy-on-write means action iterates over a snapshot, so a listener removed during dispatch
	 * still receives the message in progress.
	 */
	private CopyOnWriteArrayList<DispTransActionListener> dispTransActionListenerList =
			new CopyOnWriteArrayList<DispTransActionListener>();

	private DispTransContext(Context context) {

		mContext = context;


		state = CloseState.getInstance();
	}

	public static DispTransContext getInstance(Context context) {

		if (instance == null) {
			// Keeps the application context, which OpenState later uses to send its broadcast.
			instance = new DispTransContext(context.getApplicationContext());
		}

		return instance;
	}

	synchronized Context getContext() {
		return mContext;
	}

	public synchronized State getPreState() {
		return preState;
	}

	/**
	 * Re-entering the same state is allowed: exit and entry both run and preState becomes that
	 * state, which happens in OpenState.showWeeklyClear. Messages sent from exit reach listeners
	 * before those sent from entry.
	 */
	public synchronized void setState(final State state) {

		this.state.exit(this);

		preState = this.state;
		this.state = state;

		Log.i(TAG, "setState state:" + state.getStateName());

		this.state.entry(this);

	}

	/**
	 * Calls each listener on the caller's thread, in registration order, before returning.
	 */
	synchronized void action(final Message message) {

		for (final DispTransActionListener listener : dispTransActionListenerList) {

			listener.action(message);
		}
	}

	public void addDispTransActionListener(final DispTransActionListener listener) {

		// A listener already in the list, by equals, is not added a second time.
		if (!dispTransActionListenerList.contains(listener)) {
			dispTransActionListenerList.add(listener);
		}
	}

	public void removeDispTransActionListener(final DispTransActionListener listener) {

		dispTransActionListenerList.remove(listener);
	}


	/**
	 * This event method, like the ones after it, only forwards to the current state; many states
	 * leave events as empty methods.
	 */
	public synchronized void showWeeklyClear() {

		state.showWeeklyClear(this);
	}

	public synchronized void closeWeeklyClear() {

		state.closeWeeklyClear(this);
	}

	public synchronized void pushedHomeKey() {

		state.pushedHomeKey(this);
	}

	public synchronized void closeUP() {

		state.closeUP(this);
	}

	public synchronized void actionHomeDisplay() {

		state.actionHomeDisplay(this);
	}

	public synchronized void openLangWidget() {

		state.openLangWidget(this);
	}

	public synchronized void closeLangWidget() {

		state.closeLangWidget(this);
	}


	public synchronized void mustOpen() {

		state.mustOpen(this);
	}

	public synchronized void mustClose() {

		state.mustClose(this);
	}

	public synchronized void receiveHomeRefresh() {

		state.receiveHomeRefresh(this);
	}

	public synchronized void openUP() {

		state.openUP(this);
	}

	public synchronized void startUserToolsAddress() {

		state.startUserToolsAddress(this);
	}

	public synchronized void pushedLangBar() {

		state.pushedLangBar(this);
	}

	public synchronized void requestOpenUpOk() {

		state.requestOpenUpOk(this);
	}

	public synchronized void requestOpenUpNg() {

		state.requestOpenUpNg(this);
	}

	public synchronized void pushedClearButton() {

		state.pushedClearButton(this);
	}

	public synchronized void failedClearCode() {

		state.failedClearCode(this);
	}


	public synchronized void judge() {

		state.judge(this);
	}

	public synchronized void enableAllKeys() {

		enableLangBar();
		enableClearButton();
	}

	public synchronized void disableAllKeys() {

		disableLangBar();
		disableClearButton();
	}

	private void enableLangBar() {

		Log.d(TAG, "enableLangBar");

		if (!isLangBarEnabled) {
			isLangBarEnabled = true;
		}
	}

	private void disableLangBar() {

		Log.d(TAG, "disableLangBar");

		if (isLangBarEnabled) {
			isLangBarEnabled = false;
		}
	}

	private void enableClearButton() {

		Log.d(TAG, "enableClearButton");

		if (!isClearButtonEnabled) {
			isClearButtonEnabled = true;
		}
	}

	private void disableClearButton() {

		Log.d(TAG, "disableClearButton");

		if (isClearButtonEnabled) {
			isClearButtonEnabled = false;
		}
	}

	/**
	 * True only when both the language-bar flag and the clear-button flag are set.
	 */
	public synchronized boolean getIsAllKeysEnabled() {

		return isLangBarEnabled && isClearButtonEnabled;
	}


	private static final int BUTTON_DISABLED_TIMER_TIMEOUT = 5000;

	synchronized void startDispTransTimer() {

		startDispTransTimer(BUTTON_DISABLED_TIMER_TIMEOUT);
	}

	/**
	 * A cancelled Timer cannot be reused, so each start cancels any old timer and builds a new
	 * daemon Timer. The field is assigned before the task is built, so the task captures this new
	 * timer. For example, two starts 1 s apart leave only the second task able to deliver its
	 * timeout.
	 */
	synchronized void startDispTransTimer(int timerTimeout) {

		Log.d(TAG, "startDispTransTimer");

		if (dispTransTimer != null) {
			dispTransTimer.cancel();
		}

		dispTransTimer = new Timer(true);

		dispTransTimer.schedule(new DispTransTimer(), timerTimeout);
	}

	synchronized void cancelDispTransTimer() {

		Log.d(TAG, "cancelDispTransTimer");

		if (dispTransTimer != null) {
			dispTransTimer.cancel();
			dispTransTimer = null;
		}
	}

	/**
	 * Runs on the Timer thread. The timeout message waits for this object's lock until any
	 * transition in progress finishes, and is dropped if that transition cancelled or replaced the
	 * timer it was scheduled on.
	 */
	class DispTransTimer extends TimerTask {
		/**
		 * Captured when the task is constructed, which startDispTransTimer does right after
		 * assigning the new timer.
		 */
		private final Timer timer = dispTransTimer;

		public void run() {

			Log.d(TAG, "DispTransTimer timeout");

			Message message = new Message();
			message.what = ParameterDefinition.ACTION_TIMEOUT_DISP_TRANS_TIMER;

			synchronized (DispTransContext.this) {
				if (timer == dispTransTimer) {
					action(message);
				}
			}
		}
	}

	/**
	 * Only logs the target and switches to it, so the usual exit and entry hooks run.
	 */
	public synchronized void initStateAfterTimeout(State state) {

		Log.d(TAG, "initStateAfterTimeout stateName:" + state.getStateName());


		setState(state);
	}

}
