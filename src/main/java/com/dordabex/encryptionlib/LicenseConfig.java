/*
 * Declares a single constant holding the library's version label.
 */
package com.dordabex.encryptionlib;

public interface LicenseConfig {

    String AAR_VERSION = "1.03.22932";
}
