// Stand-in for the Firebase user-agent publisher type that com.google.firebase.p.d implements,
// which no registry serves.
package com.google.firebase.p;

public interface i {
    String getUserAgent();
}
