// Stand-in for Google Play services location: LocationSettingsResponse (obfuscated s7.d_2), the
// answer of a location settings check that the settings do.
package s7;

public class d_2 {
}
