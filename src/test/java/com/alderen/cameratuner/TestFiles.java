package com.alderen.cameratuner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/** The config file lies at an absolute path, so each test starts from a clean one. */
final class TestFiles {
    private TestFiles() {}

    static void clean() {
        new File(MainActivity.CONF_PATH).delete();
    }

    static void config(String... lines) throws IOException {
        new File(MainActivity.CONF_DIR).mkdirs();
        try (FileWriter w = new FileWriter(MainActivity.CONF_PATH)) {
            for (String line : lines) w.write(line + "\n");
        }
    }

    static String read() throws IOException {
        return new String(Files.readAllBytes(new File(MainActivity.CONF_PATH).toPath()), "UTF-8");
    }
}
