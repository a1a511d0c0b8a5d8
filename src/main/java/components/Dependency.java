package components;

/**
 * What a component needs from its container: one instance, a set, a provider, or a qualified
 * instance of a type.
 */
public final class Dependency {
    public enum Kind { REQUIRED, SET, PROVIDER }

    private final Object type;
    private final Kind kind;

    private Dependency(Object type, Kind kind) {
        this.type = type;
        this.kind = kind;
    }

    public static Dependency required(Class<?> type) {
        return new Dependency(type, Kind.REQUIRED);
    }

    public static Dependency setOf(Class<?> type) {
        return new Dependency(type, Kind.SET);
    }

    public static Dependency requiredProvider(Class<?> type) {
        return new Dependency(type, Kind.PROVIDER);
    }

    public static Dependency requiredQualified(QualifiedType<?> type) {
        return new Dependency(type, Kind.REQUIRED);
    }

    /** A Class, or a QualifiedType. */
    public Object getType() {
        return type;
    }

    public Kind getKind() {
        return kind;
    }
}
