package com.tellalio.android.argus.reports;

/**
 * The app sections that have monthly reports, each with the check-in type its reports are made of.
 */
public enum App {
    GLUCOSEREPORT("glucose"),
    HEARTRATE("heartrate"),
    SLEEPTIME("sleepreport");

    private final String expectedCheckinType;

    App(String expectedCheckinType) {
        this.expectedCheckinType = expectedCheckinType;
    }

    public String getExpectedCheckinType() {
        return expectedCheckinType;
    }
}
