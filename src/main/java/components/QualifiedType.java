/*
 * Pairs a type with a qualifier annotation class so that two bindings of the same type can be told
 * apart, as a value that works as a map or set key.
 */
package components;

import java.lang.annotation.Annotation;
import java.util.Objects;

/**
 * A type together with the qualifier annotation that tells it apart from others of that type.
 */
public final class QualifiedType<T> {
    private final Class<? extends Annotation> qualifier;
    private final Class<T> type;

    private QualifiedType(Class<? extends Annotation> qualifier, Class<T> type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    public static <T> QualifiedType<T> of(Class<? extends Annotation> qualifier, Class<T> type) {
        return new QualifiedType<>(qualifier, type);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QualifiedType)) {
            return false;
        }
        QualifiedType<?> other = (QualifiedType<?>) o;
        // Both parts must match, and a QualifiedType is never equal to a bare Class.
        return qualifier.equals(other.qualifier) && type.equals(other.type);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal values land in the same
        // bucket.
        return Objects.hash(qualifier, type);
    }
}
