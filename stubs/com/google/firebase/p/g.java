// Stand-in for the Firebase library-version type that com.google.firebase.p.d names, which no
// registry serves: a library's name and its version.
package com.google.firebase.p;

public class g {
    private final String name;
    private final String version;

    public g(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String b() {
        return name;
    }

    public String c() {
        return version;
    }
}
