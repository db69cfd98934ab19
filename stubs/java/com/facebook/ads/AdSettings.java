// Stand-in for Facebook Audience Network (com.facebook.ads), whose real code ships as Android dex: only the members this app calls.
package com.facebook.ads;

/** Process-wide settings, kept as set. */
public final class AdSettings {

  private static volatile boolean debugBuild;
  private static volatile IntegrationErrorMode integrationErrorMode;

  private AdSettings() {
  }

  public static void setDebugBuild(boolean isDebug) {
    debugBuild = isDebug;
  }

  public static void setIntegrationErrorMode(IntegrationErrorMode mode) {
    integrationErrorMode = mode;
  }

  /** How integration errors surface; with the callback mode they reach the listener's onError. */
  public enum IntegrationErrorMode {
    INTEGRATION_ERROR_CALLBACK_MODE
  }
}
