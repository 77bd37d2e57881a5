package com.umeng.commonsdk;

import android.content.Context;

// Stand-in for the analytics SDK's configuration entry: records that it was started, sends nothing.
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static Context context;
    public static int deviceType;

    public static void init(Context appContext, int type, String pushSecret) {
        context = appContext;
        deviceType = type;
    }
}
