/*
 * Checks in the background whether a newer app build exists and offers it to the user. run
 * downloads a small JSON document on a new thread and extracts versionCode, version, notes and url
 * by plain string scanning. It compares the version code with the installed package's and stores
 * the outcome in shared static volatile fields; on a successful parse it asks the activity to
 * refresh its page on the UI thread. showUpdateDialog reads those same fields, so its text depends
 * on a check having completed first.
 */
package com.alderen.cameratuner;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 自动检查更新：
 *  - 线程下载 update.json
 *  - 比较 versionCode，若服务器更高则标记 hasUpdate=true
 *  - showUpdateDialog(activity) 弹出更新对话框
 */
public class AutoUpdateCheck {

    private static final String UPDATE_URL = System.getProperty("cameratuner.update.url",
            "https://updates.example/update.json");

    /**
     * These fields are written by the worker thread and read by UI code, and volatile makes each
     * write visible across threads; checked becomes true when a check ends in any way: update
     * found, none found, or failure.
     */
    public static volatile boolean checked = false;
    public static volatile boolean hasUpdate = false;
    public static volatile String latestVersion = null;
    public static volatile String latestNotes = null;
    public static volatile String latestUrl = null;

    /**
     * Stops a second download from starting while one is in progress; it is cleared in the finally
     * block so a later call can check again.
     */
    private static boolean running = false;

    public static void run(final MainActivity activity) {
        if (running) return;
        running = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    String body = fetch();
                    // A failed or non-200 download ends the check without touching hasUpdate and
                    // without refreshing the page.
                    if (body == null) { checked = true; return; }
                    int serverCode = extractInt(body, "versionCode");
                    // extractInt returns -1 when the key is missing or unparsable, so zero or
                    // below is treated as no usable answer.
                    if (serverCode <= 0) { checked = true; return; }

                    // getVersionCode returns 0 on failure, in which case any positive server code
                    // counts as an update.
                    int localCode = getVersionCode(activity);
                    if (serverCode > localCode) {
                        hasUpdate = true;
                        // The search includes the quotes, so the key version does not match the
                        // start of "versionCode".
                        latestVersion = extractStr(body, "version");
                        latestNotes = extractStr(body, "notes");
                        latestUrl = extractStr(body, "url");
                    }
                    checked = true;

                    // The page refresh is posted to the main thread because UI work must run
                    // there; it happens after every successful parse, whether or not an update was
                    // found.
                    activity.runOnUiThread(new Runnable() {
                        public void run() { activity.refreshCurrentPage(); }
                    });
                } catch (Throwable t) {
                    checked = true;
                } finally {
                    running = false;
                }
            }
        }).start();
    }

    public static void showUpdateDialog(final MainActivity activity) {
        // Falls back to ? when no version string was parsed, for example when the dialog opens
        // before a check has finished.
        String msg = "发现新版本 v" + (latestVersion != null ? latestVersion : "?");
        if (latestNotes != null && !latestNotes.isEmpty()) {
            msg += "\n\n" + latestNotes;
        }
        TunerDialog.create(activity)
                .title("有可用更新")
                .message(msg)
                .negative("稍后", null)
                .positive("立即更新", new TunerDialog.OnAction() {
                    public void onClick(TunerDialog d) {
                        // A null or empty url makes the positive action do nothing, and a failure
                        // to start a viewer shows a short toast instead of propagating.
                        if (latestUrl != null && !latestUrl.isEmpty()) {
                            try {
                                activity.startActivity(new Intent(
                                        Intent.ACTION_VIEW, Uri.parse(latestUrl)));
                            } catch (Throwable t) {
                                Toast.makeText(activity, "无法打开链接",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                })
                .show();
    }

    private static String fetch() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(UPDATE_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            // Connecting and reading each time out after 5000 ms, so a slow server ends the check
            // with null instead of blocking the thread indefinitely.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(false);
            conn.setRequestProperty("Cache-Control", "no-cache");
            int code = conn.getResponseCode();
            // Any status other than 200 returns null, which run treats the same as a network
            // failure.
            if (code != HttpURLConnection.HTTP_OK) return null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators; the scanners below look for quotes, colons
                // and digits, not line breaks.
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (Throwable t) {
            return null;
        } finally {
            if (conn != null) try { conn.disconnect(); } catch (Throwable t) {}
        }
    }

    /**
     * Finds the first quoted key, then the first colon after it, skips to the first digit or minus
     * sign, and reads the run of digits and minus signs. For "versionCode": 42, it skips the
     * space, reads 42 and stops at the comma. A missing key, no digits, or a run Integer.parseInt
     * rejects all give -1.
     */
    private static int extractInt(String json, String key) {
        try {
            String search = "\"" + key + "\"";
            int idx = json.indexOf(search);
            if (idx < 0) return -1;
            int colon = json.indexOf(':', idx);
            if (colon < 0) return -1;
            int s = colon + 1;
            while (s < json.length() && !Character.isDigit(json.charAt(s))
                    && json.charAt(s) != '-') s++;
            int e = s;
            while (e < json.length() && (Character.isDigit(json.charAt(e))
                    || json.charAt(e) == '-')) e++;
            if (s >= e) return -1;
            return Integer.parseInt(json.substring(s, e));
        } catch (Throwable t) { return -1; }
    }

    private static String extractStr(String json, String key) {
        try {
            String search = "\"" + key + "\"";
            int idx = json.indexOf(search);
            if (idx < 0) return null;
            int colon = json.indexOf(':', idx);
            if (colon < 0) return null;
            int s = json.indexOf('"', colon);
            if (s < 0) return null;
            StringBuilder sb = new StringBuilder();
            int i = s + 1;
            while (i < json.length()) {
                char c = json.charAt(i);
                if (c == '\\' && i + 1 < json.length()) {
                    char n = json.charAt(i + 1);
                    if (n == 'n') { sb.append('\n'); i += 2; continue; }
                    if (n == 't') { sb.append('\t'); i += 2; continue; }
                    if (n == '"') { sb.append('"'); i += 2; continue; }
                    if (n == '\\') { sb.append('\\'); i += 2; continue; }
                    if (n == '/') { sb.append('/'); i += 2; continue; }
                    if (n == 'u' && i + 5 < json.length()) {
                        sb.append((char) Integer.parseInt(json.substring(i + 2, i + 6), 16)); i += 6; continue;
                    }
                }
                if (c == '"') break;
                sb.append(c);
                i++;
            }
            return sb.toString();
        } catch (Throwable t) { return null; }
    }

    /**
     * Since API 28 the version code is a long, and the cast keeps only its low 32 bits; any lookup
     * failure returns 0.
     */
    private static int getVersionCode(MainActivity activity) {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) info.getLongVersionCode();
            } else {
                return info.versionCode;
            }
        } catch (Throwable t) { return 0; }
    }
}
