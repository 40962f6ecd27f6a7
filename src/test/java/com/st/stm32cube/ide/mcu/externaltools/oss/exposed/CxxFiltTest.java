/*
 * Checks a demangler that keeps one process for its lifetime: names are demangled until dispose,
 * and constructor parameters reach the command. A name that is not mangled, such as "main", comes
 * back unchanged.
 */
package com.st.stm32cube.ide.mcu.externaltools.oss.exposed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class CxxFiltTest {

    @Test
    void demanglesThroughOneProcessUntilDisposed() throws IOException {
        CxxFilt filt = new CxxFilt();
        assertEquals("foo(int)", filt.demangle("_Z3fooi"));
        assertEquals("bar(char const*)", filt.demangle("_Z3barPKc"));
        assertEquals("main", filt.demangle("main"));
        filt.dispose();
        // the last answer is cached, so it needs no process; any other name does
        assertEquals("bar(char const*)", filt.demangle("_Z3barPKc"));
        assertThrows(IOException.class, () -> filt.demangle("_Z3fooi"));
    }

    @Test
    void passesParamsToTheCommand() throws Exception {
        // c++filt's -p drops the parameter list, so "_Z3fooi" gives "foo" rather than "foo(int)";
        // try-with-resources closes the demangler afterwards.
        try (CxxFilt filt = new CxxFilt("c++filt", new String[] { "-p" })) {
            assertEquals("foo", filt.demangle("_Z3fooi"));
        }
    }
}
