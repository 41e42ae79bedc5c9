/*
 * Shows or hides a full-width system overlay that lists converted message strings, driven by
 * warn-screen-info intents. onStartCommand reads a display flag from the intent's serialized map.
 * ON stores the message ID list, registers a converter listener and asks the current state to
 * display. OFF asks the state to remove, then clears the list and unregisters. The State enum
 * (CLOSE, PRE_OPEN, OPEN) makes display wait in PRE_OPEN until every ID has a non-empty string,
 * and converter callbacks re-run that check until it passes.
 */
package jp.co.velralio.advop.announce;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jp.co.velralio.advop.announce.common.Tag;
import jp.co.velralio.advop.cats.resources.WarnScreenInfo;

public class SystemBlueDialog extends AnnounceServiceAdapter {

	private static final String TAG = Tag.PREFIX + SystemBlueDialog.class.getSimpleName();

	/**
	 * Matched against the intent action by equals, so the sender must use exactly this string.
	 */
	public static final String DID_CHANGE_RESOURCE_WARN_SCREEN_INFO = "jp.co.velralio.advop.monitorservice.DID_CHANGE_RESOURCE.WarnScreenInfo";
	private static final String INTENT_EXTRA_KEY_RESOURCE_OBJECT = "RESOURCE_OBJECT";

	private static final String KEY_SCREEN_DISP = "screen_disp";
	private static final String KEY_MSG_LANG_ID = "msg_lang_id";

	/**
	 * Any disp value other than these two matches neither branch, and the intent is then ignored.
	 */
	private static final int SCREEN_DISP_OFF = 0;
	private static final int SCREEN_DISP_ON = 1;

	/**
	 * Set by an ON intent and nulled by an OFF intent; both the readiness check and the message
	 * builder walk it in this order.
	 */
	private List<Integer> idList;

	private Context context;
	WindowManager windowManager;
	/**
	 * Non-null only while the overlay is attached, which stops a second addView and makes removal
	 * a no-op when nothing is shown.
	 */
	ViewGroup rootView;

	public SystemBlueDialog(Context context) {
		super(context);
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is logged and ignored, and state does not change.
		if (intent == null) {
			Log.e(TAG + ":onStartCommand", "intent is null");
			return;
		}

		String action = intent.getAction();
		if (action.equals(DID_CHANGE_RESOURCE_WARN_SCREEN_INFO)) {
			WarnScreenInfo warnScreenInfo = new WarnScreenInfo((HashMap<String, Object>) intent.getSerializableExtra(INTENT_EXTRA_KEY_RESOURCE_OBJECT));
			int disp = warnScreenInfo.getScreenDisp();
			Log.i(TAG, "action:" + action);
			Log.i(TAG, "disp:" + disp);
			if (disp == SCREEN_DISP_ON) {
				idList = warnScreenInfo.getMsgLangId();
				Log.i(TAG, "idList:" + idList);
				// Registered before state.display, so strings that finish converting later call
				// back and retry the readiness check.
				StringIdConverter.getInstance().addListener(mIStringIdConvertListener);

				// display方法呼び出しに伴って，状態別の処理を行う．
				Log.i(TAG, "display");
				// From CLOSE this moves to PRE_OPEN and checks the strings; if all are ready, it
				// moves on to OPEN and shows the view at once.
				state.display(this);
			} else if (disp == SCREEN_DISP_OFF) {
				// remove方法呼び出しに伴って，状態別の処理を行う．
				Log.i(TAG, "remove");
				// Removing first and only then nulling the list and unregistering leaves no later
				// callback able to show the old messages.
				state.remove(this);
				idList = null;
				StringIdConverter.getInstance().removeListener(mIStringIdConvertListener);
			}
		}
	}

	/**
	 * メッセージID変換待ち合わせ用リスナ
	 */
	private StringIdConverter.IStringIdConvertListener mIStringIdConvertListener = new StringIdConverter.IStringIdConvertListener() {

		@Override
		public void notifyUpdateString(long updatedStringId, String convertResult) {
			Log.i(TAG, ":::debug::: notifyUpdateString - startDisplayPreparation");
			startDisplayPreparation();
		}

		@Override
		public void notifyAllStringsCleared() {
			startDisplayPreparation();
		}
	};

	/**
	 * StringIDを文字列に変換が完了しているかを判断し，表示可能な場合は，状態別の処理を行う．
	 */
	private void startDisplayPreparation() {
		Log.i(TAG, "startDisplayPreparation");
		// 各String_IDに対する文字列へが存在するかを確認する．
		if (idList != null) {
			Log.i(TAG, ":::debug::: startDisplayPreparation:idList:" + idList);
			// Returns at the first ID without text, leaving the state PRE_OPEN; for IDs [5, 7]
			// with 7 not yet converted, nothing is shown until a later callback.
			for (Integer id : idList) {
				String text = StringIdConverter.getInstance().convertId2String(context, id);
				Log.i(TAG, "startDisplayPreparation:text:" + text);

				if (text == null || text.isEmpty()) {
					return;
				}
			}

			// readyToDisplayメソッド呼び出しに伴って，状態別の処理を行う．
			Log.i(TAG, "readyToDisplay");
			// Only PRE_OPEN acts on this; in OPEN or CLOSE, repeated callbacks change nothing.
			state.readyToDisplay(this);
		} else {
			// Reached when a callback comes while no ON list is held.
			Log.e(TAG, "idList is null");
		}
	}

