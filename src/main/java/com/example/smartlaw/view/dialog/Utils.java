/*
 * Gives the screen width in pixels and converts dp to pixels, rounding by adding 0.5 before
 * truncating: 10 dp at density 2.75 is 27.5, giving 28.
 */
package com.example.smartlaw.view.dialog;

import android.content.Context;

public class Utils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
