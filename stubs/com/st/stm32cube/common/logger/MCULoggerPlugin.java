/* Stand-in for the host's logger plug-in, which no registry serves: it writes the debug option and
 * the message as one line to System.err. */
package com.st.stm32cube.common.logger;

public class MCULoggerPlugin {
    public static void debugLog(String pluginId, boolean enabled, String debugOption, String message) {
        System.err.println(debugOption + ": " + message);
    }
}
