// Stand-in for React Native's generated PackageList: the autolinked packages, of which there are none here.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    /**
     * A new list each call, so the caller may add its own packages to it.
     */
    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>();
    }
}
