/*
 * Receives a day label and four formatted times, each 30 minutes after the previous, for a program
 * time header.
 */
package app.login.view;

public interface StreamInfoSink {
    void onTimesReady(String dayLabel,
                      String now,
                      String plus30,
                      String plus60,
                      String plus90);
}