	/**
	 * 文言変換が完了したメッセージを表示するメソッド
	 *
	 */
	private void displayGeneralBlueDialog() {
		Log.i(TAG, ":::debug::: displayGeneralBlueDialog");

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// A system-alert window that is not focusable, so input goes to the windows beneath; it is
		// translucent, centered, full width and as tall as its content.
		final LayoutParams lp = new LayoutParams(LayoutParams.TYPE_SYSTEM_ALERT);
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		lp.format = PixelFormat.TRANSLUCENT;
		lp.gravity = Gravity.CENTER;

		// The view is inflated and added once; a later display while attached only replaces the
		// text.
		if (rootView == null) {
			rootView = (ViewGroup) layoutInflater.inflate(R.layout.dialog_replace_legacy, null);
			Log.i(TAG, ":::debug::: windowManager.addView");
			windowManager.addView(rootView, lp);
		}

		final TextView main_message = (TextView) rootView.findViewById(R.id.main_message);
		StringBuilder message = new StringBuilder();
		Log.i(TAG, ":::debug::: displayGeneralBlueDialog:idList:" + idList);
		for (Integer id : idList) {
			// A newline goes between entries only, so "A" and "B" give "A\nB".
			if (message.length() != 0) {
				message.append("\n");
			}
			String text = StringIdConverter.getInstance().convertId2String(context, id);
			Log.i(TAG, ":::debug::: text:" + text);
			message.append(StringIdConverter.getInstance().convertId2String(context, id));

		}
		Log.i(TAG, ":::debug::: message:" + message);

		Log.i(TAG, ":::debug::: main_message.setText");
		main_message.setText(message);
	}

	/**
	 * 文言変換が完了したメッセージが表示されている場合には，非表示にするメソッド
	 *
	 */
	private void removeGeneralBlueDialog() {
		Log.i(TAG, ":::debug::: removeGeneralBlueDialog");
		if (rootView != null) {
			// Detaches synchronously; clearing the field lets the next display inflate a new view.
			windowManager.removeViewImmediate(rootView);
			rootView = null;
		}
	}

	/**
	 * 状態別の処理を定義
	 */
	private enum State {
		/**
		 * Open状態：文言変換の築晩一事に失敗する場合の可能性を考慮した状態
		 */
		OPEN {
			/**
			 * OPEN状態でdisplayメソッドが呼び出された場合の処理
			 */
			@Override
			public void display(SystemBlueDialog outer) {
				// Going back to PRE_OPEN makes a new ID list pass the check again; the attached
				// view keeps its old text until then.
				outer.setState(PRE_OPEN);
				outer.startDisplayPreparation();
			}

			/**
			 * OPEN状態でreadyToDisplayメソッドが呼び出された場合の処理
			 */
			@Override
			public void readyToDisplay(SystemBlueDialog outer) {
			}

			/**
			 * OPEN状態でremoveメソッドが呼び出された場合の処理
			 */
			@Override
			public void remove(SystemBlueDialog outer) {
				outer.setState(CLOSE);
				outer.removeGeneralBlueDialog();
			}
		},
		/**
		 * Close状態：表示メソッドが呼び出され，StringsRetrieve(文言変換)０に表示メソッド・非表示メソッドが呼び出される事を想定した状態
		 */
		CLOSE {
			/**
			 * Close状態でdisplayメソッドが呼び出された場合の処理
			 */
			@Override
			public void display(SystemBlueDialog outer) {
				outer.setState(PRE_OPEN);
				outer.startDisplayPreparation();
			}

			/**
			 * Close状態でremoveメソッドが呼び出された場合の処理
			 */
			@Override
			public void remove(SystemBlueDialog outer) {
				// No state change is needed; the removal is harmless when no view is attached.
				outer.removeGeneralBlueDialog();
			}

			/**
			 * Close状態でreadyToDisplayメソッドが呼び出された場合の処理
			 */
			@Override
			public void readyToDisplay(SystemBlueDialog outer) {
			}
		},
		/**
		 * PRE_OPEN状態：表示メソッドが呼び出されたが文言変換が完了していない場合を想定した状態
		 */
		PRE_OPEN {
			/**
			 * PRE_OPEN状態でdisplayメソッドが呼び出された場合の処理
			 */
			@Override
			public void display(SystemBlueDialog outer) {
				// Stays in PRE_OPEN and re-checks with the list just stored.
				outer.startDisplayPreparation();
			}

			/**
			 * PRE_OPEN状態でreadyToDisplayメソッドが呼び出された場合の処理
			 */
			@Override
			public void readyToDisplay(SystemBlueDialog outer) {
				// open状態へ変更し，メッセージを表示する．
				outer.setState(OPEN);
				// The state is set before the view is built.
				outer.displayGeneralBlueDialog();
			}

			/**
			 * PRE_OPEN状態でremoveメソッドが呼び出された場合の処理
			 */
			@Override
			public void remove(SystemBlueDialog outer) {
				// rootView may be null if this ID list was never shown, or may still hold the view
				// from an earlier OPEN.
				outer.setState(CLOSE);
				outer.removeGeneralBlueDialog();
			}
		};

		/**
		 * 表示処理 (表示通知後の処理)
		 */
		public abstract void display(SystemBlueDialog context);

		/**
		 * 表示準備完了処理 (文字列変換完了後の処理)
		 */
		public abstract void readyToDisplay(SystemBlueDialog context);

		/**
		 * 非表示処理 (非表示通知後の処理)
		 */
		public abstract void remove(SystemBlueDialog context);
	}


	/**
	 * 現在の状態
	 */
	private State state = State.CLOSE;

	/**
	 * 状態を変更
	 *
	 * @param nextState 次の状態
	 */
	private void setState(State nextState) {
		// Logs the change and assigns it with no check on the current state.
		Log.i(TAG, "setState:" + nextState);
		state = nextState;
	}
}
