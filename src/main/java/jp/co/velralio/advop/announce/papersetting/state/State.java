/*
 * Events each paper-setting state handles, each one given the StateManagement so it can call
 * setState or reach the listener dispatcher.
 */
package jp.co.velralio.advop.announce.papersetting.state;

public interface State {

	String getStateName();

	/**
	 * setState calls exit on the old state, then entry on the new one.
	 */
	void entry(StateManagement dispTransContext);

	void exit(StateManagement dispTransContext);

	/* 画面表示 */
	void dispOn(StateManagement dispTransContext);

	/* 画面非表示 */
	void dispOff(StateManagement dispTransContext);

	/* 強制遷移 */
	void forceTransition(StateManagement dispTransContext);

	/* 強制遷移解除 */
	void cancelForceTransition(StateManagement stateManagement);

	/* アプリオフライン結果 */
	void appliOfflineResult(StateManagement stateManagement, int modeDetali);

	/* ロケール変更 */
	void localeChanged(StateManagement stateManagement);

	/* コントローラ再起動 */
	void notifyControllerReboot(StateManagement stateManagement);
}
