/*
 * Sets up the app process for React Native. The host runs without developer support, takes its JS
 * bundle file and asset name from the UpdatesController instance, and registers the autolinked
 * packages plus the unimodules adapter and two app-specific native packages. onCreate initializes
 * SoLoader and then UpdatesController before requesting the React instance manager, and the host's
 * bundle getters read from that same controller.
 */
package com.dev;

import android.app.Application;
import android.content.Context;

import com.dev.OurRnModules.McrmTcl.TclNativePackage;
import com.dev.OurRnModules.MarlisGeneral.MarlisNativePackage;
import com.dev.generated.ModuleListBuilder;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import expo.modules.updates.UpdatesController;

import java.util.List;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactAdapterPackage;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Built once per application from the generated module list, then shared with the
   * ReactAdapterPackage that getPackages adds.
   */
  private final ModuleRegistryAdapter unimodulesReactAdapter = new ModuleRegistryAdapter(new ModuleListBuilder().build());

  private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      return false;
    }

    @Override
    protected String getJSBundleFile() {
      return UpdatesController.getInstance().getLaunchAssetFile();
    }

    @Override
    protected String getBundleAssetName() {
    return UpdatesController.getInstance().getBundleAssetName();
    }

    @Override
    protected String getJSMainModuleName() {
    return "index";
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // The autolinked list is taken first and the manually registered packages are appended after
      // it, so they come after every autolinked package.
      List<ReactPackage> packages = new PackageList(this).getPackages();

      packages.add(new ReactAdapterPackage(unimodulesReactAdapter));
      packages.add(new TclNativePackage());
      packages.add(new MarlisNativePackage());
      return packages;
    }
  };

  private static void configureDebugTools(Context context, ReactInstanceManager reactInstanceManager) {
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SoLoader.init(this, /* native exopackage */ false);
    UpdatesController.initialize(this);

    configureDebugTools(this, getReactNativeHost().getReactInstanceManager());
  }
}
