// Stand-in for React Native's ViewManager: a native view type a package can offer; nothing here makes one.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
