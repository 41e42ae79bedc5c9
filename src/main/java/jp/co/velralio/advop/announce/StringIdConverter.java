/*
 * Turns numeric string IDs into text by sending an ordered GET_STRING broadcast and decoding the
 * bytes that receivers put in its result extras, caching one entry per ID. convertId2String
 * returns the cached text, or null while a request is pending, and sends a request only if none is
 * running for that ID. When a reply arrives, the final receiver decodes it with CharCodeType and
 * pushes the text to every registered listener. A locale-change receiver is registered by the
 * first lookup made while the cache is empty, and a locale change clears the cache, unregisters
 * that receiver and tells listeners to ask again.
 */
package jp.co.velralio.advop.announce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * StringID変換クラス
 *
 */
public class StringIdConverter {
    private static final String TAG = "Announce:" + StringIdConverter.class.getSimpleName();

    private static final String GET_STRING
        = "jp.co.velralio.advop.legacy.GET_STRING";

    private static final String PRM_STRING_RESULT = "result";
    private static final String PRM_MESSAGE_ID    = "string_id";
    private static final String PRM_CODE_ID       = "code_id";

    private static StringIdConverter mInstance = null;

    /**
     * Copy-on-write lets the notify loops iterate while other threads add or remove listeners.
     */
    private CopyOnWriteArrayList<IStringIdConvertListener> mListenerList =
            new CopyOnWriteArrayList<>();
    /**
     * One entry per ID, made on the first lookup and kept until a locale change clears the map.
     */
    ConcurrentHashMap<Long, IdConvertResult> mIdConvertingMap =
            new ConcurrentHashMap<>();           // スレッドセーフ
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                Log.i(TAG, ":::debug::: onReceiveLocaleChanged");
                onReceiveLocaleChanged(context, intent);
            }
        }
    };

    /**
     * StringID変換クラスのデータ処理実行クラス。
     * マルチスレッドから呼び出されることを許容する。
     *
     */
    private StringIdConverter() {
    }

    /**
     * StringID変換クラスがUIでのstringのロケールに依存して値が変化するため、
     * その変更を各ListenerへNotifyするためのInteface。
     *
     */
    public interface IStringIdConvertListener {
        /**
         * 対象のstringIdに対するStringを非同期に変換結果をキャッシュし、
         * 変換結果を受け取った場合に呼び出される。
         *
         * @param stringId 変換対象のStringID
         * @param str StringIDに対し端末ロケールでの文字列。
         */
        void notifyUpdateString(long stringId, String str);
        /**
         * ロケールの変更等で全てのキャッシュがクリアされた際に呼び出される。
         */
        void notifyAllStringsCleared();
    }


    public static synchronized StringIdConverter getInstance() {
        if (mInstance == null) {
            mInstance = new StringIdConverter();
        }

        return mInstance;
    }

    /**
     * 対象のリスナが内部に登録されていなければ登録する。
     *
     * @param listener
     */
    public void addListener(IStringIdConvertListener listener) {
        // Duplicates, judged by equals, are not added, so a listener is notified once per event.
        if ( ! mListenerList.contains(listener)) {
            mListenerList.add(listener);
        }
    }

    /**
     * 対象のリスナの登録を解除する。
     *
     * @param listener
     */
    public void removeListener(IStringIdConvertListener listener) {
        mListenerList.remove(listener);
    }

    /**
     * UIのロケール変更を検知して、
     * 全てのStringのキャッシュを捨てて、登録されたリスナに
     * ロケール変更後に画面に反映させるようにUIスレッドへの
     * 取り込みを要求する。
     *
     * @param context
     * @param intent
     */
    synchronized public void onReceiveLocaleChanged(Context context, Intent intent) {
        // Emptying the map makes the next convertId2String register the receiver again, which is
        // why it is unregistered here.
        mIdConvertingMap.clear();

        unregistReceiver(context);

        for (IStringIdConvertListener listener : mListenerList) {
            // Listeners run under this object's lock, so a listener that calls convertId2String
            // from here re-enters it on the same thread.
            listener.notifyAllStringsCleared();
        }
    }

    /**
     * 対象のstringIdの変換結果を返す。キャッシュに対象のstringIDが存在しない場合は
     * nullで返し、非同期に変換処理を開始する。そして、変換結果をリスナーにpushする。
     *
     * @param context
     * @param stringId
     * @return
     */
    synchronized public String convertId2String(final Context context, long stringId) {
        Log.i(TAG, ":::debug::: convertId2String");

        String result = null;
        // An empty map means no locale receiver is registered: either the first lookup ever or the
        // first after a locale change.
        if (mIdConvertingMap.size() == 0) {
            registReceiver(context);
        }

        mIdConvertingMap.putIfAbsent(stringId, new IdConvertResult());
        final IdConvertResult cnvResult = mIdConvertingMap.get(stringId);
        // Example for ID 5: the first call sends the request and returns null, a call before the
        // reply returns null without resending, and after a decoded reply it returns the text. If
        // no text came back, isConverting is false and convertResult null, so the next call sends
        // again.
        if ((cnvResult.convertResult == null) && (! cnvResult.isConverting)) {
            // 初回の場合のみ実行
            cnvResult.isConverting = true;
            cnvResult.stringId = stringId;

            Intent intent = new Intent();
            intent.setAction(GET_STRING);
            // The extra carries the ID cast to int, so only its low 32 bits are sent.
            intent.putExtra(PRM_MESSAGE_ID, (int)cnvResult.stringId);

            Log.i(TAG, ":::debug::: convertId2String sendOrderedBroadcast");
            // The empty Bundle is the starting result extras; receivers of GET_STRING fill it, and
            // this final receiver reads it after all of them have run, on the main thread.
            context.sendOrderedBroadcast(
                    intent, null,
                    new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Cleared before the reply is read, so any outcome, including an empty
                            // one, lets a later lookup retry.
                            cnvResult.isConverting = false;
                            // Passing false returns null instead of creating an empty bundle when
                            // no result extras were set.
                            Bundle result = getResultExtras(false);
                            if (result != null) {
                                cnvResult.stringByteArray = result.getByteArray(PRM_STRING_RESULT);
                                cnvResult.codeId = result.getInt(PRM_CODE_ID);
                                if (cnvResult.stringByteArray != null) {
                                    try {
                                        cnvResult.convertResult
                                            = CharCodeType.convertByteToString(cnvResult.stringByteArray, cnvResult.codeId);
                                        Log.i(TAG, "convertId2String result:" + cnvResult.convertResult
                                                + " id:" + cnvResult.stringId
                                                + " code:" + CharCodeType.convCharCodeToEnum(cnvResult.codeId));
                                    } catch (UnsupportedEncodingException e) {
                                        // On a decoding failure convertResult keeps its earlier
                                        // value, null on a first request, and listeners are still
                                        // notified with it.
                                        Log.i(TAG, "convertId2String "
                                                + "UnsupportedEncodingException id:" + cnvResult.stringId
                                                + " codeId:" + cnvResult.codeId);
                                    }
                                    // 登録されたリスナへのnotifyUpdateString()実行
                                    Log.i(TAG, ":::debug::: notifyConvert");
                                    // Listeners hear only about replies that carried a byte array;
                                    // other replies leave them waiting for a later lookup.
                                    for (IStringIdConvertListener listener : mListenerList) {
                                        listener.notifyUpdateString(cnvResult.stringId,
                                                cnvResult.convertResult);
                                    }
                                }
                            }
                        }
                    },
                    null, 0, null, new Bundle());

        } else {
           result = cnvResult.convertResult;
        }

        return result;
    }

    private void registReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(mReceiver, filter);
    }

    private void unregistReceiver(Context context) {
        context.unregisterReceiver(mReceiver);
    }

    /**
     * IDに対するStringのキャッシュ構造体。
     * 対象のStringIdから非同期に値を取得する一連の処理
     * で必要とされる値群がひとまとめにされている。
     *
     */
    private static class IdConvertResult {
        public long stringId = 0;
        /**
         * volatile because the receiver callback writes these while convertId2String may read them
         * from another thread.
         */
        public volatile boolean isConverting = false;
        public byte[] stringByteArray = null;
        public int codeId = 0;
        public volatile String convertResult = null;

        public IdConvertResult() {
        }
    }

}
