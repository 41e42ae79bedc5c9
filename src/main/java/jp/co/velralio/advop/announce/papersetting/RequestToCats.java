/*
 * Wraps the CATS client calls for paper feed/exit settings behind one process-wide instance, and
 * runs every request one after another on its own HandlerThread. The two getters post a request,
 * then poll a volatile field every 50 ms until the background task fills it or the caller's
 * timeout passes. The calling thread blocks during that wait, and a later call reuses the stored
 * value without sending a request. The two senders only queue their request and return at once;
 * their answers are logged, and a negative offline result starts AnnounceService with a failure
 * action. Received feed/exit info is rebuilt by feedExitPaperInfoConverter into a
 * FeedExitPaperDefinition of three trays, four locales each, and five thickness specs before it is
 * stored.
 */
package jp.co.velralio.advop.announce.papersetting;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import jp.co.velralio.advop.announce.AnnounceService;
import jp.co.velralio.advop.cats.CatsClient;
import jp.co.velralio.advop.cats.resources.AppliOfflinePaperExecute;
import jp.co.velralio.advop.cats.resources.FeedExitPaperInfo;
import jp.co.velralio.advop.cats.resources.PaperSettingResultAns;
import jp.co.velralio.advop.cats.resources.Sysconfig;

/**
 * CATSに通信を行う処理を集めたクラス.
 *
 * @see jp.co.velralio.advop.cats.CatsClient
 */
public class RequestToCats {

    /**
     * Log tag made of a fixed prefix plus the simple class name, so every line from this class
     * shares one filter key.
     */
    private static final String TAG = "Announce:" + RequestToCats.class.getSimpleName();

    /**
     * Connect limit handed to the single CatsClient below; every request this class makes goes
     * through that client, so it applies to all of them.
     */
    public static final int CONNECT_TIMEOUT = 1000;
    /**
     * The read limit is twenty times the connect limit (20000 / 1000), so a slow answer is
     * tolerated far longer than a slow connection.
     */
    public static final int READ_TIMEOUT = 20000;

    /**
     * One client shared by all posted tasks; every call on it is made inside a Runnable posted to
     * catsThreadHandler, so it is only used from catsThread.
     */
    private final CatsClient mCatsClient = new CatsClient(CONNECT_TIMEOUT, READ_TIMEOUT);

    /**
     * Created lazily by getInstance and then kept; the constructor is private, so getInstance is
     * the only way to obtain one.
     */
    private static RequestToCats instance = null;
    /**
     * Background looper thread on which every CATS request in this class runs, in the order it was
     * posted.
     */
    private HandlerThread catsThread;
    /**
     * Set once in the constructor; posting through it queues work on catsThread instead of running
     * it on the caller's thread.
     */
    private Handler catsThreadHandler;

    /**
     * Holds the application context passed from getInstance, which lives as long as the process
     * rather than as long as a caller's component.
     */
    private Context context;

    /**
     * Written by the task on catsThread and read by the caller's polling loop on another thread;
     * volatile makes that write visible to the loop. While it is non-null, getSysconfig returns it
     * without posting a request.
     */
    volatile Sysconfig sysconfig;
    /**
     * Shared between threads the same way as sysconfig; the task assigns it only a non-null
     * converted result, so a request that fails or gets no answer leaves it unchanged.
     */
    volatile FeedExitPaperDefinition feedExitPaperDefinition;

    /**
     * コンストラクタ.
     * Handlerを扱う為内部クラスにコンテキストが必要なため引数とする.
     * @param context コンテキスト
     */
    private RequestToCats(Context context) {
        // Kept for later use on catsThread: doApliofflinePaper starts AnnounceService with it, and
        // it is handed to each new definition for its string-ID request.
        this.context = context;

        // Handler 用スレッドの作成・開始
        catsThread = new HandlerThread(this.getClass().getSimpleName());
        // The thread must be started before getLooper is called; getLooper waits until the looper
        // exists and gives null for a thread that is not alive.
        catsThread.start();
        // Handler bound to catsThread's looper, so every Runnable posted through it runs there,
        // one at a time, in posting order.
        catsThreadHandler = new Handler(catsThread.getLooper());
    }

    /**
     * インスタンスの取得.
     *
     * @param context コンテキスト
     * @return RequestToCatsのインスタンス
     */
    public static RequestToCats getInstance(Context context) {
        // Only the first call builds the instance; later calls ignore their context argument and
        // return the same object.
        if (instance == null) {
            // The application context is taken from whatever context is passed, so the stored
            // value is never the caller's own component.
            instance = new RequestToCats(context.getApplicationContext());
        }

        // Every caller shares this object, its thread and its two caches.
        return instance;
    }

