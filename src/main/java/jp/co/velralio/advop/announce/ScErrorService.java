/*
 * Shows a connection-error overlay and moves it through a fixed sequence of messages, driven by
 * intents passed to onStartCommand. A connect error with LOG_BEFORE attaches a dialog with no
 * button, and a later LOG_AFTER starts a timer whose timeout switches to a reboot prompt and
 * starts a second timer, whose timeout shows a failure text with the SC code and repair number.
 * Kinds 672_20 and 672_21 rewrite an attached dialog that is not yet down into a down message and
 * stop both timers, and an owner transition removes the dialog. currentWindowKind records the
 * stage and decides which notices act, while serviceTel is filled on a background Timer thread
 * from CatsClient.
 */
package jp.co.velralio.advop.announce;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velralio.advop.announce.common.ParamDefinition;
import jp.co.velralio.advop.announce.common.UtilTimer;
import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.cats.resources.SystemInfo;

/**
 * 接続エラー通知時のSC表示を行うクラス
 */
public class ScErrorService extends AnnounceServiceAdapter {
    private static final String TAG = "Announce:ScErService";

    /**
     * Static, so the stage is shared by every instance and outlives any one of them; NOT_DISP
     * means no dialog is attached.
     */
    private static WindowKind currentWindowKind = WindowKind.NOT_DISP;

    private UtilTimer waitingDefectingCauseTimer;
    private UtilTimer waitingRebootTimer;

    /**
     * Stays empty until a fetch succeeds, so messages built before then end with the label alone;
     * written on the Timer thread, read when a message is composed.
     */
    private String serviceTel = "";
    /**
     * Created on the first fetch and reused; its single thread runs queued fetches one after
     * another.
     */
    private Timer catsRequestTimer;

    /**
     * Only the first CATS_CONNECTED fetches the repair number. Later ones are ignored, unless
     * that fetch failed.
     */
    private boolean isFirstCatsConnect = true;
    
    /**
     * True while the app is in the MODE_DETAIL_APLI_OFFLINE_SP offline mode; a later switch to
     * online clears it and triggers a new fetch.
     */
    private boolean isSPMode = false;

    private Context context;
    private WindowManager.LayoutParams layoutParams;
    private ViewGroup rootView;
    private LayoutInflater inflater;
    private WindowManager windowManager;


