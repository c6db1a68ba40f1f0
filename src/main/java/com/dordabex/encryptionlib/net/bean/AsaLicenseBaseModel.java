/*
 * Holds a licence server reply's three fields, each empty by default.
 */
package com.dordabex.encryptionlib.net.bean;

public class AsaLicenseBaseModel {
    public String respCode = "";
    public String respMessage = "";
    public String data = "";
}
