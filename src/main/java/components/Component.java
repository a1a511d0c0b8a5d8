/*
 * Describes one injectable component: the types it can be looked up by, the dependencies it
 * declares, and a factory that builds the instance by pulling those dependencies from a
 * ComponentContainer. Callers start with builder, which puts the main type first and any extra
 * supertypes after it in order. They then add dependencies, set the factory and call build.
 */
package components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A component: the types it is offered under, its dependencies and the factory that makes it from
 * a container.
 */
public final class Component<T> {
    public interface Factory<T> {
        T create(ComponentContainer container);
    }

    private final List<Class<? super T>> providedTypes;
    private final List<Dependency> dependencies;
    private final Factory<T> factory;

    private Component(List<Class<? super T>> providedTypes, List<Dependency> dependencies, Factory<T> factory) {
        // Callers get read-only views of the lists, so the types and dependencies cannot be
        // changed through the getters.
        this.providedTypes = Collections.unmodifiableList(providedTypes);
        this.dependencies = Collections.unmodifiableList(dependencies);
        this.factory = factory;
    }

    @SafeVarargs
    public static <T> Builder<T> builder(Class<T> type, Class<? super T>... moreTypes) {
        return new Builder<>(type, moreTypes);
    }

    public List<Class<? super T>> getProvidedTypes() {
        return providedTypes;
    }

    public List<Dependency> getDependencies() {
        return dependencies;
    }

    /**
     * Each call runs the factory anew, so the component holds no instance of its own; the
     * builder's factory call must have been made before this is used.
     */
    public T create(ComponentContainer container) {
        return factory.create(container);
    }

    public static final class Builder<T> {
        private final List<Class<? super T>> providedTypes = new ArrayList<>();
        private final List<Dependency> dependencies = new ArrayList<>();
        private Factory<T> factory;

        private Builder(Class<T> type, Class<? super T>[] moreTypes) {
            providedTypes.add(type);
            providedTypes.addAll(Arrays.asList(moreTypes));
        }

        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            return new Component<>(providedTypes, dependencies, factory);
        }
    }
}
