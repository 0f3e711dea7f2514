/*
 * Hooks Camera2Module.updateSizeResult and rewrites its map argument in place before the original
 * method reads it. In photo mode, a Size entry whose key prints as PreviewSize or
 * AlgorithmPreviewSize and is wider than maxWidth is replaced by a size maxWidth wide with a
 * proportional height. init returns 1 once the hook is installed, and 0 when the cap is off, or
 * the class or hook is missing.
 */
package com.alderen.cameratuner;

import android.util.Size;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import java.util.Map;

/** 拍照预览分辨率上限：拍照模式下把 PreviewSize / AlgorithmPreviewSize 的宽度限制到 maxWidth，高度按比例缩放并取偶数。 */
public final class PreviewSizeCap {

    private static final String TAG = "previewcap";
    private PreviewSizeCap() {}

    private static final String CLS_MODULE = "com.android.camera.module.Camera2Module";

    /** 拍照模式的 moduleIndex */
    private static final int MODE_PHOTO = 0xA3;

    private static MainHook host;
    /**
     * Static and read at call time, so a later init also changes the cap used by a hook that is
     * already installed.
     */
    private static int maxWidth = 0;

    public static int init(MainHook h, ClassLoader cl, int maxW) {
        host = h;
        maxWidth = maxW;
        if (maxW <= 0) return 0;
        if (cl == null) return 0;

        Class<?> module = XposedHelpers.findClassIfExists(CLS_MODULE, cl);
        if (module == null) return 0;

        try {
            XposedHelpers.findAndHookMethod(module, "updateSizeResult",
                    Map.class,
                    new XC_MethodHook() {
                        @Override protected void beforeHookedMethod(MethodHookParam p) {
                            if (maxWidth <= 0) return;
                            if (p.args[0] == null) return;
                            // 只处理拍照模式
                            try {
                                int mode = (Integer) XposedHelpers.callMethod(p.thisObject, "getModuleIndex");
                                if (mode != MODE_PHOTO) return;
                            } catch (Throwable ignore) { return; }
                            @SuppressWarnings("unchecked")
                            Map<Object, Object> map = (Map<Object, Object>) p.args[0];
                            for (Map.Entry<Object, Object> e : map.entrySet()) {
                                Object key = e.getKey(), val = e.getValue();
                                if (key == null || !(val instanceof Size)) continue;
                                String k = String.valueOf(key);
                                if (!"PreviewSize".equals(k) && !"AlgorithmPreviewSize".equals(k)) continue;
                                Size s = (Size) val;
                                int w = s.getWidth(), h = s.getHeight();
                                if (w <= maxWidth || w <= 0 || h <= 0) continue;
                                // Adding 1 and then clearing the low bit rounds an odd height up
                                // to the next even number and leaves an even one as it is;
                                // 4000x3000 capped at 1920 becomes 1920x1440, and a computed
                                // height of 501 becomes 502.
                                int nw = maxWidth, nh = (Math.round((float) nw * h / w) + 1) & ~1; // 按比例缩放，高度取偶数
                                e.setValue(new Size(nw, nh));
                                log(k + ": " + w + "x" + h + " -> " + nw + "x" + nh);
                            }
                        }
                    });
            log("拍照预览上限已挂载 (maxW=" + maxWidth + ")");
            return 1;
        } catch (Throwable t) {
            log("hook updateSizeResult 失败: " + t);
            return 0;
        }
    }

    private static void log(String msg) {
        // When a host is present and its logging is off, nothing is written to either log.
        if (host != null && !host.isLogEnabled()) return;
        XposedBridge.log("[CamTuner/PreviewCap] " + msg);
        if (host != null) try { host.logiTag(TAG, msg); } catch (Throwable ignore) {}
    }
}
