/*
 * Per-device zoom presets: which zoom buttons to remap, which to drop and which stops the zoom
 * cycle uses. The function page detects the running device's preset, offers every preset in a
 * dialog and tells whether the stored remap and drop values still match one.
 */
package com.alderen.cameratuner;

import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/** 机型焦段预设 */
final class ZoomPresets {

    private ZoomPresets() {}

    static final class Preset {
        /** Build.DEVICE 代号，也是写入 zoom.preset 的值 */
        final String device;
        final String display;
        /** 旧档位 → 新档位，两数组按下标对应 */
        final float[] from;
        final float[] target;
        final float[] drop;
        final float[] stops;

        Preset(String device, String display, float[] from, float[] target, float[] drop, float[] stops) {
            this.device = device;
            this.display = display;
            this.from = from;
            this.target = target;
            this.drop = drop;
            this.stops = stops;
        }

        /** 例："0.7:0.6,3.2:5,6.4:10" */
        String toRemapString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < from.length; i++) {
                if (i > 0) sb.append(',');
                sb.append(num(from[i])).append(':').append(num(target[i]));
            }
            return sb.toString();
        }

        String toDropString() { return join(drop); }

        String toCycleString() { return join(stops); }
    }

    static final Preset[] ALL = {
        new Preset("haotian", "小米 15 Pro",
                new float[]{0.7f, 3.2f, 6.4f}, new float[]{0.6f, 5f, 10f},
                new float[]{4.3f}, new float[]{5f, 10f, 20f}),
    };

    /** 当前设备对应的预设；没有则为 null */
    static Preset current() {
        return byDevice(Build.DEVICE);
    }

    static Preset byDevice(String device) {
        if (device == null) return null;
        for (Preset p : ALL) {
            if (p.device.equalsIgnoreCase(device.trim())) return p;
        }
        return null;
    }

    /** 重映射与剔除两项都与预设一致（忽略顺序、空格与数字写法，如 5 与 5.0） */
    static boolean matchesBoth(String remap, String drop, Preset p) {
        return remap != null && tokens(remap).equals(tokens(p.toRemapString()))
                && tokens(drop).equals(tokens(p.toDropString()));
    }

    private static Set<String> tokens(String s) {
        Set<String> out = new HashSet<>();
        if (s == null) return out;
        for (String item : s.split(",")) {
            item = item.trim();
            if (item.isEmpty()) continue;
            StringBuilder sb = new StringBuilder();
            for (String part : item.split(":")) {
                if (sb.length() > 0) sb.append(':');
                try {
                    sb.append(Float.parseFloat(part.trim()));
                } catch (NumberFormatException e) {
                    sb.append(part.trim());
                }
            }
            out.add(sb.toString());
        }
        return out;
    }

    private static String join(float[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(num(values[i]));
        }
        return sb.toString();
    }

    /** 整数不带小数：5.0 → "5"，0.6 → "0.6" */
    private static String num(float v) {
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.valueOf(v);
    }
}
