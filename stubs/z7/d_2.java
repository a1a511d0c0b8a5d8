// Stand-in for Google Play services Tasks: OnCompleteListener (obfuscated z7.d_2).
package z7;

public interface d_2<T> {
    void a(i_2<T> task);
}
