package com.ixnera.fvbleunlocklib;

/**
 * Wrapper class for the resources
 */
public final class R {

    /**
     * Resources Id class for resources (attributes)
     */
    public static final class attr {
        public static final int background = 0x7f030006;
        public static final int dividerPadding = 0x7f030011;

        private attr() {
            // hide the default public constructor
        }
    }

    /**
     * Resources Id class for resources (id)
     */
    public static final class id {
        public static final int icon = 0x7f08020c;
        public static final int scrollView = 0x7f0804c8;
        public static final int text2 = 0x7f08050a;
        public static final int time = 0x7f0805ff;
        public static final int title = 0x7f080605;

        private id() {
            // hide the default public constructor
        }
    }

    /**
     * Resources Id class for resources (string)
     */
    public static final class string {
        public static final int app_name = 0x7f0e0038;

        private string() {
            // hide the default public constructor
        }
    }

    private R() {

    }
}
