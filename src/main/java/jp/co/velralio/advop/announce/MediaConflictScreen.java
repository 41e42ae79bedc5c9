/*
 * Shows a full-width, centered overlay window built from the dialog_common layout and removes it
 * again, through one shared instance. display() inflates the view, wires the right button and the
 * back view, plays a tone and attaches the view, and remove() detaches it. mRoot is the only
 * state: null means nothing is attached, and both methods lock the instance so a show and a hide
 * cannot interleave. Pressing the button plays a tone, removes the overlay and broadcasts
 * UPDATED_DISPLAY with SHOW false, while touches on the back view are swallowed and each one sends
 * a SEND_FAKE_KEY broadcast.
 */
package jp.co.velralio.advop.announce;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

/**
 * 媒体競合画面の表示を行う
 */
public class MediaConflictScreen {
    private static final String TAG = "Announce:" + MediaConflictScreen.class.getSimpleName();
    private static final String UPDATED_DISPLAY =
            "jp.co.velralio.advop.monitorservice.UPDATED_DISPLAY";

    /**
     * Created on the first getInstance call; the context given then is the one every later caller
     * shares.
     */
    private static MediaConflictScreen mInstance = null;
    
    final Context mContext;
    final WindowManager mWindowService;
    final LayoutParams mLayoutParams;
    final LayoutInflater mInflater;

    private ViewGroup mRoot;

    /**
     * シングルトンクラスのため、コンストラクタはプライベート
     */
    private MediaConflictScreen(Context context) {
        mContext = context;
        mWindowService = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        
        mLayoutParams = new LayoutParams(LayoutParams.TYPE_SYSTEM_ERROR);
        mLayoutParams.width = LayoutParams.MATCH_PARENT;
        mLayoutParams.height = LayoutParams.WRAP_CONTENT;
        // FLAG_NOT_FOCUSABLE keeps key input going to the windows below, while touches inside the
        // overlay's bounds still reach its views.
        mLayoutParams.flags = 
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.gravity = Gravity.CENTER;
        
        mInflater = LayoutInflater.from(context);
    }
    
    /**
     * シングルトンインスタンスを取得する
     * スレッドセーフ
     * @param context
     */
    public synchronized static MediaConflictScreen getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new MediaConflictScreen(context);
        }
        return mInstance;
    }
    
    /**
     * 媒体競合画面を表示する。
     * 表示済みの場合は作り直して表示する。
     */
    public synchronized void display() {
        if(mRoot == null) {
            Log.i(TAG, "display");
            mRoot = (ViewGroup) mInflater.inflate(R.layout.dialog_common, null);

            // ダイアログ内の確認ボタン
            // クリックにより、ダイアログの非表示
            mRoot.findViewById(R.id.btn_right).setOnClickListener(
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "onClick Check Button");
                    SoundGenerator.soundInput();
                    remove();
                    
                    Intent intent = new Intent(UPDATED_DISPLAY);
                    intent.putExtra("DISPLAY_NAME", "ANNOUNCE_MEDIA_CONFLICT");
                    intent.putExtra("SHOW", false);
                    mContext.sendBroadcast(intent);
                }
            });

            // ダイアログ外側タッチ監視
            mRoot.findViewById(R.id.back).setOnTouchListener(
                    new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sendNop(mContext);
                    // Returning true consumes every touch event, so down, move and up each send
                    // their own broadcast and none passes on to other handlers.
                    return true;
                }
            });

            SoundGenerator.sountInvalidity();
            mWindowService.addView(mRoot, mLayoutParams);
        } else {
            Log.i(TAG, "display. Already shown, recreate.");
            // remove() sets mRoot to null, so the nested display() takes the first branch and the
            // recursion stops after one level; the instance lock is reentrant, so the nested call
            // does not block.
            remove();
            display();
        }
    }

    /**
     * 媒体競合画面を非表示にする
     * 表示済みである場合のみ非表示にする
     */
    public synchronized void remove() {
        // A second call, or a call before display(), does nothing.
        if (mRoot != null) {
            Log.i(TAG, "remove");
            mWindowService.removeView(mRoot);
            mRoot = null;
        }
    }
    
    /**
     * 空操作を通知する
     * @param context
     */
    private static void sendNop(Context context) {
        String SEND_FAKE_KEY = "jp.co.velralio.advop.legacy.SEND_FAKE_KEY";
        Intent intent = new Intent(SEND_FAKE_KEY);
        context.sendBroadcast(intent);
    }
}
