package com.google.firebase.p;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.m;

import org.junit.Test;

import java.util.LinkedHashSet;
import java.util.Set;

public class UserAgentTest {

    @Test
    public void componentJoinsTheLibraryVersionsIntoOneUserAgent() {
        m<i> component = d.a();
        assertEquals(i.class, component.getType());
        assertEquals(g.class, component.getDependencies().get(0).getType());

        Set<g> versions = new LinkedHashSet<>();
        versions.add(new g("fire-core", "20.0.0"));
        versions.add(new g("fire-iid", "21.1.0"));
        i publisher = component.getFactory().create(new m.Container() {
            @SuppressWarnings("unchecked")
            @Override
            public <U> Set<U> b(Class<U> type) {
                return (Set<U>) versions;
            }
        });
        assertEquals("fire-core/20.0.0 fire-iid/21.1.0", publisher.getUserAgent());
    }
}
