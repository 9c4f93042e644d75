/*
 * Runs DatabaseConfiguration.main in a child JVM inside an empty temporary directory. It then
 * compares the config file that main writes with the committed copy under src/main/res/raw, line
 * by line, ignoring the generation stamp.
 */
package com.alnemex.szczecinek.Database.Config;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

public class DatabaseConfigurationTest {

    /**
     * Drops the "# generated on" lines, whose stamp differs between runs, and keeps every other
     * line in order.
     */
    private static List<String> withoutDate(Path config) throws Exception {
        return Files.readAllLines(config, StandardCharsets.UTF_8).stream()
                .filter(line -> !line.startsWith("# generated on")).collect(Collectors.toList());
    }

    /**
     * main writes into the res/raw folder of its working directory, so it runs in a folder of its own.
     */
    @Test
    public void mainRewritesTheCommittedConfigIdentically() throws Exception {
        Path dir = Files.createTempDirectory("ormlite");
        Files.createDirectories(dir.resolve("res/raw"));
        // Uses the same java binary and classpath as the running test; stdout and stderr are
        // merged into out.txt inside the temporary directory.
        Process main = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), DatabaseConfiguration.class.getName())
                .directory(dir.toFile()).redirectOutput(new File(dir.toFile(), "out.txt")).redirectErrorStream(true).start();
        // A non-zero exit fails here before any comparison; out.txt then holds what main printed.
        assertEquals(0, main.waitFor());

        // This relative path resolves against the test's working directory, so the test must run
        // from the module root.
        assertEquals(withoutDate(new File("src/main/res/raw/ormlite_config.txt").toPath()),
                withoutDate(dir.resolve("res/raw/ormlite_config.txt")));
    }
}
