// Stand-in for AdMob: AdError (obfuscated g5.a_2), a code and a message.
package g5;

public class a_2 {

    private final int code;
    private final String message;

    public a_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "{ \"Code\": " + code + ", \"Message\": \"" + message + "\" }";
    }
}
