/*
 * Stand-in for the ShareSDK sharing service, which can't be had here: initSDK does nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
