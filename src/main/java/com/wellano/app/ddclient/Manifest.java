/*
 * Declares the app's custom message permission name as a string constant.
 */
package com.wellano.app.ddclient;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.wellano.app.ddclient.permission.JPUSH_MESSAGE";
  }
}
