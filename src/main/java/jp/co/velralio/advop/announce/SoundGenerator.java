/*
 * Plays fixed tones on the system stream through one ToneGenerator, created at maximum volume when
 * the class loads and shared by every caller. Each public method passes its constant to soundTone,
 * which starts the tone and logs whether it started.
 */
package jp.co.velralio.advop.announce;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.Log;

/**
 * 本体音の再生を行うクラス
 */
public class SoundGenerator {
    
    /** トーンジェネレータ */
    static ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
    
    /** 入力確認音 */
    public static final int INPUT_CONFIRM = 107;
    /** 無効操作音 */
    public static final int INVALIDITY = 108;
    /** 発信音 */
    public static final int ORIGINATION = 109;
    /** 正常終了音 */
    public static final int NORMAL_FINISH = 110;
    /** 準備完了音 */
    public static final int PREPARE_FINISH = 111;

    /** 警告音1 */
    public static final int SICKLY_WARNING1 = 112;
    /** 警告音2 */ 
    public static final int SICKLY_WARNING2 = 113;
    /** 警告音3 */
    public static final int SICKLY_WARNING3 = 114;

    
    /** ハード警告音 */
    public static final int HARD_WARNING = 115;
    
    /**
     * Played by MediaConflictScreen when its confirm button is pressed.
     */
    public static void soundInput() {
        soundTone(INPUT_CONFIRM);
    }
    
    /**
     * Played by MediaConflictScreen each time it attaches its overlay.
     */
    public static void sountInvalidity() {
        soundTone(INVALIDITY);
    }
    
    public static void soundOrigination() {
        soundTone(ORIGINATION);
    }
    
    public static void soundNormalFinish() {
        soundTone(NORMAL_FINISH);
    }
    
    public static void soundPrepareFinish() {
        soundTone(PREPARE_FINISH);
    }
    
    public static void soundSicklyWarning1() {
        soundTone(SICKLY_WARNING1);
    }
    
    public static void soundSicklyWarning2() {
        soundTone(SICKLY_WARNING2);
    }
    
    public static void soundSicklyWarning3() {
        soundTone(SICKLY_WARNING3);
    }
    
    /**
     * Plays HARD_WARNING, the single hard-warning constant.
     */
    public static void soundHardWarning3() {
        soundTone(HARD_WARNING);
    }

    /**
     * Toneを鳴らす
     */
    private static void soundTone(int Tone) {
        // startTone's result is only logged; callers get no sign of whether the tone played.
        boolean isPositive = toneGenerator.startTone(Tone);
        Log.d("Announce sound:", "Tone Type " + Tone + "  = " + isPositive);
    }
}
