// Stand-in for Google Play services Tasks: OnFailureListener (obfuscated z7.e_2).
package z7;

public interface e_2 {
    void a(Exception e);
}
