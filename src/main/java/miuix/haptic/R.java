package miuix.haptic;

public final class R {
    public static final class attr {
        public static final int level = 2130969387;
        public static final int maxLevel = 2130969483;
        public static final int minLevel = 2130969496;
        public static final int moduleContent = 2130969540;
        public static final int name = 2130969571;
        public static final int targetLevel = 2130969840;
        public static final int dependencyType = 2130969026;
    }

    public static final class styleable {
        public static final int[] Level = new int[] {
                2130969483, 2130969496, 2130969840
        };
        public static final int Level_maxLevel = 0;
        public static final int Level_minLevel = 1;
        public static final int Level_targetLevel = 2;
        public static final int[] MiuixManifest = new int[] {
                2130969387, 2130969540, 2130969571
        };
        public static final int MiuixManifest_level = 0;
        public static final int MiuixManifest_moduleContent = 1;
        public static final int MiuixManifest_name = 2;
        public static final int[] MiuixManifestModule = new int[] {
                2130969026, 2130969483, 2130969496, 2130969571, 2130969840
        };
        public static final int MiuixManifestModule_dependencyType = 0;
        public static final int MiuixManifestModule_maxLevel = 1;
        public static final int MiuixManifestModule_minLevel = 2;
        public static final int MiuixManifestModule_name = 3;
        public static final int MiuixManifestModule_targetLevel = 4;
        public static final int[] MiuixManifestUsesSdk = new int[] {
                2130969483, 2130969496, 2130969840
        };
        public static final int MiuixManifestUsesSdk_maxLevel = 0;
        public static final int MiuixManifestUsesSdk_minLevel = 1;
        public static final int MiuixManifestUsesSdk_targetLevel = 2;
    }
}
