package com.melvonor.test;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837604;
    }

    public static final class id {
        public static final int list_data = 2131493147;
    }

    public static final class layout {
        public static final int main = 2130903141;
    }

    public static final class string {
        public static final int app_name = 2131099659;
        public static final int hello = 2131099708;
    }
}
