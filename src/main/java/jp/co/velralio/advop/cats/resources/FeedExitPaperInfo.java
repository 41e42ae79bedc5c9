package jp.co.velralio.advop.cats.resources;

import java.util.List;

/**
 * Feed and exit paper information read from the CATS service: three trays, each with its paper
 * types, thicknesses and type-thickness combinations for the four locales, and five thickness
 * specs. TrayInfo1 to TrayInfo3 and LocaleDom to LocaleAs only name the same two shapes, so a
 * caller can write FeedExitPaperInfo.TrayInfo1.LocaleDom.TrayTypeArray.
 */
public class FeedExitPaperInfo extends Resource {
    public TrayInfo1 tray_info_1;
    public TrayInfo2 tray_info_2;
    public TrayInfo3 tray_info_3;
    public ThickSpecInfo thick_spec_info_1;
    public ThickSpecInfo thick_spec_info_2;
    public ThickSpecInfo thick_spec_info_3;
    public ThickSpecInfo thick_spec_info_4;
    public ThickSpecInfo thick_spec_info_5;

    public static class TrayInfo1 extends TrayInfo {
    }

    public static class TrayInfo2 extends TrayInfo {
    }

    public static class TrayInfo3 extends TrayInfo {
    }

    public static class TrayInfo {
        public long tray_lang_id;
        public LocaleDom locale_dom;
        public LocaleNa locale_na;
        public LocaleEu locale_eu;
        public LocaleAs locale_as;

        public static class LocaleDom extends LocaleInfo {
        }

        public static class LocaleNa extends LocaleInfo {
        }

        public static class LocaleEu extends LocaleInfo {
        }

        public static class LocaleAs extends LocaleInfo {
        }
    }

    /**
     * JSON wraps each list in an object as {"array": [...]}.
     */
    public static class Items<T> {
        public List<T> array;
    }

    public static class Thicks {
        public Items<TrayThickArray> tray_thick;

        public static class TrayThickArray {
            public long lang_id;
        }
    }

    public static class LocaleInfo extends Thicks {
        public Items<TrayTypeArray> tray_type;
        public TypeThickCombination type_thick_combination;

        public static class TrayTypeArray {
            public long lang_id;
        }

        public static class TypeThickCombination {
            public Items<TypeThickCombinationArray> type_thick_combination_detail;
        }

        public static class TypeThickCombinationArray extends Thicks {
            public long tray_type_lang_id;
            public long default_tray_thick_lang_id_dom;
            public long default_tray_thick_lang_id_exp;
        }
    }

    public static class ThickSpecInfo {
        public long tray_thick_lang_id;
        public long domMin;
        public long domMax;
        public long expMin;
        public long expMax;
    }
}
