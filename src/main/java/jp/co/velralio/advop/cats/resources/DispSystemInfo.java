/*
 * Holds a machine's display information as a tree of public fields, next to int constants that
 * name codes for those fields. Each top-level field is one section. Most sections share a shape: a
 * holder, a detail object, and an array list of entries that extend Resource. All nested classes
 * are inner (non-static), so each instance needs an enclosing DispSystemInfo, as in info.new
 * MachineDispInfo(). No methods are defined, and the class never checks a field against the
 * constants.
 */
package jp.co.velralio.advop.cats.resources;

import java.util.List;

public class DispSystemInfo extends Resource {
    /*
     * Constants
     */
    public static final int QUERY_KIND_FDTRAY = 1;
    /**
     * As plain numbers, 252 is 255 with the 1 and 2 bits cleared (255 - 1 - 2 = 252). 256 lies
     * just past the eight bits that 255 covers, so it is not part of 255 under bitwise
     * combination.
     */
    public static final int QUERY_KIND_EXTRAY = 2;
    public static final int QUERY_KIND_MACHINE = 256;
    public static final int QUERY_KIND_ALL = 255;
    public static final int QUERY_KIND_PLT_SPLY = 252;

    public static final int MACHINE_CATEGORY_NORMAL = 0;
    public static final int MACHINE_CATEGORY_WIDE = 1;

    public static final int MACHINE_FAX_UNSUPPORTED = 0;
    public static final int MACHINE_FAX_SUPPORTED = 1;

    /**
     * All three "not displayed" markers are -1, so a -1 read from a field cannot be traced to one
     * constant. Real counts must be 0 or more to stay distinct from them.
     */
    public static final int FD_REMAIN_NOT_DISPLAYED = -1;
    public static final int FD_REMAIN_MAX_NOT_DISPLAYED = -1;
    public static final int FD_TANDEM_REMAIN_NOT_DISPLAYED = -1;

    public static final int FD_ICON_NORMAL = 0;
    public static final int FD_ICON_TANDEM = 1;
    public static final int FD_ICON_MANUAL = 2;
    public static final int FD_ICON_ROLL = 3;

    /**
     * The icon type, display state and color groups each use 0 for their none or off value.
     */
    public static final int REMAIN_TONER_ICON_TYPE_NONE = 0;
    public static final int REMAIN_TONER_ICON_TYPE_REMAIN = 1;
    public static final int REMAIN_TONER_ICON_TYPE_SPNNR = 2;
    public static final int REMAIN_TONER_ICON_TYPE_REMAIN_INK = 3;

    public static final int REMAIN_TONER_ICON_DISP_OFF = 0;
    public static final int REMAIN_TONER_ICON_DISP_FLASH = 1;
    public static final int REMAIN_TONER_ICON_DISP_ON = 2;

    public static final int REMAIN_TONER_COLOR_NONE = 0;
    public static final int REMAIN_TONER_COLOR_BLACK = 1;
    public static final int REMAIN_TONER_COLOR_CYAN = 2;
    public static final int REMAIN_TONER_COLOR_MAGENTA = 3;
    public static final int REMAIN_TONER_COLOR_YELLOW = 4;
    public static final int REMAIN_TONER_COLOR_RED = 5;
    public static final int REMAIN_TONER_COLOR_FIVE = 6;

