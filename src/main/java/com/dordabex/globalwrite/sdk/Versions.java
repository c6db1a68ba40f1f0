/*
 * Reports fixed build identifiers as string constants; each method returns the same literal on
 * every call and reads no state.
 */
package com.dordabex.globalwrite.sdk;

/**
 * Has only static methods, so callers use it without making an instance.
 */
public class Versions {
    /**
     * the openGW sdk version
     */
    public static String sdkVersion() {
        return "1.1.7";
    }

    /**
     * the openGW engine git version
     */
    public static String gitRevision() {
        return "1647bcd6";
    }

    /**
     * the openGW engine build datetime.
     */
    public static String buildDate() {
        return "202304131713";
    }

    /**
     * the openGW engine svn version
     */
    public static String svnRevision() {
        return "0";
    }

    /**
     * the openGW engine svn build datetime.
     */
    public static String svnDate() {
        return "0";
    }

    /**
     * the openGW engine version.
     */
    public static String engineVersion() {
        return "2.00.03.13589";
    }
}
