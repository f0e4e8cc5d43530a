package com.google.firebase.p;

import com.google.firebase.components.m;
import com.google.firebase.components.t;

import java.util.Iterator;
import java.util.Set;

/**
 * Joins the registered library names and versions into a single user agent string.
 */
public class d implements i {
  private final String a;
  private final e b;

  d(Set<g> libraryVersions, e systemInfo) {
    this.a = c(libraryVersions);
    this.b = systemInfo;
  }

  private static String c(Set<g> libraryVersions) {
    StringBuilder userAgent = new StringBuilder();
    Iterator<g> iterator = libraryVersions.iterator();
    while (iterator.hasNext()) {
      g libraryVersion = iterator.next();
      userAgent.append(libraryVersion.b());
      userAgent.append('/');
      userAgent.append(libraryVersion.c());
      if (iterator.hasNext()) {
        userAgent.append(' ');
      }
    }

    return userAgent.toString();
  }

  @Override
  public String getUserAgent() {
    return a;
  }

  public static m<i> a() {
    return m.a(i.class)
        .b(t.i(g.class))
        .e(container -> new d(container.b(g.class), e.a()))
        .c();
  }
}
