/*
 * The start (stubs/start): does the host's part and no more. It loads the module as the module
 * framework does, through assets/xposed_init, for the app's own package and for the stand-in
 * camera, then, under Robolectric, installs the stand-in camera package, launches MainActivity,
 * saves a PNG of each tab under target/ and prints what the module logged.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.alderen.cameratuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Throwable {
        android.content.Context app = RuntimeEnvironment.getApplication();
        String entry;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(app.getAssets().open("xposed_init")))) {
            entry = r.readLine().trim();
        }
        IXposedHookLoadPackage module = (IXposedHookLoadPackage) Class.forName(entry).getDeclaredConstructor().newInstance();
        ClassLoader cl = getClass().getClassLoader();
        module.handleLoadPackage(new XC_LoadPackage.LoadPackageParam(app.getPackageName(), cl));
        module.handleLoadPackage(new XC_LoadPackage.LoadPackageParam(MainActivity.CAMERA_PKG, cl));

        PackageInfo camera = new PackageInfo();
        camera.packageName = MainActivity.CAMERA_PKG;
        camera.versionName = MainActivity.EXPECTED_VERSION;
        shadowOf(app.getPackageManager()).installPackage(camera);
        UpdateServer.start();
        ShadowEnvironment.addExternalDir("/storage/emulated/0");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        for (int tab = 0; tab < MainActivity.TAB_TITLES.length; tab++) {
            activity.switchTab(tab, false);
            ShadowLooper.idleMainLooper();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/tab" + tab + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/tab" + tab + ".png (" + MainActivity.TAB_TITLES[tab] + ")");
        }
        for (String line : XposedBridge.logLines()) System.out.println(line);
    }
}