    /**
     * Remain IDs run from 1 to 17 with no gaps; no constant is named for 0.
     */
    public static final int REMAIN_TONER_ID_TONER = 1;
    public static final int REMAIN_TONER_ID_STAPLE = 2;
    public static final int REMAIN_TONER_ID_RING = 3;
    public static final int REMAIN_TONER_ID_PASTE = 4;
    public static final int REMAIN_TONER_ID_STAMP = 5;
    public static final int REMAIN_TONER_ID_WASTE_TONER = 6;
    public static final int REMAIN_TONER_ID_PATHCOPY = 7;
    public static final int REMAIN_TONER_ID_BELT = 8;
    public static final int REMAIN_TONER_ID_FUSEROFF_PATHCOPY = 9;
    public static final int REMAIN_TONER_ID_FUSEROFF = 10;
    public static final int REMAIN_TONER_ID_FUSEROILOFF = 11;
    public static final int REMAIN_TONER_ID_DEVELOPER = 12;
    public static final int REMAIN_TONER_ID_PCU = 13;
    public static final int REMAIN_TONER_ID_DEVCLEANER = 14;
    public static final int REMAIN_TONER_ID_MAINTENANCE = 15;
    public static final int REMAIN_TONER_ID_FIX_PIRIOD_PARTS = 16;
    public static final int REMAIN_TONER_ID_DRAM = 17;

    /**
     * These repeat the remain IDs name for name and value for value (1 toner through 17 DRAM). An
     * id therefore compares the same against either set.
     */
    public static final int SUPPLY_TONER_ID_TONER = 1;
    public static final int SUPPLY_TONER_ID_STAPLE = 2;
    public static final int SUPPLY_TONER_ID_RING = 3;
    public static final int SUPPLY_TONER_ID_PASTE = 4;
    public static final int SUPPLY_TONER_ID_STAMP = 5;
    public static final int SUPPLY_TONER_ID_WASTE_TONER = 6;
    public static final int SUPPLY_TONER_ID_PATHCOPY = 7;
    public static final int SUPPLY_TONER_ID_BELT = 8;
    public static final int SUPPLY_TONER_ID_FUSEROFF_PATHCOPY = 9;
    public static final int SUPPLY_TONER_ID_FUSEROFF = 10;
    public static final int SUPPLY_TONER_ID_FUSEROILOFF = 11;
    public static final int SUPPLY_TONER_ID_DEVELOPER = 12;
    public static final int SUPPLY_TONER_ID_PCU = 13;
    public static final int SUPPLY_TONER_ID_DEVCLEANER = 14;
    public static final int SUPPLY_TONER_ID_MAINTENANCE = 15;
    public static final int SUPPLY_TONER_ID_FIX_PIRIOD_PARTS = 16;
    public static final int SUPPLY_TONER_ID_DRAM = 17;

    /**
     * These use the same -1 marker as the tray remain constants above.
     */
    public static final int REMAIN_TONER_REMAIN_NOT_DISPLAYED = -1;
    public static final int REMAIN_TONER_REMAIN_MAX_NOT_DISPLAYED = -1;

    /**
     * This flag and the recovery flag below are both 0 for off and 1 for on.
     */
    public static final int WASTTONER_DISP_NOT_DISPLAYED = 0;
    public static final int WASTTONER_DISP_DISPLAYED = 1;

    public static final int RECOVERY_NOT_DISP = 0;
    public static final int RECOVERY_DISP = 1;

    /*
     * Member Variables
     */

    public int type;
    /**
     * Section fields stay null until assigned. A reader must null-check each step before a path
     * such as finisher_disp_info.detail.array.
     */
    public MachineDispInfo machine_disp_info;
    public FinisherDispInfo finisher_disp_info;
    public PltFdTraysDispInfo plt_fd_trays_disp_info;
    public SupplyNameDispInfo supply_name_disp_info;
    public ExttraysDispInfo exttrays_disp_info;
    public RemainDispInfoToner remain_disp_info_tonner;
    public RemainDispInfoPmParts remain_disp_info_pm_parts;
    public WastetonerDispInfo wasttoner_disp_info;
    public RecoveryDispInfo recovery_disp_info;

    /*
     * Child classes
     */

    public class MachineDispInfo {
        /**
         * These are plain ints; nothing in this class limits them to the MACHINE_ constant values.
         */
        public int layout_type;
        public int fax_func;
    }

    public class FinisherDispInfo {
        public FinisherDispInfoDetail detail;
    }

    public class FinisherDispInfoDetail {
        /**
         * The list may be null or empty, and each element is an inner-class instance.
         */
        public List<FinisherDispInfoArray> array;
    }