    public ScErrorService(Context baseContext) {
        super(baseContext);
        this.context = baseContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        // inflater and windowManager are set here, so onCreate must run before any notice can show
        // or remove a dialog.
        inflater = LayoutInflater.from(context);
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {
        // Null intents are logged and dropped; actions matching none of the four branches have no
        // effect.
        if (intent == null) {
            Log.e(TAG + ":onStartCommand", "intent is null");
            return;
        }
        String action = intent.getAction();
        Log.i(TAG, "onStartCommand:action:" + action);

        if (intent.getAction().equals(ParamDefinition.NOTIFY_CONNECT_ERROR)) {
            // 接続エラー通知を受け付けた場合
            onReceiveNotifyConnectError(intent);

        } else if (intent.getAction().equals(ParamDefinition.ADVOP_OWNER_FORCE_TRANSITION)) {
            // アプリ所有権が他者に遷移した場合
            onReceiveOwnerForceTransition();

        } else if (intent.getAction().equals(ParamDefinition.CATS_CONNECTED)) {
            // CATS接続通知。修理先電話番号取得に利用するため。
            Log.i(TAG, "isFirstCatsConnect:" + isFirstCatsConnect);
            if (isFirstCatsConnect) {
                // The flag is cleared on the calling thread before the fetch runs, so a notice
                // arriving while the fetch is still in progress is ignored as well.
                isFirstCatsConnect = !isFirstCatsConnect;
                getServiceTel();
            }

        } else if (intent.getAction().equals(ParamDefinition.APPLI_OFFLINE_RESULT)) {
            // アプリオフラインモード移行通知。修理先電話番号取得に利用するため。
            int modeDetali = intent.getExtras().getInt(ParamDefinition.MODE_DETAIL);
            Log.i(TAG, "modeDetali:" + modeDetali);

            // アプリオフラインモード解除時、オフラインモード中だった場合に修理先電話番号を再取得。
            if (modeDetali == ParamDefinition.MODE_DETAIL_APLI_ONLINE && isSPMode) {
                isSPMode = !isSPMode;
                getServiceTel();
            }
            // アプリオフラインモード移行時はその状態を保持する。
            if (modeDetali == ParamDefinition.MODE_DETAIL_APLI_OFFLINE_SP) {
                isSPMode = true;
            }
        }
    }

    private void getServiceTel() {
        Log.i(TAG, "getServiceTel");
        // A new task is built each call because a TimerTask can be scheduled only once; delay 0
        // runs it as soon as the timer thread is free.
        TimerTask task = new GetDataTask();
        if (catsRequestTimer == null) {
            catsRequestTimer = new Timer();
        }
        catsRequestTimer.schedule(task, 0);
    }

    /**
     * 接続エラー通知を受け付けた場合に呼び出されるメソッド
     * @param intent
     */
    public void onReceiveNotifyConnectError(Intent intent) {
        Log.i(TAG, "Called onReceiveNotifyConnectError");

        // intentからエラー通知の内容を取得
        // ・show：エラーの表示・非表示 (true/false)
        // ・kind：具体的内容 (0/1/10/11/12/13/20/21)
        // ・logWriting：エラーログ書き込み完了通知 (0/1)
        boolean show = intent.getExtras().getBoolean(ParamDefinition.NOTIFY_CONNECT_ERROR_SHOW);

        Log.i(TAG, "onReceiveNotifyConnectError : show = " + show);

        if (show) {
            // エラー表示の場合

            // エラー種別を取得する
            int kind = intent.getExtras().getInt(ParamDefinition.NOTIFY_CONNECT_ERROR_KIND);
            Log.i(TAG, "onReceiveNotifyConnectError : kind = " + kind);

            // Any kind outside these eight values is dropped without changing the stage.
            if ((kind != ParamDefinition.KIND_672_00)
                    && (kind != ParamDefinition.KIND_673_10)
                    && (kind != ParamDefinition.KIND_672_10)
                    && (kind != ParamDefinition.KIND_672_11)
                    && (kind != ParamDefinition.KIND_672_12)
                    && (kind != ParamDefinition.KIND_672_13)
                    && (kind != ParamDefinition.KIND_672_20)
                    && (kind != ParamDefinition.KIND_672_21)) {
                return;
            }

            if ((kind == ParamDefinition.KIND_672_20)
                    || (kind == ParamDefinition.KIND_672_21)) {
                // Down kinds only rewrite a dialog that is already attached and not already down;
                // with nothing shown they are dropped, so they never create a dialog by
                // themselves.
                if (currentWindowKind != WindowKind.NOT_DISP
                        && currentWindowKind != WindowKind.DISP_DOWN) {
                    showDownDialog(kind);
                }
            } else {
                // エラーログ書き込み完了通知受け取り
                int logWriting = intent.getExtras().getInt(ParamDefinition.NOTIFY_CONNECT_ERROR_LOG);
                Log.i(TAG, "onReceiveNotifyConnectError : logWriting = " + logWriting);

                // Stage rules: NOT_DISP with LOG_BEFORE attaches the dialog, and
                // INTERNAL_ERROR_BEFORE with LOG_AFTER starts the first timer. Every other pairing
                // is ignored, for example LOG_AFTER with nothing shown, a repeated LOG_BEFORE, or
                // any non-down notice once the dialog is down.
                if (currentWindowKind == WindowKind.NOT_DISP) {
                    if (logWriting == ParamDefinition.LOG_BEFORE) {
                        showInternalErrorDialog();
                    }
                } else if (currentWindowKind == WindowKind.DISP_INTERNAL_ERROR_BEFORE) {
                    if (logWriting == ParamDefinition.LOG_AFTER) {
                        currentWindowKind = WindowKind.DISP_INTERNAL_ERROR_AFTER;
                        // The kind from this LOG_AFTER notice is carried through both timers and
                        // decides the SC code in the final message.
                        startWaitingDefectingCauseTimer(kind);
                    }
                }
            }
        }
    }

    // サービスコール内部エラーダイアログ
    private void showInternalErrorDialog() {
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;

        // ViewGroupのアサインとダイアログ表示情報の再設定
        rootView = (ViewGroup)inflater.inflate(R.layout.dialog_common, null);
        // Reached only from the NOT_DISP stage; the view is attached before its text is set, and
        // the field keeps it for later rewrites and for removal.
        windowManager.addView(rootView, layoutParams);

        TextView main_message = (TextView)rootView.findViewById(R.id.main_message);

        // メッセージの表示
        main_message.setText(context.getString(R.string.announce_sc_internal_error1)
                + "\n\n"
                + context.getString(R.string.announce_sc_internal_error2)
                + "\n"
                + context.getString(R.string.announce_sc_internal_error4));

        // OKボタンを非表示
        View btnRight = rootView.findViewById(R.id.btn_right);
        // INVISIBLE keeps the button's space in the layout but leaves the user no way to close the
        // dialog; only an owner transition removes it.
        btnRight.setVisibility(View.INVISIBLE);

        // 現在のダイアログ表示状況を保持
        currentWindowKind = WindowKind.DISP_INTERNAL_ERROR_BEFORE;

        // オーバーレイシステム要求登録
        sendOverlaySystemRegister();
    }

    private void startWaitingDefectingCauseTimer(final int kind) {
        waitingDefectingCauseTimer = new UtilTimer(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "waitingDefectingCauseTimer timeout");
                        // Posting to the main looper keeps the view update and the start of the
                        // next timer on the main thread, whatever thread UtilTimer runs this
                        // callback on.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                TextView main_message = (TextView)rootView
                                        .findViewById(R.id.main_message);

                                // 再起動を促すダイアログを表示
                                main_message.setText(context
                                        .getString(R.string.announce_sc_possible_fail_reboot1)
                                        + "\n"
                                        + context.getString(R.string.announce_sc_possible_fail_reboot2)
                                        + "\n"
                                        + context.getString(R.string.announce_sc_possible_fail_reboot3));

                                currentWindowKind = WindowKind.DISP_POSSIBLE_FAIL_REBOOT;

                                // The second timer starts only after the first has fired and the
                                // prompt is shown, so the waits add up:
                                // WAIT_TIME_POSSIBLE_FAIL_REBOOT, then WAIT_TIME_FAIL_REBOOT.
                                startWaitingRebootTimer(kind);
                            }
                        });
                    }
                }, ParamDefinition.WAIT_TIME_POSSIBLE_FAIL_REBOOT, "waitingDefectingCauseTimer");
        waitingDefectingCauseTimer.start();
    }

    private void startWaitingRebootTimer(final int kind) {
        waitingRebootTimer = new UtilTimer(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "waitingRebootTimer timeout");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // serviceTel is read when this timer fires, so a number fetched
                                // during the waits appears here.
                                TextView main_message = (TextView)rootView
                                        .findViewById(R.id.main_message);

                                // 再起動失敗のダイアログを表示
                                main_message.setText(context
                                        .getString(R.string.announce_sc_fail_reboot1)
                                        + "\n"
                                        + context.getString(R.string.announce_sc_fail_reboot2)
                                        + "\n\n"
                                        + context.getString(R.string.announce_sc_fail_reboot3)
                                        + "\n"
                                        + convertKindToSCText(kind)
                                        + "\n"
                                        + context.getString(R.string.announce_sc_fail_reboot4)
                                        + serviceTel);

                                currentWindowKind = WindowKind.DISP_FAIL_REBOOT;
                            }
                        });
                    }
                }, ParamDefinition.WAIT_TIME_FAIL_REBOOT, "waitingRebootTimer");
        waitingRebootTimer.start();
    }

    // ダウン表示ダイアログ
    private void showDownDialog(int kind) {
        // Reuses the attached view and replaces its whole message, whichever stage it was in.
        TextView main_message = (TextView)rootView.findViewById(R.id.main_message);

        // ダウンメッセージとSCコード、修理先電話番号を表示
        main_message.setText(context.getString(R.string.announce_sc_down1)
                + "\n"
                + context.getString(R.string.announce_sc_down2)
                + "\n"
                + "\n"
                + convertKindToSCText(kind)
                + "\n"
                + context.getString(R.string.announce_sc_fail_reboot4)
                + serviceTel);

        // 現在のダイアログ表示状況を保持
        currentWindowKind = WindowKind.DISP_DOWN;

        // 起動監視処理を停止
        if (waitingDefectingCauseTimer != null) {
            // Stopping both timers keeps a pending timeout from overwriting the down message with
            // a reboot text.
            waitingDefectingCauseTimer.stop();
        }

        if (waitingRebootTimer != null) {
            waitingRebootTimer.stop();
        }
    }

    // オーバーレイシステム要求登録
    private void sendOverlaySystemRegister() {
        Intent intent = new Intent(ParamDefinition.INTENT_ACTION_OVERLAY_SYSTEM_REGISTER);
        intent.putExtra(ParamDefinition.INTENT_EXTRA_KEY_ID,
                ParamDefinition.OVERLAY_SC_ID);
        context.sendBroadcast(intent);
    }

    // アプリケーションオーナー遷移イベント処理
    public void onReceiveOwnerForceTransition() {
        // With nothing shown this does nothing; otherwise the stage returns to NOT_DISP so the
        // next LOG_BEFORE notice can attach a new dialog.
        if (currentWindowKind != WindowKind.NOT_DISP) {
            removeDialog();
            currentWindowKind = WindowKind.NOT_DISP;
        }
    }

    private enum WindowKind {
        // ダイアログの表示状況を保持しておくための列挙型。
        NOT_DISP, DISP_INTERNAL_ERROR_BEFORE, DISP_INTERNAL_ERROR_AFTER, DISP_POSSIBLE_FAIL_REBOOT, DISP_FAIL_REBOOT, DISP_DOWN,
    }

    // ダイアログの削除と起動監視処理の停止
    private void removeDialog() {
        // Timers are stopped only inside this check, so with no view attached they are left as
        // they are.
        if (rootView != null && windowManager != null) {
            windowManager.removeView(rootView);

            if (waitingDefectingCauseTimer != null) {
                waitingDefectingCauseTimer.stop();
            }
            if (waitingRebootTimer != null) {
                waitingRebootTimer.stop();
            }
            // 表示状況の初期化は呼び出し側で行う。
        }
    }

    /**
     * Maps each of the eight accepted kinds to its code label; any other value yields an empty
     * label and an error log.
     */
    private String convertKindToSCText(int kind) {
        String Text;

        if (kind == ParamDefinition.KIND_672_00) {
            Text = "SC672-00";
        } else if (kind == ParamDefinition.KIND_673_10) {
            Text = "SC673-10";
        } else if (kind == ParamDefinition.KIND_672_10) {
            Text = "SC672-10";
        } else if (kind == ParamDefinition.KIND_672_11) {
            Text = "SC672-11";
        } else if (kind == ParamDefinition.KIND_672_12) {
            Text = "SC672-12";
        } else if (kind == ParamDefinition.KIND_672_13) {
            Text = "SC672-13";
        } else if (kind == ParamDefinition.KIND_672_20) {
            Text = "SC672-20";
        } else if (kind == ParamDefinition.KIND_672_21) {
            Text = "SC672-21";
        } else {
            Text = "";
            Log.e(TAG, "kind:" + kind + " is illegal.");
        }
        return Text;
    }

    class GetDataTask extends TimerTask {
        @Override
        public void run() {
            Log.i(TAG, "run GetDataTask");
            // Runs on the catsRequestTimer thread, so the blocking network call stays off the main
            // thread; timeouts come from ParamDefinition.
            CatsClient catsClient = new CatsClient(ParamDefinition.CONNECT_TIMEOUT, ParamDefinition.READ_TIMEOUT);
            // On IOException, serviceTel keeps its previous value, which is "" until a fetch
            // succeeds, and the next CATS_CONNECTED fetches again.
            try {
                SystemInfo systemInfo = catsClient.getSystemInfo();
                // Only text composed after this assignment shows the new number; a message already
                // on screen is not rewritten.
                serviceTel = systemInfo.inquiry_machine_repairs_telephone_no;
                Log.i(TAG, "getSystemInfo: serviceTel=" + serviceTel);
            } catch (IOException e) {
                e.printStackTrace();
                isFirstCatsConnect = true;
            }
        }
    }
}
