// Stand-in for unimodules' ReactAdapterPackage: the React package that carries the adapter's modules.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactAdapterPackage implements ReactPackage {
    public ReactAdapterPackage(ModuleRegistryAdapter moduleRegistryAdapter) {
    }

    /**
     * The adapter's packages hold no modules, so the list is empty.
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
