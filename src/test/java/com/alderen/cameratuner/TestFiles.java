package com.alderen.cameratuner;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The config file lies at an absolute path, so each test starts from a clean one. */
final class TestFiles {
    private TestFiles() {}

    static void clean() {
        new File(MainActivity.CONF_PATH).delete();
    }

    static void config(String... lines) throws IOException {
        new File(MainActivity.CONF_DIR).mkdirs();
        // On the phone /sdcard is the same storage, and SmartCompV3 reads the config through it.
        Path sdcard = Paths.get("/sdcard");
        if (!Files.exists(sdcard, LinkOption.NOFOLLOW_LINKS)) Files.createSymbolicLink(sdcard, Paths.get("/storage/emulated/0"));
        try (FileWriter w = new FileWriter(MainActivity.CONF_PATH)) {
            for (String line : lines) w.write(line + "\n");
        }
    }

    static String read() throws IOException {
        return new String(Files.readAllBytes(new File(MainActivity.CONF_PATH).toPath()), "UTF-8");
    }

    /** Loads the module into pkg as the framework does: through assets/xposed_init. */
    static void loadModule(String pkg) throws Throwable {
        String entry;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("xposed_init")))) {
            entry = r.readLine().trim();
        }
        IXposedHookLoadPackage module = (IXposedHookLoadPackage) Class.forName(entry).getDeclaredConstructor().newInstance();
        module.handleLoadPackage(new XC_LoadPackage.LoadPackageParam(pkg, TestFiles.class.getClassLoader()));
    }
}
