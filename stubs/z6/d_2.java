// Stand-in for Google Fit: FitnessOptions (obfuscated z6.d_2) and its Builder (z6.d_2.a_2:
// b(type, access) = addDataType(type, access), a(type) = addDataType(type) for reading,
// c = build). Each entry is a data type name with its access, 0 = read, 1 = write.
package z6;

import com.google.android.gms.fitness.data.DataType;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class d_2 {

    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final Set<String> scopes;

    d_2(Set<String> scopes) {
        this.scopes = Collections.unmodifiableSet(scopes);
    }

    /** builder */
    public static a_2 b() {
        return new a_2();
    }

    public Set<String> getScopes() {
        return scopes;
    }

    public static String scope(DataType type, int access) {
        return type.getName() + "#" + access;
    }

    public static class a_2 {

        private final Set<String> scopes = new LinkedHashSet<>();

        /** addDataType(type), read access */
        public a_2 a(DataType type) {
            return b(type, ACCESS_READ);
        }

        /** addDataType(type, access) */
        public a_2 b(DataType type, int access) {
            scopes.add(scope(type, access));
            return this;
        }

        /** build */
        public d_2 c() {
            return new d_2(new LinkedHashSet<>(scopes));
        }
    }
}
