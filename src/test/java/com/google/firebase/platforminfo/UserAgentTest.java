/*
 * Builds a component runtime that holds the user-agent publisher and two library-version
 * components. It checks that the published user agent joins them as name/version pairs separated
 * by one space. Either order is accepted, because the test does not rely on the order in which the
 * components are joined.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertTrue;

import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class UserAgentTest {

    @Test
    public void componentJoinsTheLibraryVersionsIntoOneUserAgent() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                LibraryUserAgentPublisher.component(),
                LibraryVersionComponent.create("fire-core", "20.0.0"),
                LibraryVersionComponent.create("fire-iid", "21.1.0"));
        String userAgent = runtime.get(UserAgentPublisher.class).getUserAgent();
        assertTrue(userAgent, Arrays.asList("fire-core/20.0.0 fire-iid/21.1.0",
                "fire-iid/21.1.0 fire-core/20.0.0").contains(userAgent));
    }
}
