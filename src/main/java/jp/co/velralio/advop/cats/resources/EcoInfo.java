/*
 * Carries the eco information screen request as plain public fields. The top level holds the
 * display type, two EcoInfomation periods and an AdminMessageParam. Each period holds counts,
 * averages and an EcoDate range, and each free admin message is a list of single-byte wrappers.
 * Unlike the map-built resources it has no HashMap constructor, so Resource's map copying never
 * fills it.
 */
package jp.co.velralio.advop.cats.resources;

import java.io.Serializable;
import java.util.List;

/**
 * Eco information screen request, sent as the object itself: the display type, the current and
 * previous period's figures and the administrator message.
 */
public class EcoInfo extends Resource {
    public int eco_info_scrn;
    public EcoInfomation eco_info_now;
    public EcoInfomation eco_info_pre;
    public AdminMessageParam admin_message;

    public int getEcoInfoScrn() {
        return eco_info_scrn;
    }

    public EcoInfomation getEcoInfoNow() {
        return eco_info_now;
    }

    public EcoInfomation getEcoInfoPre() {
        return eco_info_pre;
    }

    public AdminMessageParam getAdminMessage() {
        return admin_message;
    }

    /**
     * Either three fixed message string IDs or three free messages, each as bytes with the
     * character code that decodes them.
     */
    public static class AdminMessageParam implements Serializable {
        public int admin_setting;
        public int fixedmessage1;
        public int fixedmessage2;
        public int fixedmessage3;
        /**
         * Each char_codeN pairs with free_messageN of the same number. Its getter keeps the
         * field's underscore name (getChar_code1), unlike the other getters.
         */
        public int char_code1;
        public int char_code2;
        public int char_code3;
        /**
         * Either this field or the array inside it stays null when unset, so a reader has to check
         * both levels.
         */
        public FreeAdminMessageList free_message1;
        public FreeAdminMessageList free_message2;
        public FreeAdminMessageList free_message3;

        public int getAdminSetting() {
            return admin_setting;
        }

        public int getFixedmessage1() {
            return fixedmessage1;
        }

        public int getFixedmessage2() {
            return fixedmessage2;
        }

        public int getFixedmessage3() {
            return fixedmessage3;
        }

        public int getChar_code1() {
            return char_code1;
        }

        public int getChar_code2() {
            return char_code2;
        }

        public int getChar_code3() {
            return char_code3;
        }

        public FreeAdminMessageList getFreeMessage1() {
            return free_message1;
        }

        public FreeAdminMessageList getFreeMessage2() {
            return free_message2;
        }

        public FreeAdminMessageList getFreeMessage3() {
            return free_message3;
        }
    }

    /**
     * The nested types implement Serializable themselves because they do not extend Resource, and
     * Java serialization of the outer object fails on any non-transient field whose value is not
     * serializable.
     */
    public static class EcoInfomation implements Serializable {
        public int total_count;
        public int color_average;
        public int duplex_average;
        public int combine_average;
        public int paper_reduce_average;
        public EcoDate start_date;
        /**
         * Each EcoDate is its own object, null until set, with year, month and day held as
         * separate ints.
         */
        public EcoDate end_date;

        public int getTotalCount() {
            return total_count;
        }

        public int getColorAverage() {
            return color_average;
        }

        public int getDuplexAverage() {
            return duplex_average;
        }

        public int getCombineAverage() {
            return combine_average;
        }

        public int getPaperReduceAverage() {
            return paper_reduce_average;
        }

        public EcoDate getStartDate() {
            return start_date;
        }

        public EcoDate getEndDate() {
            return end_date;
        }
    }

    public static class EcoDate implements Serializable {
        public int year;
        public int month;
        public int day;

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }
    }

    public static class FreeAdminMessageList implements Serializable {
        public List<FreeAdminMessageByte> array;

        public List<FreeAdminMessageByte> getArray() {
            return array;
        }
    }

    public static class FreeAdminMessageByte implements Serializable {
        /**
         * Each list element holds one byte, so a message of n bytes takes n wrapper objects, and
         * the bytes need the matching char_code to become text.
         */
        public byte value;

        public byte getByte() {
            return value;
        }
    }
}
