// Stand-in for Google Play services Tasks: OnSuccessListener (obfuscated z7.f_2).
package z7;

public interface f_2<T> {
    void a(T result);
}
