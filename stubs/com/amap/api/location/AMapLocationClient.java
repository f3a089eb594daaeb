// Stand-in for the AMap location SDK's set-up calls: privacy consent and the key are recorded only.
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {
    public static boolean privacyShown;
    public static boolean privacyAgreed;
    public static String apiKey;

    public static void updatePrivacyShow(Context context, boolean contains, boolean show) {
        privacyShown = contains && show;
    }

    public static void updatePrivacyAgree(Context context, boolean agree) {
        privacyAgreed = agree;
    }

    public static void setApiKey(String key) {
        apiKey = key;
    }
}