    /**
     * Array entries extend Resource while their holder and detail classes do not. Only per-item
     * objects carry whatever Resource provides.
     */
    public class FinisherDispInfoArray extends Resource {
        public int lang_id;
    }

    public class PltFdTraysDispInfo {
        public PltFdTraysDispInfoDetail detail;
    }

    public class PltFdTraysDispInfoDetail {
        public List<PltFdTraysDispInfoArray> array;
    }

    public class PltFdTraysDispInfoArray extends Resource {
        /**
         * The FD_REMAIN constants give -1 for these counts. A remain of -1 with a remain_max of 10
         * therefore still shows nothing for the tray.
         */
        public int remain;
        public int remain_max;
        public int paper_size;
        public int paper_type;
        public int custom_id;
        public int tray_name_sub;
        public int tray_name;
        /**
         * length and width are the only double fields in the tray entry; custom_name is its only
         * string.
         */
        public double length;
        public double width;
        public int icon_type;
        public int tandem_remain;
        public String custom_name;
    }

    public class SupplyNameDispInfo {
        public SupplyNameDispInfoDetail detail;
    }

    public class SupplyNameDispInfoDetail {
        public List<SupplyNameDispInfoArray> array;
    }

    public class SupplyNameDispInfoArray extends Resource {
        /**
         * Entry ids here and in the toner and parts arrays are plain ints. The REMAIN_ and SUPPLY_
         * ID constants name values 1 to 17.
         */
        public int id;
        public int name_langid;
        public String name;
        public int title;
    }

    public class ExttraysDispInfo {
        public ExttraysDispInfoDetail detail;
        /**
         * Unlike the finisher and tray holders, this holder keeps a title beside its detail.
         */
        public int title;
    }

    public class ExttraysDispInfoDetail {
        public List<ExttraysDispInfoArray> array;
    }

    public class ExttraysDispInfoArray extends Resource {
        public int tray_name;
    }

    public class RemainDispInfoToner {
        /**
         * The toner section keeps title and button_name_lang_id on the holder, shared by all of
         * its entries.
         */
        public int title;
        public RemainDispInfoTonerDetail detail;
        public int button_name_lang_id;
    }

    public class RemainDispInfoTonerDetail {
        public List<RemainDispInfoTonerArray> array;
    }

    public class RemainDispInfoTonerArray extends Resource {
        /**
         * icon_type, icon_stat and color are plain ints. The REMAIN_TONER_ICON_TYPE_, _DISP_ and
         * _COLOR_ groups name values for them.
         */
        public int id;
        public int icon_type;
        public int icon_stat;
        public int color;
        public int remain;
        public int remain_max;
        public int msg_lang_id;
    }

    public class RemainDispInfoPmParts {
        public RemainDispInfoPmPartsDetail detail;
    }

    public class RemainDispInfoPmPartsDetail {
        public List<RemainDispInfoPmPartsArray> array;
    }

    /**
     * Parts entries carry their own title and button_name_lang_id per item, unlike toner, which
     * keeps both on the holder.
     */
    public class RemainDispInfoPmPartsArray extends Resource {
        public int id;
        public int title;
        public int color;
        public int remain;
        public int remain_max;
        public int msg_lang_id;
        public int button_name_lang_id;
        public String parts_name;
    }

    /**
     * This section has no detail or array level; all four of its values are flat ints.
     */
    public class WastetonerDispInfo {
        public int disp;
        public int lang_id;
        public int message;
        public int button_name_lang_id;
    }

    /**
     * This section is flat as well, with nine ints and no list. RECOVERY_NOT_DISP and
     * RECOVERY_DISP name 0 and 1 for it.
     */
    public class RecoveryDispInfo {
        public int toner;
        public int paste;
        public int ring;
        public int staple;
        public int staple_cut;
        public int wst_toner;
        public int punch_cut;
        public int wst_paper_cut;
        public int paper_cut;
    }
}
