// Stand-in for AdMob: LoadAdError (obfuscated g5.l_2).
package g5;

public class l_2 extends a_2 {

    public l_2(int code, String message) {
        super(code, message);
    }
}
