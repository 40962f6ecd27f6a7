/*
 * Compiles a small C file with gcc once into a temporary directory, then runs nm on it through
 * NMRunner.parse. The tests check symbol types, source file and line, the effect of the
 * source-line flag, and archive handling. They also check that an nm which cannot start gives an
 * empty Optional.
 */
package com.st.stm32cube.ide.mcu.externaltools.oss.exposed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.st.stm32cube.ide.mcu.externaltools.oss.Activator;
import com.st.stm32cube.ide.mcu.externaltools.oss.exposed.NMRunner.NMRecord;

class NMRunnerTest {
    @TempDir
    static Path dir;
    static String object;

    @BeforeAll
    static void compile() throws Exception {
        // The constructor stores the shared instance that getDefault() returns later in this
        // class.
        new Activator(); // as the host creates it
        Path source = Files.writeString(dir.resolve("tester.c"),
                "int counter = 1;\n\nint add(int a) {\n    return a + counter;\n}\n");
        object = dir.resolve("tester.o").toString();
        // -g adds the debug information behind the file:line values checked below.
        run("gcc", "-g", "-c", source.toString(), "-o", object);
    }

    static void run(String... command) throws Exception {
        // A nonzero exit of gcc or ar fails the setup at once.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    static NMRecord find(List<NMRecord> records, String function) {
        return records.stream().filter(r -> r.function.equals(function)).findFirst().orElseThrow();
    }

    @Test
    void listsSymbolsWithTheirSourceLines() {
        List<NMRecord> records = NMRunner.parse("nm", object, true).get();
        NMRecord add = find(records, "add");
        assertEquals("T", add.type);
        assertTrue(add.sourceFile.endsWith("tester.c:3"), add.sourceFile);
        NMRecord counter = find(records, "counter");
        assertEquals("D", counter.type);
        assertTrue(counter.sourceFile.endsWith("tester.c:1"), counter.sourceFile);
        assertNull(find(NMRunner.parse("nm", object, false).get(), "add").sourceFile);
    }

    @Test
    void skipsTheHeaderLinesOfAnArchive() throws Exception {
        Activator.getDefault().setDebugging(true);
        String archive = dir.resolve("libtester.a").toString();
        run("ar", "rcs", archive, object);
        // nm prints a header line for each archive member, so equal record lists show that the
        // parser drops it.
        assertEquals(NMRunner.parse("nm", object, true).get().toString(),
                NMRunner.parse("nm", archive, true).get().toString());
    }

    @Test
    void givesNothingWhenNmCannotRun() {
        assertTrue(NMRunner.parse("no-such-nm", object, true).isEmpty());
    }
}
