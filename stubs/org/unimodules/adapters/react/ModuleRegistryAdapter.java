// Stand-in for unimodules' ModuleRegistryAdapter: joins the generated module packages to React Native.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;

import java.util.List;

public class ModuleRegistryAdapter {
    /**
     * The packages are plain markers that hold no modules, so nothing is kept from them.
     */
    public ModuleRegistryAdapter(List<Package> packages) {
    }
}
