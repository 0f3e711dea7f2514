package com.alderen.cameratuner;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * 模块入口（assets/xposed_init）：注入本应用时标记模块已激活，注入相机时按配置挂载各 hook。
 */
public class MainHook implements IXposedHookLoadPackage {

    private static final String SELF_PKG = "com.alderen.cameratuner";

    private Map<String, String> cfg = new HashMap<>();

    @Override
    public void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpp) throws Throwable {
        if (SELF_PKG.equals(lpp.packageName)) {
            ModuleState.onInjectedIntoApp();
            return;
        }
        if (!MainActivity.CAMERA_PKG.equals(lpp.packageName)) return;

        cfg = MainActivity.readConfig();
        ClassLoader cl = lpp.classLoader;
        SmartCompProbe.setLogEnabled(isLogEnabled());

        // 开关默认开：缺省或 1/true 为开，与功能页开关显示一致
        PixelFix.init(this, cl, cfg.get("pixel.fix") == null || isOn("pixel.fix"));
        if (isOn("live.supertele")) new LiveSupTeleFix(this).install(cl);
        LegendBokehFix.init(cl);
        SmartCompV3.init(lpp);

        PreviewSizeCap.init(this, cl, intValue("preview.maxwidth", 0));
        ZoomThrottle.init(this, cl, isOn("zoom.throttle"), intValue("zoom.throttle.interval", 33));
        SmoothZoomV2.init(this, cl, isOn("zoom.smooth"), isOn("zoom.smooth.boost"), isOn("zoom.smooth.lock30"));
        if (isOn("smartcomp.frag")) SmartCompFrag.init(cl);
        if (isOn("smartcomp.v2")) SmartCompV2.init(cl);
        if (isOn("probe.smartcomp")) SmartCompProbe.init(cl);
        if (isOn("probe.smartcomp2")) SmartCompProbe2.init(cl);
        if (isOn("probe.asd")) AsdChainProbe.init(cl);
    }

    /** 写一行带标签的日志到 Android 日志（Log.i） */
    public void logiTag(String tag, String msg) {
        Log.i(tag, msg);
    }

    public boolean isLogEnabled() {
        return isOn("log.enable");
    }

    private boolean isOn(String key) {
        String v = cfg.get(key);
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private int intValue(String key, int def) {
        try {
            return Integer.parseInt(cfg.get(key));
        } catch (Throwable t) {
            return def;
        }
    }
}
