package com.example.umeng_push;

public final class R {

    public static final class layout {
        public static final int upush_bar_image_notification = 0x7f0300c6;
        public static final int upush_notification = 0x7f0300c7;
    }

    public static final class id {
        public static final int notification_title = 0x7f0d01d4;
        public static final int notification_text = 0x7f0d01d5;
        public static final int notification_bar_image = 0x7f0d0350;
        public static final int notification_large_icon1 = 0x7f0d0352;
        public static final int upush_notification1 = 0x7f0d0351;
        public static final int notification_large_icon2 = 0x7f0d0354;
        public static final int upush_notification2 = 0x7f0d0353;
    }
}
