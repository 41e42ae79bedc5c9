/*
 * Defines the events DispTransContext forwards to its current state, plus the entry and exit hooks
 * that setState calls around each switch and a name used in its log. Every implementation must
 * supply every method, so a new event needs a body, even an empty one, in each state.
 */
package jp.co.velralio.advop.announce.weekly.disptrans;

public interface State {

	public abstract void pushedHomeKey(DispTransContext context);

	public abstract void showWeeklyClear(DispTransContext context);
	public abstract void closeWeeklyClear(DispTransContext context);

	public abstract void closeUP(DispTransContext context);
	public abstract void openUP(DispTransContext context);

	public abstract void actionHomeDisplay(DispTransContext context);
	public abstract void openLangWidget(DispTransContext context);
	public abstract void closeLangWidget(DispTransContext context);

	public abstract void mustOpen(DispTransContext context);
	public abstract void mustClose(DispTransContext context);

	public abstract void receiveHomeRefresh(DispTransContext context);
	public abstract void startUserToolsAddress(DispTransContext context);

	public abstract void pushedLangBar(DispTransContext context);

	public abstract void requestOpenUpOk(DispTransContext context);
	public abstract void requestOpenUpNg(DispTransContext context);

	public abstract void pushedClearButton(DispTransContext context);
	public abstract void failedClearCode(DispTransContext context);

	public abstract void judge(DispTransContext context);

	/**
	 * setState calls this on the new state after the switch, and calls exit on the old state
	 * before it.
	 */
	public abstract void entry(DispTransContext context);
	public abstract void exit(DispTransContext context);

	public abstract String getStateName();
}
