// Stand-in for the Firebase dependency type that com.google.firebase.p.d names, which no
// registry serves: a dependency on every instance of a type that the container holds.
package com.google.firebase.components;

public class t {
    private final Class<?> type;

    private t(Class<?> type) {
        this.type = type;
    }

    public static t i(Class<?> type) {
        return new t(type);
    }

    public Class<?> getType() {
        return type;
    }
}
