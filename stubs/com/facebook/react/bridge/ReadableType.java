// Stand-in for React Native's ReadableType: the kind of a value in a ReadableArray or ReadableMap.
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
