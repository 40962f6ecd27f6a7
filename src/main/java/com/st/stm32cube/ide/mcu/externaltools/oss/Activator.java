package com.st.stm32cube.ide.mcu.externaltools.oss;

import org.eclipse.core.runtime.Plugin;

/** The activator class controls the plug-in life cycle.
 *
 */
public class Activator extends Plugin {
    /** The shared instance */
    private static Activator plugin;

    /** The host creates the one instance of the plug-in */
    public Activator() {
        // Each new instance replaces the shared one; getDefault gives null until one exists.
        plugin = this;
    }

    /** Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }
}
