/*
 * Callbacks the state classes fire, via StateManagement's dispatcher, to show or hide the display
 * and relay offline results and locale changes.
 */
package jp.co.velralio.advop.announce.papersetting.state;

import java.util.EventListener;

public interface PaperSettingStateActionListener extends EventListener {

	/**
	 * 画面表示
	 */
	public void showDisplay();

	/**
	 * 画面非表示
	 */
	public void removeDisplay();

	/**
	 * アプリオフライン結果を受けた時
	 */
	public void appliOfflineResult(int modeDetali);

	/**
	 * ロケール変更時
	 */
	public void localeChanged();
}
