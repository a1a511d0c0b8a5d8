// Stand-in for the Braze SDK's Gender (a user field of the marketing service, not reachable here).
package com.braze.enums;

public enum Gender {
    MALE, FEMALE
}
