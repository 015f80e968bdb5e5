/* Replaces WeekViewUtil of com.github.alamkanak:android-week-view, which its served release (1.2.6) lacks; written for this project from its callers. */
package com.alamkanak.weekview;

import android.content.res.Resources;

public final class WeekViewUtil {

    private WeekViewUtil() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
