package ui.factory;

import android.os.Build;

import os.compat.VersionCheck;

import component.Component;

import legacy.LegacyComponent;

import modern.ModernComponent;

/**
 * Creates the component implementation for the running SDK level.
 */
public class ComponentFactory {

    /**
     * 
     * @return the implementation for the running SDK level
     */
    public static Component create() {
        // The check runs on every call, and each call returns a new component instance.
        if (VersionCheck.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            return new ModernComponent();
        } else {
            return new LegacyComponent();
        }
        
    }
    

}
