/*
 * Singleton state for the shown display with no forced transition. It is the only paper-setting
 * state whose entry dispatches showDisplay, and the only one that passes offline results and
 * locale changes on to the listeners. dispOff leads to CloseState and forceTransition to
 * OpenAndForceTransitionState, while a repeated dispOn re-enters this state.
 */
package jp.co.velralio.advop.announce.papersetting.state;

/**
 * 短形フレーム表示状態クラス
 */
public class OpenState implements State {

    /** タグ */
	private static final String TAG = "Announce:State:" + OpenState.class.getSimpleName();

	/** インスタンス */
	private static OpenState instance = null;

    /**
     * インスタンスを取得します。
     * @return インスタンス
     */
    public static OpenState getInstance() {
		
		if (instance == null) {
			instance = new OpenState();
		}
		
		return instance;
	}

    /**
     * コンストラクタ
     */
    private OpenState() {
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#getStateName()
	 */
	public String getStateName() {
		return OpenState.class.getSimpleName();
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#entry(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
	 */
	@Override
	public void entry(StateManagement stateManagement) {
		// Runs on every setState into this state, including the self-transition from dispOn, so
		// listeners may see showDisplay more than once in a row.
		stateManagement.getPaperSettingStateActionListener().showDisplay();
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#exit(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
	 */
	@Override
	public void exit(StateManagement stateManagement) {
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#dispOn(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
	 */
	@Override
	public void dispOn(StateManagement stateManagement) {
		stateManagement.setState(OpenState.getInstance());
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#dispOff(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
	 */
	@Override
	public void dispOff(StateManagement stateManagement) {

		stateManagement.setState(CloseState.getInstance());
	}

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#forceTransition(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
	 */
	@Override
	public void forceTransition(StateManagement stateManagement) {

        // The forced state removes the display at once; its open variant is chosen so that
        // cancelling it comes back here and shows the display again.
        stateManagement.setState(OpenAndForceTransitionState.getInstance());
    }

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#cancelForceTransition(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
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

		// Forwarded unchanged to each registered listener; in the other three states this event is
		// dropped.
		stateManagement.getPaperSettingStateActionListener().appliOfflineResult(
				modeDetali);
	}

	/**
	 * ロケール変更時
	 */
	@Override
	public void localeChanged(StateManagement stateManagement) {

        // Reaches listeners only while the display is shown; a locale change during a hidden or
        // forced phase is not replayed when this state is entered later.
        stateManagement.getPaperSettingStateActionListener().localeChanged();
    }

	/* (非 Javadoc)
	 * @see jp.co.velralio.advop.announce.papersetting.state.State#notifyControllerReboot(jp.co.velralio.advop.announce.papersetting.state.StateManagement)
	 */
	@Override
	public void notifyControllerReboot(StateManagement stateManagement) {
	}
}
