/*
 * Singleton state for a forced transition that arrived while the display was shown, or for a
 * dispOn received during one. Its entry hides the display just as the close variant does, so while
 * forced the two states differ only in where they go next. Cancelling the forced transition or a
 * controller reboot leads to OpenState, whose entry shows the display again. dispOff moves to
 * CloseAndForceTransitionState, so that a later cancel ends hidden. Offline results and locale
 * changes are dropped rather than forwarded while in this state.
 */
package jp.co.velralio.advop.announce.papersetting.state;

/**
 * 短形フレーム表示(強制遷移中)状態クラス
 */
public class OpenAndForceTransitionState implements State {

    /** タグ */
	private static final String TAG = "Announce:State:" + OpenAndForceTransitionState.class.getSimpleName();

	/** インスタンス */
	private static OpenAndForceTransitionState instance = null;

	/**
	 * コンストラクタ
	 */
	private OpenAndForceTransitionState() {
	}

	/**
	 * インスタンスを取得します。
	 * 
	 * @return インスタンス
	 */
	public static OpenAndForceTransitionState getInstance() {
		
		if (instance == null)
			instance = new OpenAndForceTransitionState();

		return instance;
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#getStateName()
	 */
	public String getStateName() {
		return OpenAndForceTransitionState.class.getSimpleName();
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#entry(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
	 */
	@Override
	public void entry(StateManagement stateManagement) {
		// Hides rather than shows: the display stays removed for the whole forced transition even
		// though this state records that the last request was to show it.
		stateManagement.getPaperSettingStateActionListener().removeDisplay();
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#exit(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
	 */
	public void exit(StateManagement stateManagement) {
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#dispOn(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
	 */
	@Override
	public void dispOn(StateManagement stateManagement) {
		// Self-transition: exit and entry run again, so removeDisplay is dispatched once more.
		stateManagement.setState(OpenAndForceTransitionState.getInstance());
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#dispOff(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
	 */
	@Override
	public void dispOff(StateManagement stateManagement) {

		stateManagement.setState(CloseAndForceTransitionState.getInstance());
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#forceTransition(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
	 */
	@Override
	public void forceTransition(StateManagement stateManagement) {
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#cancelForceTransition(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
	 */
	@Override
	public void cancelForceTransition(StateManagement stateManagement) {

		// Restores the remembered open request; OpenState's entry dispatches showDisplay.
		stateManagement.setState(OpenState.getInstance());
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#appliOfflineResult(jp.co.velralio.advop.announce.papersetting.state.StateManagement, int)
	 */
	@Override
	public void appliOfflineResult(StateManagement stateManagement,
			int modeDetali) {
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#localeChanged(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
	 */
	@Override
	public void localeChanged(StateManagement stateManagement) {
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#notifyControllerReboot(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
	 */
	@Override
	public void notifyControllerReboot(StateManagement stateManagement) {

		// A reboot during the forced transition ends it the same way a cancel does, landing in
		// OpenState.
		stateManagement.setState(OpenState.getInstance());
	}
}