    /***
     * 給排紙情報の取得.
     *
     * @param timeout 取得の待ち時間(msec)
     * @return 給排紙情報のJavabeanクラス
     */
    public FeedExitPaperDefinition getFeedExitPaperInfo(long timeout) {
        // When a definition is already stored, the request and the wait are skipped and the stored
        // value is used at once, whatever the timeout.
        if (null == feedExitPaperDefinition) {

            // The request runs on catsThread while this thread polls below. If an earlier call
            // timed out with its task still queued or running, this posts a second task that runs
            // after that one.
            catsThreadHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Runs on catsThread, not on the thread that called getFeedExitPaperInfo.
                        Log.i(TAG, "getFeedExitPaperInfo");

                        // Blocking network call bounded by the client's connect and read limits;
                        // an IOException from it skips conversion and goes to the catch below.
                        FeedExitPaperInfo feedExitPaperInfo = mCatsClient.getFeedExitPaperInfo();
                        // A null answer stores nothing, so the polling caller runs to its timeout
                        // and returns null unless another task fills the field meanwhile.
                        if (feedExitPaperInfo == null) {
                            Log.i(TAG, " feedExitPaperInfo is null");
                        } else {

                            // 取得した給排紙情報をJavaBeanの形式に変換する
                            FeedExitPaperDefinition definition = feedExitPaperInfoConverter(feedExitPaperInfo);

                            // 文字列リソースIDを元に文字列へ変換する
                            if (null != definition) {
                                // The converter returns null only for null input, which the branch
                                // above has already excluded, so this call is made for every
                                // definition that gets stored.
                                definition.requestToConvertStringId(context);
                            }
                            // Stored only now, so the polling caller never gets a definition whose
                            // string IDs were not yet sent for conversion.
                            feedExitPaperDefinition = definition;
                        }
                    } catch (IOException e) {
                        // Only IOException is caught; the field keeps its value, so the waiting
                        // caller's loop ends by timeout and returns null.
                        Log.e(TAG, "CatsClient failed to connect", e);
                    }
                }
            });

            // スレッドの完了待ち
            long time_start = System.currentTimeMillis();
            // Polls while nothing is stored and the elapsed time is at most timeout. For example,
            // timeout 200 lets the checks at about 0, 50, 100, 150 and 200 ms pass, so the wait
            // ends near 250 ms if nothing arrives, and at the next 50 ms tick once something does.
            // A timeout of 0 allows at most one sleep.
            while (null == feedExitPaperDefinition
                    && (System.currentTimeMillis() - time_start) <= timeout) {

                try {
                    // An interrupt ends the wait early and is kept on the thread for the caller.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Log.e(TAG, "", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Reached after a stored value, a timeout or an interrupt. After a timeout the posted
            // task keeps running, and any result it stores later is returned by the next call
            // without a new request.
            long time_end = System.currentTimeMillis();
            Log.d(TAG, "getSysconfigReady end(" + (time_end - time_start) + "msec) .");
        }

        // 空の値を削除した給排紙情報を返す
        return (null != feedExitPaperDefinition) ? feedExitPaperDefinition.deleteEmptyValue() : null;
    }

    /**
     * sysconfig情報の取得.
     *
     * @param timeout 取得の待ち時間(msec)
     * @return sysconfig情報のJavabeanクラス
     */
    public Sysconfig getSysconfig(long timeout) {
        // Same pattern as getFeedExitPaperInfo but without conversion: a stored Sysconfig is
        // returned at once and no request is posted.
        if (null == sysconfig) {

            // Queued behind any task already on catsThread, such as a pending feed/exit request,
            // so time spent on that task also counts against this call's timeout.
            catsThreadHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Runs on catsThread; the caller is meanwhile in the polling loop below.
                        Log.i(TAG, "getSysconfig");

                        // The client's answer is stored as received; a null answer leaves the
                        // field null, so the caller waits out its full timeout and returns null.
                        sysconfig = mCatsClient.getSysconfig();

                    } catch (IOException e) {
                        // On IOException nothing is assigned, so the caller's wait ends by timeout
                        // with null unless another queued task fills the field first.
                        Log.e(TAG, "CatsClient failed to connect", e);
                    }
                }
            });

            // スレッドの完了待ち
            long time_start = System.currentTimeMillis();
            // Same 50 ms polling as the feed/exit wait; for example, timeout 1000 with no answer
            // ends about 1050 ms after the post (checks at 0 to 1000 ms pass, the one at 1050
            // fails).
            while ((null == sysconfig)
                    && ((System.currentTimeMillis() - time_start) <= timeout)) {

                // Each pass sleeps 50 ms, so the field is rechecked about twenty times per second.
                try {
                    // As above, an interrupt is logged, kept on the thread and ends the wait.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Log.e(TAG, "", e);
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Logged on every exit from the wait, whether the value arrived, the timeout passed or
            // an interrupt broke the loop.
            long time_end = System.currentTimeMillis();
            Log.d(TAG, "getSysconfigReady end(" + (time_end - time_start) + "msec) .");
        }
        // Null when the wait ended without an answer, so callers must handle null as well as a
        // Sysconfig.
        return sysconfig;
    }

    /**
     * 給排紙のアプリで設定した値をCATSへ送信.
     *
     * @param setTrayLangID   設定したトレイのID
     * @param paperCut        用紙カットの設定値
     * @param paperTypeThickSetting 用紙タイプ・厚さの設定値
     * @param paperTypeLangID 用紙タイプのID
     * @param paperThickLangID 用紙厚さのID
     * @param autoPaperSelection 自動用紙選択
     */
    public void putPaperSettingResult(
            final long setTrayLangID,
            final int paperCut,
            final int paperTypeThickSetting,
            final long paperTypeLangID,
            final long paperThickLangID,
            final int autoPaperSelection) {

        // Fire-and-forget: the six values are captured as finals, the method returns as soon as
        // the task is queued, and the caller never learns the outcome. Tasks from this and the
        // other methods run strictly in posting order on catsThread, so a setting posted after a
        // getter's request is sent after that request finishes.
        catsThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Runs later on catsThread, after any task posted before it.
                    Log.i(TAG, "putPaperSettingResult");
                    // All six arguments are logged before sending, so the log shows what was sent
                    // even when the request then fails.
                    Log.i(TAG, "setTrayLangID:" + setTrayLangID
                            + " paperCut:" + paperCut
                            + " paperTypeThickSetting:" + paperTypeThickSetting
                            + " paperTypeLangID:" + paperTypeLangID
                            + " paperThickLangID:" + paperThickLangID
                            + " autoPaperSelection:" + autoPaperSelection);

                    // Sends the six values unchanged and in the order received; nothing in this
                    // class checks their ranges.
                    PaperSettingResultAns paperSettingResultAns
                            = mCatsClient.putPaperSettingResult(
                            setTrayLangID,
                            paperCut,
                            paperTypeThickSetting,
                            paperTypeLangID,
                            paperThickLangID,
                            autoPaperSelection);

                    // result_ans is only logged; no retry, callback or notice follows, whatever it
                    // holds.
                    Log.i(TAG, "resultAns:" + paperSettingResultAns.result_ans);

                } catch (IOException e) {
                    // A connection failure is only logged; unlike a negative result in
                    // doApliofflinePaper, it starts nothing else.
                    Log.e(TAG, "CatsClient failed to connect", e);
                }
            }
        });
    }

    /**
     * アプリオフライン(用紙)をCATSへ要求.
     * 失敗した場合はAnnounceServiceへ通知する.
     *
     * @param mode       モード
     * @param sc_control SC制御
     * @param sub_mode   サブモード
     */
    public void doApliofflinePaper(final String mode,
            final String sc_control,
            final String sub_mode) {

        // Returns as soon as the task is queued; the request and any failure notice happen later
        // on catsThread.
        catsThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Runs on catsThread in posting order with the other requests.
                    Log.i(TAG, "doApliofflinePaper");
                    // sub_mode is sent with the request but is not part of this log line.
                    Log.i(TAG, "mode:" + mode
                            + " sc_control:" + sc_control);

                    // The three strings go to the client unchanged.
                    AppliOfflinePaperExecute appliOfflineExecute
                            = mCatsClient.doApliofflinePaper(mode, sc_control, sub_mode);

                    // The result is read before the check below, and its value is logged whether
                    // or not it signals failure.
                    int result = appliOfflineExecute.getResult();
                    Log.i(TAG, "result:" + result);

                    // Only a negative result counts as failure: for example, -1 starts
                    // AnnounceService, while 0 or any positive value leads to nothing beyond the
                    // log line.
                    if (result < 0) {
                        // The action tells AnnounceService that the offline request failed; the
                        // explicit class set next delivers the Intent to that service in this app.
                        Intent req_intent = new Intent(ParamDefinition.ACTION_OFFLINE_FAIL);
                        req_intent.setClass(context, AnnounceService.class);
                        // Started from catsThread with the stored application context, so no
                        // Activity has to be around when the failure is reported.
                        context.startService(req_intent);
                    }
                } catch (IOException e) {
                    // Only logged, so a request that never reached CATS sends no failure notice to
                    // AnnounceService; that notice follows only a negative result.
                    Log.e(TAG, "CatsClient failed to connect", e);
                }
            }
        });
    }

    /**
     * 給排紙情報のJavaBeanクラスへの変換.
     *
     * @param feedExitPaperInfo CATSのインターフェース構造体
     * @return 給排紙情報のJavaBeanクラス
     * @see FeedExitPaperDefinition
     */
    private FeedExitPaperDefinition feedExitPaperInfoConverter(FeedExitPaperInfo feedExitPaperInfo) {

        // This local has the same name as the field and hides it, so this method never touches the
        // shared cache; the task in getFeedExitPaperInfo stores what it returns.
        FeedExitPaperDefinition feedExitPaperDefinition = null;

        // Null input yields null after an error log; the task in getFeedExitPaperInfo checks for
        // null before calling, so that path is never taken from there.
        if (feedExitPaperInfo == null) {
            Log.e(TAG, "feedExitPaperInfo is null");
        } else {
            // A fresh definition with fresh lists each call, so a result never shares a list with
            // one built by an earlier call.
            feedExitPaperDefinition = new FeedExitPaperDefinition();

            // Trays are appended in the order 1, 2, 3, so trayInfoList index 0 holds tray_info_1,
            // index 1 tray_info_2 and index 2 tray_info_3.
            feedExitPaperDefinition.trayInfoList = new ArrayList<>();

            //
            // TrayInfo 1
            //
            FeedExitPaperDefinition.TrayInfo trayInfo1
                    = new FeedExitPaperDefinition.TrayInfo();

            // Only the tray's lang ID comes from the tray's top level; everything else comes from
            // its four per-locale blocks.
            trayInfo1.trayLangID = feedExitPaperInfo.tray_info_1.tray_lang_id;

            // Gets four entries appended in the order Dom, Na, Eu, As, so each locale sits at the
            // same index, 0 to 3, in every tray.
            trayInfo1.localeTrayInfoList = new ArrayList<>();

            //
            // TrayInfo1 Dom
            //
            FeedExitPaperDefinition.LocaleTrayInfo dLocaleTrayInfoDomTray1
                    = new FeedExitPaperDefinition.LocaleTrayInfo();

            // Each LocaleTrayInfo carries its locale constant, so a reader can find a locale by
            // that tag as well as by its index.
            dLocaleTrayInfoDomTray1.locale = FeedExitPaperDefinition.LOCALE_DOM;

            // Dom Tray Type
            dLocaleTrayInfoDomTray1.trayTypeList = new ArrayList<>();

            // Copies only lang_id from each source element, in source order; an empty source array
            // yields an empty list, not null.
            for (FeedExitPaperInfo.TrayInfo1.LocaleDom.TrayTypeArray trayType : feedExitPaperInfo.tray_info_1.locale_dom.tray_type.array) {
                dLocaleTrayInfoDomTray1.trayTypeList.add(trayType.lang_id);
            }

            // Dom Tray Thick
            dLocaleTrayInfoDomTray1.trayThickList = new ArrayList<>();

            // Thickness lang IDs for this locale, also in source order; this list is separate from
            // the per-type thickness lists built next.
            for (FeedExitPaperInfo.TrayInfo1.LocaleDom.TrayThickArray trayThick : feedExitPaperInfo.tray_info_1.locale_dom.tray_thick.array) {
                dLocaleTrayInfoDomTray1.trayThickList.add(trayThick.lang_id);
            }

            // Dom Type Thick Combination
            dLocaleTrayInfoDomTray1.typeThickCombinationList = new ArrayList<>();

            // One TypeThickCombination per source element, each pairing a type lang ID with the
            // thickness lang IDs listed for that type.
            for (FeedExitPaperInfo.TrayInfo1.LocaleDom.TypeThickCombinationArray typeThickCombinationArray : feedExitPaperInfo.tray_info_1.locale_dom.type_thick_combination.type_thick_combination_detail.array) {

                // A new object per element, so no two entries share a thickness list.
                FeedExitPaperDefinition.TypeThickCombination dTyptThickCombination = new FeedExitPaperDefinition.TypeThickCombination();

                // This type ID keys the combination; its thickness list follows.
                dTyptThickCombination.trayTypeLangId = typeThickCombinationArray.tray_type_lang_id;

                dTyptThickCombination.trayThickList = new ArrayList<>();

                // Copies this one type's thickness lang IDs; for example, a source element with
                // three tray_thick entries gives a trayThickList of size 3.
                for (FeedExitPaperInfo.TrayInfo1.LocaleDom.TypeThickCombinationArray.TrayThickArray trayThickArray : typeThickCombinationArray.tray_thick.array) {
                    dTyptThickCombination.trayThickList.add(trayThickArray.lang_id);
                }

                // Both defaults are copied, the Dom one and the Exp one, whatever locale this
                // block is for; the Na, Eu and As blocks copy them the same way.
                dTyptThickCombination.defaultTrayThickLangIdDom = typeThickCombinationArray.default_tray_thick_lang_id_dom;
                dTyptThickCombination.defaultTrayThickLangIdExp = typeThickCombinationArray.default_tray_thick_lang_id_exp;

                // Appended in source order, so index i here matches element i of the source array.
                dLocaleTrayInfoDomTray1.typeThickCombinationList.add(dTyptThickCombination);
            }

            // The Dom block becomes index 0 of tray 1's locale list.
            trayInfo1.localeTrayInfoList.add(dLocaleTrayInfoDomTray1);

            //
            // TrayInfo1 Na
            //
            FeedExitPaperDefinition.LocaleTrayInfo dLocaleTrayInfoNaTray1
                    = new FeedExitPaperDefinition.LocaleTrayInfo();

            // Na repeats the three Dom steps with tray_info_1.locale_na and its own nested element
            // types.
            dLocaleTrayInfoNaTray1.locale = FeedExitPaperDefinition.LOCALE_Na;

            // Na Tray Type
            dLocaleTrayInfoNaTray1.trayTypeList = new ArrayList<>();

            // Source order is kept, as in the Dom block.
            for (FeedExitPaperInfo.TrayInfo1.LocaleNa.TrayTypeArray trayType : feedExitPaperInfo.tray_info_1.locale_na.tray_type.array) {
                dLocaleTrayInfoNaTray1.trayTypeList.add(trayType.lang_id);
            }

            // Na Tray Thick
            dLocaleTrayInfoNaTray1.trayThickList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo1.LocaleNa.TrayThickArray trayThick : feedExitPaperInfo.tray_info_1.locale_na.tray_thick.array) {
                dLocaleTrayInfoNaTray1.trayThickList.add(trayThick.lang_id);
            }

            // Na Type Thick Combination
            dLocaleTrayInfoNaTray1.typeThickCombinationList = new ArrayList<>();

            // Same combination copy as Dom, this time over the LocaleNa element types of tray 1.
            for (FeedExitPaperInfo.TrayInfo1.LocaleNa.TypeThickCombinationArray typeThickCombinationArray : feedExitPaperInfo.tray_info_1.locale_na.type_thick_combination.type_thick_combination_detail.array) {

                FeedExitPaperDefinition.TypeThickCombination dTyptThickCombination = new FeedExitPaperDefinition.TypeThickCombination();

                dTyptThickCombination.trayTypeLangId = typeThickCombinationArray.tray_type_lang_id;

                dTyptThickCombination.trayThickList = new ArrayList<>();

                for (FeedExitPaperInfo.TrayInfo1.LocaleNa.TypeThickCombinationArray.TrayThickArray trayThickArray : typeThickCombinationArray.tray_thick.array) {
                    dTyptThickCombination.trayThickList.add(trayThickArray.lang_id);
                }

                dTyptThickCombination.defaultTrayThickLangIdDom = typeThickCombinationArray.default_tray_thick_lang_id_dom;
                dTyptThickCombination.defaultTrayThickLangIdExp = typeThickCombinationArray.default_tray_thick_lang_id_exp;

                dLocaleTrayInfoNaTray1.typeThickCombinationList.add(dTyptThickCombination);
            }

            // The Na block becomes index 1 of tray 1's locale list.
            trayInfo1.localeTrayInfoList.add(dLocaleTrayInfoNaTray1);

            //
            // TrayInfo1 Eu
            //
            FeedExitPaperDefinition.LocaleTrayInfo dLocaleTrayInfoEuTray1
                    = new FeedExitPaperDefinition.LocaleTrayInfo();

            // Eu block built from tray_info_1.locale_eu in the same three steps.
            dLocaleTrayInfoEuTray1.locale = FeedExitPaperDefinition.LOCALE_Eu;

            // Eu Tray Type
            dLocaleTrayInfoEuTray1.trayTypeList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo1.LocaleEu.TrayTypeArray trayType : feedExitPaperInfo.tray_info_1.locale_eu.tray_type.array) {
                dLocaleTrayInfoEuTray1.trayTypeList.add(trayType.lang_id);
            }

            // Eu Tray Thick
            dLocaleTrayInfoEuTray1.trayThickList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo1.LocaleEu.TrayThickArray trayThick : feedExitPaperInfo.tray_info_1.locale_eu.tray_thick.array) {
                dLocaleTrayInfoEuTray1.trayThickList.add(trayThick.lang_id);
            }

            // Eu Type Thick Combination
            dLocaleTrayInfoEuTray1.typeThickCombinationList = new ArrayList<>();

            // Combination copy over LocaleEu elements, keeping both defaults as in the other
            // locales.
            for (FeedExitPaperInfo.TrayInfo1.LocaleEu.TypeThickCombinationArray typeThickCombinationArray : feedExitPaperInfo.tray_info_1.locale_eu.type_thick_combination.type_thick_combination_detail.array) {

                FeedExitPaperDefinition.TypeThickCombination dTyptThickCombination = new FeedExitPaperDefinition.TypeThickCombination();

                dTyptThickCombination.trayTypeLangId = typeThickCombinationArray.tray_type_lang_id;

                dTyptThickCombination.trayThickList = new ArrayList<>();

                for (FeedExitPaperInfo.TrayInfo1.LocaleEu.TypeThickCombinationArray.TrayThickArray trayThickArray : typeThickCombinationArray.tray_thick.array) {
                    dTyptThickCombination.trayThickList.add(trayThickArray.lang_id);
                }

                dTyptThickCombination.defaultTrayThickLangIdDom = typeThickCombinationArray.default_tray_thick_lang_id_dom;
                dTyptThickCombination.defaultTrayThickLangIdExp = typeThickCombinationArray.default_tray_thick_lang_id_exp;

                dLocaleTrayInfoEuTray1.typeThickCombinationList.add(dTyptThickCombination);
            }

            // The Eu block becomes index 2.
            trayInfo1.localeTrayInfoList.add(dLocaleTrayInfoEuTray1);

            //
            // TrayInfo1 As
            //
            FeedExitPaperDefinition.LocaleTrayInfo dLocaleTrayInfoAsTray1
                    = new FeedExitPaperDefinition.LocaleTrayInfo();

            // As block, the last of the four locales for tray 1.
            dLocaleTrayInfoAsTray1.locale = FeedExitPaperDefinition.LOCALE_As;

            // As Tray Type
            dLocaleTrayInfoAsTray1.trayTypeList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo1.LocaleAs.TrayTypeArray trayType : feedExitPaperInfo.tray_info_1.locale_as.tray_type.array) {
                dLocaleTrayInfoAsTray1.trayTypeList.add(trayType.lang_id);
            }

            // As Tray Thick
            dLocaleTrayInfoAsTray1.trayThickList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo1.LocaleAs.TrayThickArray trayThick : feedExitPaperInfo.tray_info_1.locale_as.tray_thick.array) {
                dLocaleTrayInfoAsTray1.trayThickList.add(trayThick.lang_id);
            }

            // As Type Thick Combination
            dLocaleTrayInfoAsTray1.typeThickCombinationList = new ArrayList<>();

            // Combination copy over LocaleAs elements, same shape as the three before it.
            for (FeedExitPaperInfo.TrayInfo1.LocaleAs.TypeThickCombinationArray typeThickCombinationArray : feedExitPaperInfo.tray_info_1.locale_as.type_thick_combination.type_thick_combination_detail.array) {

                FeedExitPaperDefinition.TypeThickCombination dTyptThickCombination = new FeedExitPaperDefinition.TypeThickCombination();

                dTyptThickCombination.trayTypeLangId = typeThickCombinationArray.tray_type_lang_id;

                dTyptThickCombination.trayThickList = new ArrayList<>();

                for (FeedExitPaperInfo.TrayInfo1.LocaleAs.TypeThickCombinationArray.TrayThickArray trayThickArray : typeThickCombinationArray.tray_thick.array) {
                    dTyptThickCombination.trayThickList.add(trayThickArray.lang_id);
                }

                dTyptThickCombination.defaultTrayThickLangIdDom = typeThickCombinationArray.default_tray_thick_lang_id_dom;
                dTyptThickCombination.defaultTrayThickLangIdExp = typeThickCombinationArray.default_tray_thick_lang_id_exp;

                dLocaleTrayInfoAsTray1.typeThickCombinationList.add(dTyptThickCombination);
            }

            // The As block becomes index 3, so tray 1 now holds four locale entries.
            trayInfo1.localeTrayInfoList.add(dLocaleTrayInfoAsTray1);

            // Tray 1 is appended first, at index 0 of trayInfoList.
            feedExitPaperDefinition.trayInfoList.add(trayInfo1);

            //
            // TrayInfo 2
            //
            FeedExitPaperDefinition.TrayInfo trayInfo2
                    = new FeedExitPaperDefinition.TrayInfo();

            // Tray 2 follows tray 1's layout but reads tray_info_2, whose nested element types are
            // separate classes, for example TrayInfo2.LocaleDom.TrayTypeArray.
            trayInfo2.trayLangID = feedExitPaperInfo.tray_info_2.tray_lang_id;

            // Gets the same four locales in the same Dom, Na, Eu, As order as tray 1.
            trayInfo2.localeTrayInfoList = new ArrayList<>();

            //
            // TrayInfo2 Dom
            //
            FeedExitPaperDefinition.LocaleTrayInfo dLocaleTrayInfoDomTray2
                    = new FeedExitPaperDefinition.LocaleTrayInfo();

            // Dom block for tray 2, index 0 of its locale list.
            dLocaleTrayInfoDomTray2.locale = FeedExitPaperDefinition.LOCALE_DOM;

            // Dom Tray Type
            dLocaleTrayInfoDomTray2.trayTypeList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo2.LocaleDom.TrayTypeArray trayType : feedExitPaperInfo.tray_info_2.locale_dom.tray_type.array) {
                dLocaleTrayInfoDomTray2.trayTypeList.add(trayType.lang_id);
            }

            // Dom Tray Thick
            dLocaleTrayInfoDomTray2.trayThickList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo2.LocaleDom.TrayThickArray trayThick : feedExitPaperInfo.tray_info_2.locale_dom.tray_thick.array) {
                dLocaleTrayInfoDomTray2.trayThickList.add(trayThick.lang_id);
            }

            // Dom Type Thick Combination
            dLocaleTrayInfoDomTray2.typeThickCombinationList = new ArrayList<>();

            // Combinations for tray 2 Dom, each with its own thickness list and both defaults.
            for (FeedExitPaperInfo.TrayInfo2.LocaleDom.TypeThickCombinationArray typeThickCombinationArray : feedExitPaperInfo.tray_info_2.locale_dom.type_thick_combination.type_thick_combination_detail.array) {

                FeedExitPaperDefinition.TypeThickCombination dTyptThickCombination = new FeedExitPaperDefinition.TypeThickCombination();

                dTyptThickCombination.trayTypeLangId = typeThickCombinationArray.tray_type_lang_id;

                dTyptThickCombination.trayThickList = new ArrayList<>();

                for (FeedExitPaperInfo.TrayInfo2.LocaleDom.TypeThickCombinationArray.TrayThickArray trayThickArray : typeThickCombinationArray.tray_thick.array) {
                    dTyptThickCombination.trayThickList.add(trayThickArray.lang_id);
                }

                dTyptThickCombination.defaultTrayThickLangIdDom = typeThickCombinationArray.default_tray_thick_lang_id_dom;
                dTyptThickCombination.defaultTrayThickLangIdExp = typeThickCombinationArray.default_tray_thick_lang_id_exp;

                dLocaleTrayInfoDomTray2.typeThickCombinationList.add(dTyptThickCombination);
            }

            // Tray 2 Dom entry added at index 0.
            trayInfo2.localeTrayInfoList.add(dLocaleTrayInfoDomTray2);

            //
            // TrayInfo2 Na
            //
            FeedExitPaperDefinition.LocaleTrayInfo dLocaleTrayInfoNaTray2
                    = new FeedExitPaperDefinition.LocaleTrayInfo();

            // Na block for tray 2, index 1.
            dLocaleTrayInfoNaTray2.locale = FeedExitPaperDefinition.LOCALE_Na;

            // Na Tray Type
            dLocaleTrayInfoNaTray2.trayTypeList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo2.LocaleNa.TrayTypeArray trayType : feedExitPaperInfo.tray_info_2.locale_na.tray_type.array) {
                dLocaleTrayInfoNaTray2.trayTypeList.add(trayType.lang_id);
            }

            // Na Tray Thick
            dLocaleTrayInfoNaTray2.trayThickList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo2.LocaleNa.TrayThickArray trayThick : feedExitPaperInfo.tray_info_2.locale_na.tray_thick.array) {
                dLocaleTrayInfoNaTray2.trayThickList.add(trayThick.lang_id);
            }

            // Na Type Thick Combination
            dLocaleTrayInfoNaTray2.typeThickCombinationList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo2.LocaleNa.TypeThickCombinationArray typeThickCombinationArray : feedExitPaperInfo.tray_info_2.locale_na.type_thick_combination.type_thick_combination_detail.array) {

                FeedExitPaperDefinition.TypeThickCombination dTyptThickCombination = new FeedExitPaperDefinition.TypeThickCombination();

                dTyptThickCombination.trayTypeLangId = typeThickCombinationArray.tray_type_lang_id;

                dTyptThickCombination.trayThickList = new ArrayList<>();

                for (FeedExitPaperInfo.TrayInfo2.LocaleNa.TypeThickCombinationArray.TrayThickArray trayThickArray : typeThickCombinationArray.tray_thick.array) {
                    dTyptThickCombination.trayThickList.add(trayThickArray.lang_id);
                }

                dTyptThickCombination.defaultTrayThickLangIdDom = typeThickCombinationArray.default_tray_thick_lang_id_dom;
                dTyptThickCombination.defaultTrayThickLangIdExp = typeThickCombinationArray.default_tray_thick_lang_id_exp;

                dLocaleTrayInfoNaTray2.typeThickCombinationList.add(dTyptThickCombination);
            }

            // Tray 2 Na entry added at index 1.
            trayInfo2.localeTrayInfoList.add(dLocaleTrayInfoNaTray2);

            //
            // TrayInfo2 Eu
            //
            FeedExitPaperDefinition.LocaleTrayInfo dLocaleTrayInfoEuTray2
                    = new FeedExitPaperDefinition.LocaleTrayInfo();

            // Eu block for tray 2, index 2.
            dLocaleTrayInfoEuTray2.locale = FeedExitPaperDefinition.LOCALE_Eu;

            // Eu Tray Type
            dLocaleTrayInfoEuTray2.trayTypeList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo2.LocaleEu.TrayTypeArray trayType : feedExitPaperInfo.tray_info_2.locale_eu.tray_type.array) {
                dLocaleTrayInfoEuTray2.trayTypeList.add(trayType.lang_id);
            }

            // Eu Tray Thick
            dLocaleTrayInfoEuTray2.trayThickList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo2.LocaleEu.TrayThickArray trayThick : feedExitPaperInfo.tray_info_2.locale_eu.tray_thick.array) {
                dLocaleTrayInfoEuTray2.trayThickList.add(trayThick.lang_id);
            }

            // Eu Type Thick Combination
            dLocaleTrayInfoEuTray2.typeThickCombinationList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo2.LocaleEu.TypeThickCombinationArray typeThickCombinationArray : feedExitPaperInfo.tray_info_2.locale_eu.type_thick_combination.type_thick_combination_detail.array) {

                FeedExitPaperDefinition.TypeThickCombination dTyptThickCombination = new FeedExitPaperDefinition.TypeThickCombination();

                dTyptThickCombination.trayTypeLangId = typeThickCombinationArray.tray_type_lang_id;

                dTyptThickCombination.trayThickList = new ArrayList<>();

                for (FeedExitPaperInfo.TrayInfo2.LocaleEu.TypeThickCombinationArray.TrayThickArray trayThickArray : typeThickCombinationArray.tray_thick.array) {
                    dTyptThickCombination.trayThickList.add(trayThickArray.lang_id);
                }

                dTyptThickCombination.defaultTrayThickLangIdDom = typeThickCombinationArray.default_tray_thick_lang_id_dom;
                dTyptThickCombination.defaultTrayThickLangIdExp = typeThickCombinationArray.default_tray_thick_lang_id_exp;

                dLocaleTrayInfoEuTray2.typeThickCombinationList.add(dTyptThickCombination);
            }

            // Tray 2 Eu entry added at index 2.
            trayInfo2.localeTrayInfoList.add(dLocaleTrayInfoEuTray2);

            //
            // TrayInfo2 As
            //
            FeedExitPaperDefinition.LocaleTrayInfo dLocaleTrayInfoAsTray2
                    = new FeedExitPaperDefinition.LocaleTrayInfo();

            // As block for tray 2, index 3.
            dLocaleTrayInfoAsTray2.locale = FeedExitPaperDefinition.LOCALE_As;

            // As Tray Type
            dLocaleTrayInfoAsTray2.trayTypeList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo2.LocaleAs.TrayTypeArray trayType : feedExitPaperInfo.tray_info_2.locale_as.tray_type.array) {
                dLocaleTrayInfoAsTray2.trayTypeList.add(trayType.lang_id);
            }

            // As Tray Thick
            dLocaleTrayInfoAsTray2.trayThickList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo2.LocaleAs.TrayThickArray trayThick : feedExitPaperInfo.tray_info_2.locale_as.tray_thick.array) {
                dLocaleTrayInfoAsTray2.trayThickList.add(trayThick.lang_id);
            }

            // As Type Thick Combination
            dLocaleTrayInfoAsTray2.typeThickCombinationList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo2.LocaleAs.TypeThickCombinationArray typeThickCombinationArray : feedExitPaperInfo.tray_info_2.locale_as.type_thick_combination.type_thick_combination_detail.array) {

                FeedExitPaperDefinition.TypeThickCombination dTyptThickCombination = new FeedExitPaperDefinition.TypeThickCombination();

                dTyptThickCombination.trayTypeLangId = typeThickCombinationArray.tray_type_lang_id;

                dTyptThickCombination.trayThickList = new ArrayList<>();

                for (FeedExitPaperInfo.TrayInfo2.LocaleAs.TypeThickCombinationArray.TrayThickArray trayThickArray : typeThickCombinationArray.tray_thick.array) {
                    dTyptThickCombination.trayThickList.add(trayThickArray.lang_id);
                }

                dTyptThickCombination.defaultTrayThickLangIdDom = typeThickCombinationArray.default_tray_thick_lang_id_dom;
                dTyptThickCombination.defaultTrayThickLangIdExp = typeThickCombinationArray.default_tray_thick_lang_id_exp;

                dLocaleTrayInfoAsTray2.typeThickCombinationList.add(dTyptThickCombination);
            }

            // Tray 2 As entry added at index 3, completing its four locales.
            trayInfo2.localeTrayInfoList.add(dLocaleTrayInfoAsTray2);

            // Tray 2 is appended at index 1 of trayInfoList.
            feedExitPaperDefinition.trayInfoList.add(trayInfo2);

            //
            // TrayInfo 3
            //
            FeedExitPaperDefinition.TrayInfo trayInfo3
                    = new FeedExitPaperDefinition.TrayInfo();

            // Tray 3 repeats the same layout from tray_info_3 and its own nested element types.
            trayInfo3.trayLangID = feedExitPaperInfo.tray_info_3.tray_lang_id;

            trayInfo3.localeTrayInfoList = new ArrayList<>();

            //
            // TrayInfo3 Dom
            //
            FeedExitPaperDefinition.LocaleTrayInfo dLocaleTrayInfoDomTray3
                    = new FeedExitPaperDefinition.LocaleTrayInfo();

            // Dom block for tray 3, index 0.
            dLocaleTrayInfoDomTray3.locale = FeedExitPaperDefinition.LOCALE_DOM;

            // Dom Tray Type
            dLocaleTrayInfoDomTray3.trayTypeList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo3.LocaleDom.TrayTypeArray trayType : feedExitPaperInfo.tray_info_3.locale_dom.tray_type.array) {
                dLocaleTrayInfoDomTray3.trayTypeList.add(trayType.lang_id);
            }

            // Dom Tray Thick
            dLocaleTrayInfoDomTray3.trayThickList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo3.LocaleDom.TrayThickArray trayThick : feedExitPaperInfo.tray_info_3.locale_dom.tray_thick.array) {
                dLocaleTrayInfoDomTray3.trayThickList.add(trayThick.lang_id);
            }

            // Dom Type Thick Combination
            dLocaleTrayInfoDomTray3.typeThickCombinationList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo3.LocaleDom.TypeThickCombinationArray typeThickCombinationArray : feedExitPaperInfo.tray_info_3.locale_dom.type_thick_combination.type_thick_combination_detail.array) {

                FeedExitPaperDefinition.TypeThickCombination dTyptThickCombination = new FeedExitPaperDefinition.TypeThickCombination();

                dTyptThickCombination.trayTypeLangId = typeThickCombinationArray.tray_type_lang_id;

                dTyptThickCombination.trayThickList = new ArrayList<>();

                for (FeedExitPaperInfo.TrayInfo3.LocaleDom.TypeThickCombinationArray.TrayThickArray trayThickArray : typeThickCombinationArray.tray_thick.array) {
                    dTyptThickCombination.trayThickList.add(trayThickArray.lang_id);
                }

                dTyptThickCombination.defaultTrayThickLangIdDom = typeThickCombinationArray.default_tray_thick_lang_id_dom;
                dTyptThickCombination.defaultTrayThickLangIdExp = typeThickCombinationArray.default_tray_thick_lang_id_exp;

                dLocaleTrayInfoDomTray3.typeThickCombinationList.add(dTyptThickCombination);
            }

            // Tray 3 Dom entry added.
            trayInfo3.localeTrayInfoList.add(dLocaleTrayInfoDomTray3);

            //
            // TrayInfo3 Na
            //
            FeedExitPaperDefinition.LocaleTrayInfo dLocaleTrayInfoNaTray3
                    = new FeedExitPaperDefinition.LocaleTrayInfo();

            // Na block for tray 3, index 1.
            dLocaleTrayInfoNaTray3.locale = FeedExitPaperDefinition.LOCALE_Na;

            // Na Tray Type
            dLocaleTrayInfoNaTray3.trayTypeList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo3.LocaleNa.TrayTypeArray trayType : feedExitPaperInfo.tray_info_3.locale_na.tray_type.array) {
                dLocaleTrayInfoNaTray3.trayTypeList.add(trayType.lang_id);
            }

            // Na Tray Thick
            dLocaleTrayInfoNaTray3.trayThickList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo3.LocaleNa.TrayThickArray trayThick : feedExitPaperInfo.tray_info_3.locale_na.tray_thick.array) {
                dLocaleTrayInfoNaTray3.trayThickList.add(trayThick.lang_id);
            }

            // Na Type Thick Combination
            dLocaleTrayInfoNaTray3.typeThickCombinationList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo3.LocaleNa.TypeThickCombinationArray typeThickCombinationArray : feedExitPaperInfo.tray_info_3.locale_na.type_thick_combination.type_thick_combination_detail.array) {

                FeedExitPaperDefinition.TypeThickCombination dTyptThickCombination = new FeedExitPaperDefinition.TypeThickCombination();

                dTyptThickCombination.trayTypeLangId = typeThickCombinationArray.tray_type_lang_id;

                dTyptThickCombination.trayThickList = new ArrayList<>();

                for (FeedExitPaperInfo.TrayInfo3.LocaleNa.TypeThickCombinationArray.TrayThickArray trayThickArray : typeThickCombinationArray.tray_thick.array) {
                    dTyptThickCombination.trayThickList.add(trayThickArray.lang_id);
                }

                dTyptThickCombination.defaultTrayThickLangIdDom = typeThickCombinationArray.default_tray_thick_lang_id_dom;
                dTyptThickCombination.defaultTrayThickLangIdExp = typeThickCombinationArray.default_tray_thick_lang_id_exp;

                dLocaleTrayInfoNaTray3.typeThickCombinationList.add(dTyptThickCombination);
            }

            trayInfo3.localeTrayInfoList.add(dLocaleTrayInfoNaTray3);

            //
            // TrayInfo3 Eu
            //
            FeedExitPaperDefinition.LocaleTrayInfo dLocaleTrayInfoEuTray3
                    = new FeedExitPaperDefinition.LocaleTrayInfo();

            // Eu block for tray 3, index 2.
            dLocaleTrayInfoEuTray3.locale = FeedExitPaperDefinition.LOCALE_Eu;

            // Eu Tray Type
            dLocaleTrayInfoEuTray3.trayTypeList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo3.LocaleEu.TrayTypeArray trayType : feedExitPaperInfo.tray_info_3.locale_eu.tray_type.array) {
                dLocaleTrayInfoEuTray3.trayTypeList.add(trayType.lang_id);
            }

            // Eu Tray Thick
            dLocaleTrayInfoEuTray3.trayThickList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo3.LocaleEu.TrayThickArray trayThick : feedExitPaperInfo.tray_info_3.locale_eu.tray_thick.array) {
                dLocaleTrayInfoEuTray3.trayThickList.add(trayThick.lang_id);
            }

            // Eu Type Thick Combination
            dLocaleTrayInfoEuTray3.typeThickCombinationList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo3.LocaleEu.TypeThickCombinationArray typeThickCombinationArray : feedExitPaperInfo.tray_info_3.locale_eu.type_thick_combination.type_thick_combination_detail.array) {

                FeedExitPaperDefinition.TypeThickCombination dTyptThickCombination = new FeedExitPaperDefinition.TypeThickCombination();

                dTyptThickCombination.trayTypeLangId = typeThickCombinationArray.tray_type_lang_id;

                dTyptThickCombination.trayThickList = new ArrayList<>();

                for (FeedExitPaperInfo.TrayInfo3.LocaleEu.TypeThickCombinationArray.TrayThickArray trayThickArray : typeThickCombinationArray.tray_thick.array) {
                    dTyptThickCombination.trayThickList.add(trayThickArray.lang_id);
                }

                dTyptThickCombination.defaultTrayThickLangIdDom = typeThickCombinationArray.default_tray_thick_lang_id_dom;
                dTyptThickCombination.defaultTrayThickLangIdExp = typeThickCombinationArray.default_tray_thick_lang_id_exp;

                dLocaleTrayInfoEuTray3.typeThickCombinationList.add(dTyptThickCombination);
            }

            trayInfo3.localeTrayInfoList.add(dLocaleTrayInfoEuTray3);

            //
            // TrayInfo3 As
            //
            FeedExitPaperDefinition.LocaleTrayInfo dLocaleTrayInfoAsTray3
                    = new FeedExitPaperDefinition.LocaleTrayInfo();

            // As block for tray 3, index 3.
            dLocaleTrayInfoAsTray3.locale = FeedExitPaperDefinition.LOCALE_As;

            // As Tray Type
            dLocaleTrayInfoAsTray3.trayTypeList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo3.LocaleAs.TrayTypeArray trayType : feedExitPaperInfo.tray_info_3.locale_as.tray_type.array) {
                dLocaleTrayInfoAsTray3.trayTypeList.add(trayType.lang_id);
            }

            // As Tray Thick
            dLocaleTrayInfoAsTray3.trayThickList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo3.LocaleAs.TrayThickArray trayThick : feedExitPaperInfo.tray_info_3.locale_as.tray_thick.array) {
                dLocaleTrayInfoAsTray3.trayThickList.add(trayThick.lang_id);
            }

            // As Type Thick Combination
            dLocaleTrayInfoAsTray3.typeThickCombinationList = new ArrayList<>();

            for (FeedExitPaperInfo.TrayInfo3.LocaleAs.TypeThickCombinationArray typeThickCombinationArray : feedExitPaperInfo.tray_info_3.locale_as.type_thick_combination.type_thick_combination_detail.array) {

                FeedExitPaperDefinition.TypeThickCombination dTyptThickCombination = new FeedExitPaperDefinition.TypeThickCombination();

                dTyptThickCombination.trayTypeLangId = typeThickCombinationArray.tray_type_lang_id;

                dTyptThickCombination.trayThickList = new ArrayList<>();

                for (FeedExitPaperInfo.TrayInfo3.LocaleAs.TypeThickCombinationArray.TrayThickArray trayThickArray : typeThickCombinationArray.tray_thick.array) {
                    dTyptThickCombination.trayThickList.add(trayThickArray.lang_id);
                }

                dTyptThickCombination.defaultTrayThickLangIdDom = typeThickCombinationArray.default_tray_thick_lang_id_dom;
                dTyptThickCombination.defaultTrayThickLangIdExp = typeThickCombinationArray.default_tray_thick_lang_id_exp;

                dLocaleTrayInfoAsTray3.typeThickCombinationList.add(dTyptThickCombination);
            }

            // Tray 3's four locale entries are now complete.
            trayInfo3.localeTrayInfoList.add(dLocaleTrayInfoAsTray3);

            // Tray 3 is appended at index 2, so trayInfoList ends with exactly three entries.
            feedExitPaperDefinition.trayInfoList.add(trayInfo3);

            //
            // ThickSpecInfo1
            //
            feedExitPaperDefinition.thickSpecInfoList = new ArrayList<>();

            // The thickness spec list gets five entries in the order thick_spec_info_1 to
            // thick_spec_info_5, at indexes 0 to 4. Each copies one thickness lang ID with its Dom
            // and Exp minimum and maximum.
            FeedExitPaperDefinition.ThickSpecInfo dThickSpecInfo1
                    = new FeedExitPaperDefinition.ThickSpecInfo();

            // The four bounds are copied exactly as received; this method compares none of them.
            dThickSpecInfo1.trayThickLangId = feedExitPaperInfo.thick_spec_info_1.tray_thick_lang_id;
            dThickSpecInfo1.domMin = feedExitPaperInfo.thick_spec_info_1.domMin;
            dThickSpecInfo1.domMax = feedExitPaperInfo.thick_spec_info_1.domMax;
            dThickSpecInfo1.expMin = feedExitPaperInfo.thick_spec_info_1.expMin;
            dThickSpecInfo1.expMax = feedExitPaperInfo.thick_spec_info_1.expMax;

            // Spec 1 at index 0.
            feedExitPaperDefinition.thickSpecInfoList.add(dThickSpecInfo1);

            //
            // ThickSpecInfo2
            //
            FeedExitPaperDefinition.ThickSpecInfo dThickSpecInfo2
                    = new FeedExitPaperDefinition.ThickSpecInfo();

            dThickSpecInfo2.trayThickLangId = feedExitPaperInfo.thick_spec_info_2.tray_thick_lang_id;
            dThickSpecInfo2.domMin = feedExitPaperInfo.thick_spec_info_2.domMin;
            dThickSpecInfo2.domMax = feedExitPaperInfo.thick_spec_info_2.domMax;
            dThickSpecInfo2.expMin = feedExitPaperInfo.thick_spec_info_2.expMin;
            dThickSpecInfo2.expMax = feedExitPaperInfo.thick_spec_info_2.expMax;

            // Spec 2 at index 1.
            feedExitPaperDefinition.thickSpecInfoList.add(dThickSpecInfo2);

            //
            // ThickSpecInfo3
            //
            FeedExitPaperDefinition.ThickSpecInfo dThickSpecInfo3
                    = new FeedExitPaperDefinition.ThickSpecInfo();

            dThickSpecInfo3.trayThickLangId = feedExitPaperInfo.thick_spec_info_3.tray_thick_lang_id;
            dThickSpecInfo3.domMin = feedExitPaperInfo.thick_spec_info_3.domMin;
            dThickSpecInfo3.domMax = feedExitPaperInfo.thick_spec_info_3.domMax;
            dThickSpecInfo3.expMin = feedExitPaperInfo.thick_spec_info_3.expMin;
            dThickSpecInfo3.expMax = feedExitPaperInfo.thick_spec_info_3.expMax;

            // Spec 3 at index 2.
            feedExitPaperDefinition.thickSpecInfoList.add(dThickSpecInfo3);

            //
            // ThickSpecInfo4
            //
            FeedExitPaperDefinition.ThickSpecInfo dThickSpecInfo4
                    = new FeedExitPaperDefinition.ThickSpecInfo();

            dThickSpecInfo4.trayThickLangId = feedExitPaperInfo.thick_spec_info_4.tray_thick_lang_id;
            dThickSpecInfo4.domMin = feedExitPaperInfo.thick_spec_info_4.domMin;
            dThickSpecInfo4.domMax = feedExitPaperInfo.thick_spec_info_4.domMax;
            dThickSpecInfo4.expMin = feedExitPaperInfo.thick_spec_info_4.expMin;
            dThickSpecInfo4.expMax = feedExitPaperInfo.thick_spec_info_4.expMax;

            // Spec 4 at index 3.
            feedExitPaperDefinition.thickSpecInfoList.add(dThickSpecInfo4);

            //
            // ThickSpecInfo5
            //
            FeedExitPaperDefinition.ThickSpecInfo dThickSpecInfo5
                    = new FeedExitPaperDefinition.ThickSpecInfo();

            dThickSpecInfo5.trayThickLangId = feedExitPaperInfo.thick_spec_info_5.tray_thick_lang_id;
            dThickSpecInfo5.domMin = feedExitPaperInfo.thick_spec_info_5.domMin;
            dThickSpecInfo5.domMax = feedExitPaperInfo.thick_spec_info_5.domMax;
            dThickSpecInfo5.expMin = feedExitPaperInfo.thick_spec_info_5.expMin;
            dThickSpecInfo5.expMax = feedExitPaperInfo.thick_spec_info_5.expMax;

            // Spec 5 at index 4, the last entry.
            feedExitPaperDefinition.thickSpecInfoList.add(dThickSpecInfo5);
        }

        // Null only for null input; otherwise the three trays and five specs built above, with
        // their resource IDs not yet turned into strings.
        return feedExitPaperDefinition;
    }
}
