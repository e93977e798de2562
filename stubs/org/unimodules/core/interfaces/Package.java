// Stand-in for unimodules' Package: marks a module package in the generated module list.
package org.unimodules.core.interfaces;

public interface Package {
}
