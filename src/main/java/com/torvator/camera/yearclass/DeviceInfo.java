/*
 * Reads the device's CPU and memory figures from the per-core sysfs entries and from
 * ActivityManager, and formats them as strings. Wherever a figure cannot be had, the numeric
 * methods return DEVICEINFO_UNKNOWN (-1), and the string forms print "unknown" instead. The top
 * frequency is found by going over the cores counted by getNumberOfCPUCores and keeping the
 * largest readable maximum. YearClass uses the core count and the frequency to choose a call
 * profile, and treats an unknown frequency as fast enough.
 */
package com.torvator.camera.yearclass;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Reads the device's CPU and memory figures: core count, top CPU frequency and total memory.
 */
public class DeviceInfo {
    public static final int DEVICEINFO_UNKNOWN = -1;

    /**
     * The whole name must match, so cpu0 or cpu12 counts as a core, while cpufreq or cpuidle does
     * not.
     */
    private static final Pattern CPU_FILE = Pattern.compile("cpu[0-9]+");

    /**
     * The number of cores, counted from /sys/devices/system/cpu, else as the runtime reports.
     */
    public static int getNumberOfCPUCores() {
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return CPU_FILE.matcher(file.getName()).matches();
            }
        });
        // listFiles gives null when the directory cannot be read; in that case, or when no name
        // matches, the runtime's processor count is used.
        if (cpus == null || cpus.length == 0) {
            return Runtime.getRuntime().availableProcessors();
        }
        return cpus.length;
    }

    /**
     * The highest maximum frequency of all cores, in kHz, or DEVICEINFO_UNKNOWN.
     */
    public static int getCPUMaxFreqKHz() {
        int maxFreq = DEVICEINFO_UNKNOWN;
        // The loop condition calls getNumberOfCPUCores on every pass, so the directory is listed
        // again each time; cores are taken as numbered 0 to n-1, and any core without the file is
        // skipped.
        for (int i = 0; i < getNumberOfCPUCores(); i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (!file.exists()) {
                continue;
            }
            try (FileInputStream stream = new FileInputStream(file)) {
                byte[] buffer = new byte[128];
                int read = stream.read(buffer);
                if (read <= 0) {
                    continue;
                }
                // The text is trimmed of its line break before parsing; an unreadable or
                // non-numeric file leaves maxFreq as it was.
                int freq = Integer.parseInt(new String(buffer, 0, read).trim());
                if (freq > maxFreq) {
                    maxFreq = freq;
                }
            } catch (IOException | NumberFormatException e) {
                // this core tells nothing
            }
        }
        return maxFreq;
    }

    public static String getCPUMaxFreqGHzString() {
        int freq = getCPUMaxFreqKHz();
        if (freq == DEVICEINFO_UNKNOWN) {
            return "unknown";
        }
        // For example, 2400000 kHz / 1000000 gives "2.40 GHz".
        return String.format(Locale.US, "%.2f GHz", freq / 1000000f);
    }

    public static long getTotalMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no activity service, -1 is returned, which getTotalMemoryString's check for zero or
        // less turns into "unknown".
        if (am == null) {
            return DEVICEINFO_UNKNOWN;
        }
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    public static String getTotalMemoryString(Context context) {
        long total = getTotalMemory(context);
        if (total <= 0) {
            return "unknown";
        }
        // For example, 4294967296 bytes / 1024³ gives "4.00 GB".
        return String.format(Locale.US, "%.2f GB", total / (1024f * 1024f * 1024f));
    }
}
