// Stand-in for AdMob: InitializationStatus (obfuscated m5.b_2). No mediation adapters here.
package m5;

public class b_2 {
}
