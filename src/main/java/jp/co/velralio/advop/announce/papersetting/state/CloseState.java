/*
 * Singleton state for the hidden display with no forced transition, and the state StateManagement
 * starts in. Entering it dispatches removeDisplay. dispOn leads to OpenState and forceTransition
 * to CloseAndForceTransitionState. Cancelling, offline results, locale changes and reboots leave
 * it unchanged.
 */
package jp.co.velralio.advop.announce.papersetting.state;

/**
 * 短形フレーム非表示状態クラス
 */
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
	public void entry(StateManagement stateManagement) {
		// Not run when StateManagement's constructor assigns this state, only on a later setState,
		// so the initial hidden state sends no removeDisplay.
		stateManagement.getPaperSettingStateActionListener().removeDisplay();
	}

	@Override
	public void exit(StateManagement stateManagement) {
	}

	/**
	 * 画面表示要求を受けた時
	 */
	@Override
	public void dispOn(StateManagement stateManagement) {

		stateManagement.setState(OpenState.getInstance());
	}

	/**
	 * 画面非表示要求を受けた時
	 */
	@Override
	public void dispOff(StateManagement stateManagement) {

		stateManagement.setState(CloseState.getInstance());
	}

	/**
	 * 強制遷移要求を受けた時
	 */
	@Override
	public void forceTransition(StateManagement stateManagement) {

		// The close variant of the forced state is chosen, so a later cancel returns here rather
		// than to OpenState.
		stateManagement.setState(CloseAndForceTransitionState.getInstance());
	}

	/**
	 * 強制遷移解除要求を受けた時
	 */
	@Override
	public void cancelForceTransition(StateManagement stateManagement) {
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
	}
}
