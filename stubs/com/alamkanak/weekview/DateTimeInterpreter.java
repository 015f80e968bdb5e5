/* Replaces DateTimeInterpreter of com.github.alamkanak:android-week-view; written for this project from its callers. */
package com.alamkanak.weekview;

import java.util.Calendar;

/** Gives the texts of the day headers and the hour labels. */
public interface DateTimeInterpreter {

    String interpretDate(Calendar date);

    String interpretTime(int hour);
}
