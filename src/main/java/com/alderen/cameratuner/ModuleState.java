/*
 * Static flags set when code is injected and read by the UI. The module counts as active only
 * within 10 seconds of the last injection, so onInjectedIntoApp must run again for the status to
 * stay active.
 */
package com.alderen.cameratuner;

/**
 * 记录模块是否已注入目标进程，供界面显示"模块状态：已激活/未激活"。
 */
public final class ModuleState {

    private ModuleState() {}

    public static volatile boolean frameworkActive = false;
    /** 注入时间戳（毫秒），0 = 从未注入 */
    public static volatile long lastInjectMs = 0L;
    /** 注入时的进程 PID */
    public static volatile int appPid = 0;

    /** 注入目标进程时调用：记录 PID 与时间并置位标志 */
    public static void onInjectedIntoApp() {
        appPid = android.os.Process.myPid();
        lastInjectMs = System.currentTimeMillis();
        frameworkActive = true;
    }

    /**
     * 标志已置位且最近一次注入距今不足 10 秒时视为激活。
     */
    public static boolean isFrameworkActive() {
        return frameworkActive && (System.currentTimeMillis() - lastInjectMs < 10_000);
    }
}
