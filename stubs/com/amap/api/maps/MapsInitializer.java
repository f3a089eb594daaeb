// Stand-in for the AMap SDK's set-up calls: privacy consent and the key are recorded only.
package com.amap.api.maps;

import android.content.Context;

public class MapsInitializer {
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
