package miuix.graphics;

public final class R {
    public static final class attr {
        public static final int dependencyType = 2130969026;
        public static final int level = 2130969387;
        public static final int maxLevel = 2130969483;
        public static final int minLevel = 2130969496;
        public static final int moduleContent = 2130969540;
        public static final int name = 2130969571;
        public static final int targetLevel = 2130969840;
        public static final int wordPhotoBackground = 2130970040;
        public static final int wordPhotoTextColor = 2130970041;
    }

    public static final class color {
        public static final int word_photo_color = 2131100756;
        public static final int word_photo_color_dark = 2131100757;
    }

    public static final class dimen {
        public static final int contact_photo_width = 2131165281;
        public static final int word_photo_border_size = 2131166267;
        public static final int word_photo_size = 2131166268;
    }

    public static final class drawable {
        public static final int file_icon_3gpp = 2131230869;
        public static final int file_icon_aac = 2131230870;
        public static final int file_icon_amr = 2131230871;
        public static final int file_icon_ape = 2131230872;
        public static final int file_icon_apk = 2131230873;
        public static final int file_icon_audio = 2131230874;
        public static final int file_icon_default = 2131230875;
        public static final int file_icon_doc = 2131230876;
        public static final int file_icon_dps = 2131230877;
        public static final int file_icon_dpt = 2131230878;
        public static final int file_icon_et = 2131230879;
        public static final int file_icon_ett = 2131230880;
        public static final int file_icon_flac = 2131230881;
        public static final int file_icon_html = 2131230882;
        public static final int file_icon_m4a = 2131230883;
        public static final int file_icon_mid = 2131230884;
        public static final int file_icon_mp3 = 2131230885;
        public static final int file_icon_ogg = 2131230886;
        public static final int file_icon_pdf = 2131230887;
        public static final int file_icon_picture = 2131230888;
        public static final int file_icon_pps = 2131230889;
        public static final int file_icon_ppt = 2131230890;
        public static final int file_icon_rar = 2131230891;
        public static final int file_icon_theme = 2131230892;
        public static final int file_icon_txt = 2131230893;
        public static final int file_icon_vcf = 2131230894;
        public static final int file_icon_video = 2131230895;
        public static final int file_icon_wav = 2131230896;
        public static final int file_icon_wma = 2131230897;
        public static final int file_icon_wps = 2131230898;
        public static final int file_icon_wpt = 2131230899;
        public static final int file_icon_xls = 2131230900;
        public static final int file_icon_xml = 2131230901;
        public static final int file_icon_zip = 2131230902;
        public static final int ic_contact_photo_bg = 2131230904;
        public static final int ic_contact_photo_fg = 2131230905;
        public static final int ic_contact_photo_mask = 2131230906;
        public static final int word_photo_bg_dark = 2131231671;
        public static final int word_photo_bg_light = 2131231672;
    }

    public static final class styleable {
        public static final int[] Level = new int[]{2130969483, 2130969496, 2130969840};
        public static final int Level_maxLevel = 0;
        public static final int Level_minLevel = 1;
        public static final int Level_targetLevel = 2;
        public static final int[] MiuixManifest = new int[]{2130969387, 2130969540, 2130969571};
        public static final int MiuixManifestModule_dependencyType = 0;
        public static final int[] MiuixManifestModule = new int[]{2130969026, 2130969483, 2130969496, 2130969571, 2130969840};
        public static final int MiuixManifestModule_maxLevel = 1;
        public static final int MiuixManifestModule_minLevel = 2;
        public static final int MiuixManifestModule_name = 3;
        public static final int MiuixManifestModule_targetLevel = 4;
        public static final int MiuixManifestUsesSdk_maxLevel = 0;
        public static final int[] MiuixManifestUsesSdk = new int[]{2130969483, 2130969496, 2130969840};
        public static final int MiuixManifestUsesSdk_minLevel = 1;
        public static final int MiuixManifestUsesSdk_targetLevel = 2;
        public static final int MiuixManifest_level = 0;
        public static final int MiuixManifest_moduleContent = 1;
        public static final int MiuixManifest_name = 2;
    }
}
