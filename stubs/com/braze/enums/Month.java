// Stand-in for the Braze SDK's Month (a date-of-birth field of the marketing service, not
// reachable here).
package com.braze.enums;

public enum Month {
    JANUARY, FEBRUARY, MARCH, APRIL, MAY, JUNE, JULY, AUGUST, SEPTEMBER, OCTOBER, NOVEMBER, DECEMBER;

    /** 0-based: 0 is JANUARY. Out of range gives null. */
    public static Month getMonth(int index) {
        return index >= 0 && index < 12 ? values()[index] : null;
    }
}
