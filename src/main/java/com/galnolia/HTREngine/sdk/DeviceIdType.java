package com.galnolia.HTREngine.sdk;

/**
 * Kind of device id the engine authorises with; Engine.createInstance passes it on to
 * EngineNative, which keeps it. No kind is named by any caller.
 */
public enum DeviceIdType {
}
