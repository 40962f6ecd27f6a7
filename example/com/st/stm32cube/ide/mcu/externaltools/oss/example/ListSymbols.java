package com.st.stm32cube.ide.mcu.externaltools.oss.example;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import com.st.stm32cube.ide.mcu.externaltools.oss.Activator;
import com.st.stm32cube.ide.mcu.externaltools.oss.exposed.CxxFilt;
import com.st.stm32cube.ide.mcu.externaltools.oss.exposed.NMRunner;
import com.st.stm32cube.ide.mcu.externaltools.oss.exposed.NMRunner.NMRecord;

/** Does the host's part: starts the plug-in, then lists the symbols of an object file or archive
 * with their names demangled.
 *
 * Arguments: the nm command and the object file or archive
 */
public class ListSymbols {
    public static void main(String[] args) throws Exception {
        // Sets the shared instance Activator.getDefault returns, as the host would.
        new Activator();
        Optional<List<NMRecord>> records = NMRunner.parse(args[0], args[1], true);
        // Empty means nm could not run; exiting keeps records.get from throwing.
        if (records.isEmpty()) {
            System.err.println("nm could not be run: " + args[0]);
            System.exit(1);
        }
        try (CxxFilt cxxfilt = new CxxFilt()) {
            for (NMRecord record : records.get()) {
                // A null sourceFile prints as nothing, not "null".
                System.out.println(record.address + " " + record.type + " "
                        + cxxfilt.demangle(record.function) + " "
                        + Objects.toString(record.sourceFile, ""));
            }
        }
    }
}
