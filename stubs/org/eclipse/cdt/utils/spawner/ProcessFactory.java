/* Stand-in for Eclipse CDT's process factory, which no registry serves: it starts the process
 * with the JDK. */
package org.eclipse.cdt.utils.spawner;

import java.io.IOException;

public class ProcessFactory {
    private static final ProcessFactory instance = new ProcessFactory();

    public static ProcessFactory getFactory() {
        return instance;
    }

    public Process exec(String[] cmdarray) throws IOException {
        return new ProcessBuilder(cmdarray).start();
    }
}
