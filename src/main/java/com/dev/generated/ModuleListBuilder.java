package com.dev.generated;

import java.util.ArrayList;
import java.util.List;

import org.unimodules.core.interfaces.Package;

/**
 * The app's generated module list, handed to ModuleRegistryAdapter. The app has no such modules,
 * so the list is empty.
 */
public class ModuleListBuilder {

    public List<Package> build() {
        return new ArrayList<>();
    }
}
