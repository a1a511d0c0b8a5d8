// Stand-in for AdMob: OnInitializationCompleteListener (obfuscated m5.c_2).
package m5;

public interface c_2 {
    void a(b_2 status);
}
