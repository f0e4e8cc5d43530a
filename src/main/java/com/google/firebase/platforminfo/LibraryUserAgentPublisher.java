/*
 * Builds a user agent string once, from the set of LibraryVersion components the container
 * supplies, and then hands out that same string. component() registers a factory that gathers
 * every LibraryVersion into a set and passes it, with the global registrar instance, to the
 * constructor. The constructor formats the string straight away, so getUserAgent only returns the
 * stored value.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Joins the registered library names and versions into a single user agent string.
 */
public class LibraryUserAgentPublisher implements UserAgentPublisher {
  private final String userAgent;
  private final GlobalLibraryVersionRegistrar registrar;

  LibraryUserAgentPublisher(Set<LibraryVersion> libraryVersions, GlobalLibraryVersionRegistrar registrar) {
    this.userAgent = toUserAgent(libraryVersions);
    this.registrar = registrar;
  }

  /**
   * Writes name/version pairs joined by single spaces, with no trailing space because the
   * separator is added only when another entry follows: {a 1, b 2} gives "a/1 b/2", and an empty
   * set gives "". Pairs come out in the set's iteration order.
   */
  private static String toUserAgent(Set<LibraryVersion> libraryVersions) {
    StringBuilder userAgent = new StringBuilder();
    Iterator<LibraryVersion> iterator = libraryVersions.iterator();
    while (iterator.hasNext()) {
      LibraryVersion libraryVersion = iterator.next();
      userAgent.append(libraryVersion.getLibraryName());
      userAgent.append('/');
      userAgent.append(libraryVersion.getVersion());
      if (iterator.hasNext()) {
        userAgent.append(' ');
      }
    }

    return userAgent.toString();
  }

  @Override
  public String getUserAgent() {
    return userAgent;
  }

  public static Component<UserAgentPublisher> component() {
    return Component.builder(UserAgentPublisher.class)
        .add(Dependency.setOf(LibraryVersion.class))
        .factory(container -> new LibraryUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance()))
        .build();
  }
}
