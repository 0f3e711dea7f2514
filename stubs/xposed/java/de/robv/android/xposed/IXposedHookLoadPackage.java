/*
 * Stand-in for the module framework's load-package callback interface (the framework can't be had
 * here). The module's entry class implements it; the start calls it once per loaded package.
 */
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
