// Stand-in for the Firebase component type that com.google.firebase.p.d names, which no registry
// serves: a component keeps the type it provides, the types it depends on and the factory that
// the host calls with a container serving those dependencies.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class m<T> {
    public interface Container {
        <U> Set<U> b(Class<U> type);
    }

    public interface Factory<T> {
        T create(Container container);
    }

    private final Class<T> type;
    private final List<t> dependencies;
    private final Factory<T> factory;

    private m(Class<T> type, List<t> dependencies, Factory<T> factory) {
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static <T> Builder<T> a(Class<T> type) {
        return new Builder<>(type);
    }

    public Class<T> getType() {
        return type;
    }

    public List<t> getDependencies() {
        return dependencies;
    }

    public Factory<T> getFactory() {
        return factory;
    }

    public static class Builder<T> {
        private final Class<T> type;
        private final List<t> dependencies = new ArrayList<>();
        private Factory<T> factory;

        Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> b(t dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> e(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        public m<T> c() {
            return new m<>(type, dependencies, factory);
        }
    }
}
