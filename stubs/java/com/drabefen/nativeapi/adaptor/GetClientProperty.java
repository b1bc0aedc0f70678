package com.drabefen.nativeapi.adaptor;

/**
 * Stand-in for the native core's question for a device property; null when it is unknown.
 */
public interface GetClientProperty {
    String getPropertyValue(String fieldName);
}
