/*
 * Holds the current paper-setting state and passes each incoming event to it, letting the state
 * object decide whether to move or notify. Every move goes through setState, which runs exit on
 * the old state and entry on the new one under this object's lock. Entries reach the listeners
 * through getPaperSettingStateActionListener, whose dispatcher calls each registered listener in
 * turn. One manager lives in a static field and starts in CloseState.
 */
package jp.co.velralio.advop.announce.papersetting.state;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

public class StateManagement {

    /** タグ */
	private static final String TAG = "Announce:State:" + StateManagement.class.getSimpleName();
		
	public static final String STATE = "State:";

	/** 多重起動防止 */
	private static volatile StateManagement instance = null;

	/** メモリのコンテキスト */
	private Context mContext = null;

	/** 現在の状態 */
	private State state = null;

	/** 短形表示状態変化リスナー */
	DispatchPaperSettingStateActionListener dispatchPaperSettingStateActionListener = new DispatchPaperSettingStateActionListener();

	private CopyOnWriteArrayList<PaperSettingStateActionListener> paperSettingStateActionListenerList = new CopyOnWriteArrayList<PaperSettingStateActionListener>();

	private StateManagement(Context context) {
		mContext = context;
		// Assigned directly, so CloseState's entry is not run and no removeDisplay is sent at
		// start-up.
		state = CloseState.getInstance();
	}

	/**
	 * インスタンス返却
	 * @return インスタンス
	 */
	public static StateManagement getInstance(Context context) {

		if (instance == null) {
			// Only the first call uses its context argument, storing the application context;
			// later calls return the same manager whatever they pass.
			instance = new StateManagement(context.getApplicationContext());
		}

		return instance;
	}

	/**
	 * コンテキストの返却
	 * @return context
	 */
	synchronized Context getContext() {
		return mContext;
	}

	/**
	 * ステートのセット
	 * @param state ステート
	 */
	public synchronized void setState(State state) {

		// Order matters: exit runs while the old state is still current, and entry only after the
		// new one is stored and logged.
		this.state.exit(this);

		this.state = state;

		Log.i(TAG, "setState state:" + state.getStateName());

		this.state.entry(this);
	}

	public void addDispTransActionListener(
			PaperSettingStateActionListener listener) {
		// Adding a listener that is already present does nothing, so each listener is notified
		// once per event.
		if (paperSettingStateActionListenerList.contains(listener) == false) {
			paperSettingStateActionListenerList.add(listener);
		}
	}

	public void removeDispTransActionListener(
			PaperSettingStateActionListener listener) {
		paperSettingStateActionListenerList.remove(listener);
	}

	/**
	 * An inner class, so it iterates the manager's own list. The copy-on-write list gives each
	 * loop a snapshot, so listeners added or removed during dispatch take effect from the next
	 * event. A listener that throws stops the loop, and the listeners after it miss that call.
	 */
	public class DispatchPaperSettingStateActionListener implements PaperSettingStateActionListener {

		@Override
		public void showDisplay() {
			for (PaperSettingStateActionListener paperSettingStateActionListener : paperSettingStateActionListenerList) {
				paperSettingStateActionListener.showDisplay();
			}
		}

		@Override
		public void removeDisplay() {
			for (PaperSettingStateActionListener paperSettingStateActionListener : paperSettingStateActionListenerList) {
				paperSettingStateActionListener.removeDisplay();
			}

		}

		@Override
		public void appliOfflineResult(int modeDetali) {
			for (PaperSettingStateActionListener paperSettingStateActionListener : paperSettingStateActionListenerList) {
				paperSettingStateActionListener.appliOfflineResult(modeDetali);
			}
		}

		@Override
		public void localeChanged() {
			for (PaperSettingStateActionListener paperSettingStateActionListener : paperSettingStateActionListenerList) {
				paperSettingStateActionListener.localeChanged();
			}
		}

	}

	public PaperSettingStateActionListener getPaperSettingStateActionListener() {
		return dispatchPaperSettingStateActionListener;
	}

	/**
	 * 画面表示要求を受けた時
	 */
	public void dispOn() {

		// Each event method hands itself to the current state, which decides; dispOn while in
		// CloseState, for example, calls setState with OpenState, whose entry dispatches
		// showDisplay.
		state.dispOn(this);
	}

	/**
	 * 画面非表示要求を受けた時
	 */
	public void dispOff() {

		state.dispOff(this);
	}

	/**
	 * 強制遷移要求を受けた時
	 */
	public void forceTransition() {

		state.forceTransition(this);
	}

	/**
	 * 強制遷移解除要求を受けた時
	 */
	public void cancelForceTransition() {

		state.cancelForceTransition(this);
	}

	/**
	 * アプリオフライン結果を受けた時
	 */
	public void appliOfflineResult(int modeDetali) {

		state.appliOfflineResult(this, modeDetali);
	}

	/**
	 * ロケール変更
	 */
	public void localeChanged() {

        state.localeChanged(this);
    }

	/**
	 * コントローラ再起動時
	 */
	public void notifyControllerReboot() {

        state.notifyControllerReboot(this);
    }
}
