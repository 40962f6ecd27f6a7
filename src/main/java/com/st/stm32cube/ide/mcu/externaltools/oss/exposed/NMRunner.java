package com.st.stm32cube.ide.mcu.externaltools.oss.exposed;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.externaltools.oss.Activator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.utils.spawner.ProcessFactory;

/** The runner for the binutils NM command.
 *
 */
public class NMRunner {

    /** A record from an NM inspection */
    public static class NMRecord {

        /** symbol address */
        public final String address;

        /**
         * symbol type. At present these are the recognized types: A - absolute B - bss (uninitialized data section) b - uninitialized data section (small objects) C - common D - data section d - data section (small objects) G - global data section (small objects) g - debugging symbol I - indirect i - indirect N - debugging symbol p - stack unwind
         * section R - read only data section r - read only data section (small objects) S - bss (initialized) s - bss (initialized) Section (small objects) T - text section t - text section U - undefined function u - unique global
         * V - weak object (aka value) v - weak object W - weak symbol w - weak symbol - - stabs entry ? - undefined
         */
        public final String type;

        /** function name */
        public final String function;
        /** file containing the function if information exists, null otherwise */
        public final String sourceFile;

        /**
         * sourceFile is null when the nm line had no text after the name; address may be an empty
         * string.
         */
        public NMRecord(String address, String type, String function,
                String sourceFile) {
            super();
            this.address = address;
            this.type = type;
            this.function = function;
            this.sourceFile = sourceFile;
        }

        @Override
        public String toString() {
            return "NMRecord [address=" + address + ", type=" + type
                    + ", function=" + function + ", sourceFile=" + sourceFile
                    + "]";
        }
    }

    /** Run the specified NM command on the passed binary.
     *
     * @param command
     *            the path to a NM command
     * @param binary
     *            the path to an object file
     * @param listFiles
     *            whether to pass the -l option so that source file information is included
     * @return the list of NM records or an empty Optional if an I/O error occurs
     */
    public static Optional<List<NMRecord>> parse(String command,
            String binary, boolean listFiles) {
        String[] args;
        Process nmProcess = null;
        // ADDRESS SYMBOL_TYPE FUNCTION_NAME SOURCE_FILE
        // 00000000 A STACK_SIZE
        // 00010280 t PendSV_Handler ??:0
        // 0001013c t PendSV_Handler ??:?
        // U long_message tester.c:5
        // 00b00086 W memcmp
        // 00000001 U MyStruct ??:?
        final Pattern recordPattern = Pattern
                .compile("([0-9a-fA-F]*)\\s+([AaBbCDdGgIiNpRrSsTtUuVvWw\\-\\?])\\s+([0-9_A-Za-z$:~\\.]+)(\\s+.*)?");
        try {
            if (listFiles) {
                // -l makes nm append file:line information, which ends up in sourceFile.
                args = new String[] { command, "-l", binary };
            } else {
                args = new String[] { command, binary };
            }
            nmProcess = ProcessFactory.getFactory().exec(args);
            try (BufferedReader stdout = new BufferedReader(
                    new InputStreamReader(nmProcess.getInputStream()))) {
                List<NMRecord> records = new ArrayList<>();
                String line = null;
                while ((line = stdout.readLine()) != null) {
                    // The address group may be empty, as for undefined symbols that nm prints
                    // without an address, e.g. "U long_message tester.c:5". Names with characters
                    // outside [0-9_A-Za-z$:~.] do not match, and the line is skipped.
                    final Matcher match = recordPattern.matcher(line);
                    if (match.matches()) {
                        // Group 4 keeps the whitespace before the file, hence the trim. It is null
                        // when nm printed nothing after the name.
                        String filePath = match.group(4);
                        if (filePath != null) {
                            filePath = filePath.trim();
                        }
                        records.add(new NMRecord(match.group(1), match.group(2),
                                match.group(3), filePath));
                    }else {
                    	// Unmatched lines are only logged in debug mode and are never reported to
                    	// the caller.
                    	if(Activator.getDefault().isDebugging()) {
                    		MCULoggerPlugin.debugLog(
                    				"com.st.stm32cube.ide.mcu.externaltools.oss", true, //$NON-NLS-1$
                    				"com.st.stm32cube.ide.mcu.externaltools.oss/debug/nmrunner", //$NON-NLS-1$
                    				"NM parsing issue: line doesn't match pattern: " + line); //$NON-NLS-1$
                    	}
                    }
                }
                // Output that matches nothing, such as when nm writes only to stderr, still gives
                // a present, empty list.
                return Optional.of(records);
            }
        } catch (IOException e) {
            // Failing to start nm or to read its output yields an empty Optional, not a partial
            // list.
            return Optional.empty();
        } finally {
            // nmProcess stays null if exec threw. Each close sits in its own try so the process is
            // always destroyed; stdout is already closed by the try-with-resources.
            if (nmProcess != null) {
                try {
                    nmProcess.getErrorStream().close();
                } catch (IOException e) {
                    // EMPTY ON PURPOSE
                }
                try {
                    nmProcess.getOutputStream().close();
                } catch (IOException e) {
                    // EMPTY ON PURPOSE
                }
                nmProcess.destroy();
            }
        }
    }
}
