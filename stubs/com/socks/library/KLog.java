// Stand-in for the KLog logging library (not served by any registry): only the switch the app calls.
package com.socks.library;

import android.util.Log;

public class KLog {
    private static boolean sShowLog = true;

    public static void init(boolean showLog) {
        sShowLog = showLog;
    }

}
