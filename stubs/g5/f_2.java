// Stand-in for AdMob: AdRequest (obfuscated g5.f_2) and its Builder (g5.f_2.a_2, c = build). The
// app adds nothing to its requests.
package g5;

public class f_2 {

    public static class a_2 {

        /** build */
        public f_2 c() {
            return new f_2();
        }
    }
}
