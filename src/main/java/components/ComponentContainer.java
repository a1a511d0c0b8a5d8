package components;

import inject.Provider;

import java.util.Set;

/**
 * Hands a component factory the dependencies it declared.
 */
public interface ComponentContainer {
    <T> T get(Class<T> type);

    <T> Set<T> getSet(Class<T> type);

    <T> Provider<T> getProvider(Class<T> type);

    <T> T getQualified(QualifiedType<T> type);
}
