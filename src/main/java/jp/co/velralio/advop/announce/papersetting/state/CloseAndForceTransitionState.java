/*
 * Singleton state for a forced transition while the last display request was to hide. Entering it
 * dispatches removeDisplay through the listener that StateManagement supplies. A dispOn moves to
 * OpenAndForceTransitionState, and cancelling the forced transition or a controller reboot returns
 * to CloseState. Repeated forced-transition requests, offline results and locale changes are
 * ignored.
 */
package jp.co.velralio.advop.announce.papersetting.state;

/**
 * 短形フレーム非表示(強制遷移中)状態クラス
 */
public class CloseAndForceTransitionState implements State {

	private static final String TAG = "Announce:State:" + CloseAndForceTransitionState.class.getSimpleName();

	private static CloseAndForceTransitionState instance = null;

	public static CloseAndForceTransitionState getInstance() {
		
		// Created on first call and reused afterward; the state keeps no per-manager data, so one
		// object serves whichever manager calls it.
		if (instance == null)
			instance = new CloseAndForceTransitionState();

		return instance;
	}

	public String getStateName() {
		return CloseAndForceTransitionState.class.getSimpleName();
	}

	@Override
	public void entry(StateManagement stateManagement) {
		stateManagement.getPaperSettingStateActionListener().removeDisplay();
	}

	public void exit(StateManagement stateManagement) {
	}

	/**
	 * 画面表示要求を受けた時
	 */
	@Override
	public void dispOn(StateManagement stateManagement) {
		stateManagement.setState(OpenAndForceTransitionState.getInstance());
	}

	/**
	 * 画面非表示要求を受けた時
	 */
	@Override
	public void dispOff(StateManagement stateManagement) {

		// Passing itself makes StateManagement run exit and entry again, so removeDisplay is
		// dispatched once more and nothing else changes.
		stateManagement.setState(CloseAndForceTransitionState.getInstance());
	}

	/**
	 * 強制遷移要求を受けた時
	 */
	@Override
	public void forceTransition(StateManagement stateManagement) {
	}

	/**
	 * 強制遷移解除要求を受けた時
	 */
	@Override
	public void cancelForceTransition(StateManagement stateManagement) {

		stateManagement.setState(CloseState.getInstance());
	}

	/**
	 * アプリオフライン結果を受けた時
	 */
	@Override
	public void appliOfflineResult(StateManagement stateManagement,
			int modeDetali) {
	}

	/**
	 * ロケール変更時
	 */
	@Override
	public void localeChanged(StateManagement stateManagement) {
	}

	/**
	 * コントローラ再起動時
	 */
	@Override
	public void notifyControllerReboot(StateManagement stateManagement) {

		stateManagement.setState(CloseState.getInstance());
	}
}
