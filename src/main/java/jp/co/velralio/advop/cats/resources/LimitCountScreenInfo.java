/*
 * Holds the limit count screen request, filled by Resource's constructor from the monitor
 * service's map. Each key names a public field here, and the value is converted according to the
 * field's type. Fields whose key is absent stay 0 or null.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.HashMap;

/**
 * Limit count screen request: the display flag, the user's count against the upper limit, the
 * limits per copy and print colour and paper size, and the string IDs of the four paper size
 * labels.
 */
public class LimitCountScreenInfo extends Resource {
    public int disp;
    /**
     * A non-string value is turned into its text, so a Double 5.0 would arrive as "5.0".
     */
    public String user_name;
    /**
     * in_use and upper are doubles, so fractional values survive. The int fields below truncate
     * instead, so 12.7 in the map becomes 12.
     */
    public double in_use;
    public double upper;
    public int limit_count_cpy_color_large;
    public int limit_count_cpy_color_small;
    public int limit_count_cpy_mono_large;
    public int limit_count_cpy_mono_small;
    public int limit_count_prn_color_large;
    public int limit_count_prn_color_small;
    public int limit_count_prn_mono_large;
    public int limit_count_prn_mono_small;
    public int limit_count_color_large_lang_id;
    public int limit_count_color_small_lang_id;
    public int limit_count_mono_large_lang_id;
    public int limit_count_mono_small_lang_id;

    /**
     * The fields carry no initializers because a subclass initializer runs after super(map) and
     * would overwrite the copied values.
     */
    public LimitCountScreenInfo(HashMap<String, Object> map) {
        super(map);
    }

    public int getDisp() {
        return disp;
    }

    public String getUserName() {
        return user_name;
    }

    public double getInUse() {
        return in_use;
    }

    public double getUpper() {
        return upper;
    }

    /**
     * The getters shorten large to L and small to S, so getCpyColorL reads
     * limit_count_cpy_color_large.
     */
    public int getCpyColorL() {
        return limit_count_cpy_color_large;
    }

    public int getCpyColorS() {
        return limit_count_cpy_color_small;
    }

    public int getCpyMonoL() {
        return limit_count_cpy_mono_large;
    }

    public int getCpyMonoS() {
        return limit_count_cpy_mono_small;
    }

    public int getPrnColorL() {
        return limit_count_prn_color_large;
    }

    public int getPrnColorS() {
        return limit_count_prn_color_small;
    }

    public int getPrnMonoL() {
        return limit_count_prn_mono_large;
    }

    public int getPrnMonoS() {
        return limit_count_prn_mono_small;
    }

    public int getColorLargeLangID() {
        return limit_count_color_large_lang_id;
    }

    public int getColorSmallLangID() {
        return limit_count_color_small_lang_id;
    }

    public int getMonoLargeLangID() {
        return limit_count_mono_large_lang_id;
    }

    public int getMonoSmallLangID() {
        return limit_count_mono_small_lang_id;
    }
}
