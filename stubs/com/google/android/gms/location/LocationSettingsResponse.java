// Stand-in for Google Play services location: LocationSettingsResponse, the answer of a location
// settings check that the settings do.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
