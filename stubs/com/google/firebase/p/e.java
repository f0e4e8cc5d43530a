// Stand-in for the Firebase system-information type that com.google.firebase.p.d names, which no
// registry serves: d keeps it and reads nothing from it.
package com.google.firebase.p;

public class e {
    public static e a() {
        return new e();
    }
}
