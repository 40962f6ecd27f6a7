package com.st.stm32cube.ide.mcu.externaltools.oss.exposed;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.eclipse.cdt.utils.spawner.ProcessFactory;

/** Utility class for interacting with the GNU c++filt tool which allows to demangle a C++ symbol name.
 *
 */
public class CxxFilt implements AutoCloseable {
    private Process cxxfilt;
    private BufferedReader stdout;
    private BufferedWriter stdin;
    private String lastDemangledSymbol;
    private String lastMangledSymbol;
    /** The command and its parameters, for process execution */
    private String[] args;

    /** Create a new instance with the specified command and its parameters
     *
     * @param command
     * @param params
     * @throws IOException
     */
    public CxxFilt(String command, String[] params) throws IOException {
        super();
        init(command, params);
    }

    /** Create a new instance with the specified command and no parameters
    *
    * @param command
     * @throws IOException
    */
   public CxxFilt(String command) throws IOException {
       this(command, new String[0]);
   }

    /** Create a new instance using default parameters
     * @throws IOException */
    public CxxFilt() throws IOException {
        this("c++filt");
    }

    /**
     * @param command
     * @param params
     * @throws IOException
     */
    protected void init(String command, String[] params) throws IOException {
        if(params == null || params.length == 0) {
            this.args = new String[] {command};
        }
        else {
            this.args=new String[params.length+1];
            this.args[0] = command;
            System.arraycopy(params, 0, args, 1, params.length);
        }

        // One c++filt process is started per instance and kept running; every demangle call reuses
        // it until dispose.
        cxxfilt = ProcessFactory.getFactory().exec(args);
        stdin = new BufferedWriter(new OutputStreamWriter(
                cxxfilt.getOutputStream()));
        stdout = new BufferedReader(new InputStreamReader(
                cxxfilt.getInputStream()));
    }

    /** Demangle a C++ symbol
     *
     * @param symbol
     * @return the demangled symbol, or the passed symbol unchanged if it does not start with "_Z". The result for the last demangled symbol is cached.
     * @throws IOException
     */
    public String demangle(String symbol) throws IOException {
        // Only names with the "_Z" prefix are sent to the process; anything else comes back as is.
        // A null symbol throws NullPointerException here.
        if (!symbol.startsWith("_Z")) {
            return symbol;
        }
        // Only the latest symbol is cached, so repeating a symbol skips the round trip.
        // Alternating symbols always query the process.
        if (!symbol.equals(lastMangledSymbol)) {
            // c++filt answers one line per input line, so the newline ends the request. Without
            // the flush, readLine would wait forever for an answer.
            stdin.write(symbol + "\n");
            stdin.flush();
            // If the process has exited, readLine returns null, and that null is cached and
            // returned.
            lastDemangledSymbol = stdout.readLine();
            lastMangledSymbol = symbol;
        }
        return lastDemangledSymbol;
    }

    /** Clean up initialized resources */
    public void dispose() {
        // Each close has its own try, so one failure cannot skip the rest or the destroy.
        try {
            stdout.close();
        } catch (IOException e) {
            // EMPTY ON PURPOSE
        }
        try {
            cxxfilt.getErrorStream().close();
        } catch (IOException e) {
            // EMPTY ON PURPOSE
        }
        try {
            stdin.close();
        } catch (IOException e) {
            // EMPTY ON PURPOSE
        }
        cxxfilt.destroy();
    }

    @Override
    public void close() throws Exception {
        dispose();
    }

}
