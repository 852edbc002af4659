/*
 * Reads memory size, CPU core count, CPU frequency and hardware name from Android APIs and from
 * /proc and /sys files, and ranks the device into a level. judgeDeviceLevel combines judgeMemory,
 * based on total RAM, with judgeCPU, based on the highest core frequency. The readers fall back
 * from per-core sysfs files to parsing /proc when a value can't be read, and report -1
 * (DEVICEINFO_UNKNOWN) when that also fails. Every member is static and holds no state apart from
 * the constant CPU_FILTER.
 */
package com.m2.m2frame;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DeviceInfo {

    /**
     * Levels returned by judgeDeviceLevel; judgeMemory and judgeCPU also yield the raw values 3
     * and 4 for sizes above HIGH.
     */
    public static final int DEVICE_LEVEL_UNKNOWN = -1;
    public static final int DEVICE_LEVEL_LOW = 0;
    public static final int DEVICE_LEVEL_MID = 1;
    public static final int DEVICE_LEVEL_HIGH = 2;

    /**
     * Returned by the readers when a value can't be found or parsed.
     */
    public static final int DEVICEINFO_UNKNOWN = -1;

    /**
     * Total RAM in bytes. On API 16 and up it comes from ActivityManager. Below that, the MemTotal
     * line of /proc/meminfo, given in kB, is multiplied by 1024, e.g. 3809012 kB becomes
     * 3900428288 bytes. Returns -1 if the file can't be read.
     */
    public static long getTotalMemory(Context context) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(mi);
            // totalMem is already in bytes
            return mi.totalMem;
        } else {
            long totalMem = -1;
            try {
                FileInputStream stream = new FileInputStream("/proc/meminfo");
                try {
                    totalMem = parseFileForValue("MemTotal", stream) * 1024L;
                } finally {
                    stream.close();
                }
            } catch (IOException e){
                e.printStackTrace();
            }
            return totalMem;
        }
    }

    /**
     * Memory the system reports as currently available, in bytes.
     */
    public static long getAvailMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        return memInfo.availMem;
    }

    /**
     * Debug.getPss gives this process's proportional set size in kB.
     */
    public static long getUsedMemory(Context context) {
        return Debug.getPss();
    }

    /**
     * Highest per-core maximum frequency in kHz. Each core's cpuinfo_max_freq file is read and the
     * largest leading number kept, e.g. files holding 1804800 and 2419200 give 2419200. If no file
     * yields a number, the first "cpu MHz" value in /proc/cpuinfo is used, times 1000. An
     * IOException returns -1.
     */
    public static int getCPUMaxFreqKHz() {
        int maxFreq = DEVICEINFO_UNKNOWN;
        try {
            // The core count is read again on every iteration. When it is -1 the loop is skipped
            // and only /proc/cpuinfo is tried.
            for (int i = 0; i < getNumberOfCPUCores(); i++) {
                String filename =
                        "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists() && cpuInfoMaxFreqFile.canRead()) {
                    // One read of up to 128 bytes holds the number; only the digits before the
                    // first non-digit, such as a trailing newline, are parsed.
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);

                        int endIndex = 0;
                        //Trim the first number out of the byte buffer.
                        while (Character.isDigit(buffer[endIndex]) && endIndex < buffer.length) {
                            endIndex++;
                        }
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > maxFreq) {
                            maxFreq = freqBound;
                        }
                    } catch (NumberFormatException e) {
                        //Fall through and use /proc/cpuinfo.
                    } finally {
                        stream.close();
                    }
                }
            }

            // Still unknown here means no per-core file could be read or parsed.
            if (maxFreq == DEVICEINFO_UNKNOWN) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    int freqBound = parseFileForValue("cpu MHz", stream);
                    freqBound *= 1000; //MHz -> kHz
                    if (freqBound > maxFreq) maxFreq = freqBound;
                } finally {
                    stream.close();
                }
            }
        } catch (IOException e) {
            maxFreq = DEVICEINFO_UNKNOWN; //Fall through and return unknown.
        }
        return maxFreq;
    }

    /**
     * Counts CPUs by reading the possible range, then the present range, then counting cpuN
     * directories in /sys/devices/system/cpu. On API 10 and below it returns 1 without reading
     * anything. Denied access or a missing directory yields -1.
     */
    public static int getNumberOfCPUCores() {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        int cores;
        try {
            cores = getCoresFromFileInfo("/sys/devices/system/cpu/possible");
            if (cores == -1) {
                cores = getCoresFromFileInfo("/sys/devices/system/cpu/present");
            }
            if (cores == -1) {
                cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
            }
        } catch (SecurityException e) {
            cores = -1;
        } catch (NullPointerException e) {
            cores = -1;
        }
        return cores;
    }
    /**
     * Reads only the first line of the file; any read error gives -1.
     */
    private static int getCoresFromFileInfo(String fileLocation) {
        InputStream is = null;
        try {
            is = new FileInputStream(fileLocation);
            BufferedReader buf = new BufferedReader(new InputStreamReader(is));
            String fileContents = buf.readLine();
            buf.close();
            return getCoresFromFileString(fileContents);
        } catch (IOException e) {
            return -1;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
    /**
     * Accepts only a range that starts at 0, e.g. "0-7" gives 8 cores. A single "0", a list such
     * as "0,2-3", or null gives -1, so the caller tries the next source.
     */
    private static int getCoresFromFileString(String fileContents) {
        if (fileContents == null || !fileContents.matches("0-[\\d]+$")) return -1;
        return Integer.valueOf(fileContents.substring(2)) + 1;
    }
    /**
     * Accepts directory names that start with cpu followed by digits, such as cpu0 or cpu12, and
     * rejects names such as cpufreq or cpuidle.
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (!Character.isDigit(path.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Finds the line that starts with textToMatch and returns the first number on it. Only the
     * first 1024 bytes from a single read are scanned, so the key must appear early in the file. A
     * line starts at index 0 or just after a newline. Bytes are compared one by one, and once
     * every character matches, extractValue parses from there. Example: "MemTotal:  3809012 kB"
     * with "MemTotal" returns 3809012. Returns -1 if the key is not found or on a read or parse
     * error.
     */
    private static int parseFileForValue(String textToMatch, FileInputStream stream) {
        byte[] buffer = new byte[1024];
        try {
            int length = stream.read(buffer);
            for(int i = 0; i < length; i++) {
                if(buffer[i] == '\n' || i == 0) {
                    if(buffer[i] == '\n') i++;
                    for(int j = i; j < length; j++) {
                        int text = j - i;
                        if(buffer[j] != textToMatch.charAt(text)) {
                            break;
                        }
                        if(text == textToMatch.length() - 1) {
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (IOException|NumberFormatException e) {
            //Ignore any exceptions and fall through to return unknown value.
        }
        return DEVICEINFO_UNKNOWN;
    }

    /**
     * Skips non-digits up to the end of the line and parses the first run of digits, so "cpu MHz :
     * 1800.000" gives 1800 because the dot ends the run. The four-argument String constructor with
     * a high byte of 0 maps each byte straight to a char. Returns -1 if the line holds no digit.
     */
    private static int extractValue(byte[] buffer, int index) {
        while(index < buffer.length && buffer[index] != '\n') {
            if (Character.isDigit(buffer[index])) {
                int start = index;
                index++;
                while (index < buffer.length && Character.isDigit(buffer[index])) {
                    index++;
                }
                String str = new String(buffer, 0, start, index - start);
                return Integer.parseInt(str);
            }
            index++;
        }
        return DEVICEINFO_UNKNOWN;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns the text after the colon and whitespace on the first /proc/cpuinfo line containing
     * Hardware; the split limit of 2 keeps any later colons in the value. If no such line exists
     * or the file can't be read, Build.HARDWARE is returned.
     */
    public static String getHardWare() {
        try (BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String text = "";
            while ((text = br.readLine()) != null) {
                if(text.contains("Hardware"))
                {
                    return text.split(":\\s+", 2)[1];
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return android.os.Build.HARDWARE;
    }

    /**
     * Branches are checked in order. Memory of 3000 MB or less, or a CPU of 1600 MHz or less,
     * gives LOW. Memory of 3001 to 4000 MB with a faster CPU gives MID. Above 4000 MB, a CPU above
     * 2000 MHz gives HIGH and a slower one gives MID. Example: 8192 MB (rank 4) with 2800 MHz
     * (rank 3) gives HIGH, while 8192 MB with 1800 MHz gives MID.
     */
    public static int judgeDeviceLevel(Context context)
    {
       int memoryLevel = judgeMemory(context);
       int cpuLevel = judgeCPU();

       if(memoryLevel == DeviceInfo.DEVICE_LEVEL_LOW
            || memoryLevel == DeviceInfo.DEVICE_LEVEL_MID
            || cpuLevel == DeviceInfo.DEVICE_LEVEL_LOW)
           return DeviceInfo.DEVICE_LEVEL_LOW;
       else if(memoryLevel == DeviceInfo.DEVICE_LEVEL_HIGH
               && cpuLevel >= DeviceInfo.DEVICE_LEVEL_MID)
           return DeviceInfo.DEVICE_LEVEL_MID;
       else if(memoryLevel <= DeviceInfo.DEVICE_LEVEL_HIGH)
           return DeviceInfo.DEVICE_LEVEL_UNKNOWN;
       else if(cpuLevel > DeviceInfo.DEVICE_LEVEL_MID)
           return DeviceInfo.DEVICE_LEVEL_HIGH;

       return DeviceInfo.DEVICE_LEVEL_MID;
    }

    /**
     * Ranks total RAM in MB using integer division by 1048576. For example, 3900428288 bytes is
     * 3719 MB and ranks HIGH, while a failed read of -1 becomes 0 MB and ranks LOW.
     */
    private static int judgeMemory(Context context)
    {
        int result = DeviceInfo.DEVICE_LEVEL_UNKNOWN;
        long totalMemory = getTotalMemory(context);
        long memoryM = totalMemory / (1024 * 1024);

        //low: <= 2000MB
        //mid: <= 3000MB
        //high: <= 4000MB
        //higher: <= 6000MB
        //super: > 6000MB
        if(memoryM <= 2000)
            result = DeviceInfo.DEVICE_LEVEL_LOW;
        else if(memoryM <= 3000)
            result = DeviceInfo.DEVICE_LEVEL_MID;
        else if(memoryM <= 4000)
            result = DeviceInfo.DEVICE_LEVEL_HIGH;
        else if(memoryM <= 6000)
            result = 3;
        else
            result = 4;
        return result;
    }


    /**
     * Ranks the fastest core in MHz, e.g. 2419200 kHz is 2419 MHz and ranks HIGH. An unknown -1
     * divides to 0 and ranks LOW.
     */
    private static int judgeCPU()
    {
        int result = DeviceInfo.DEVICE_LEVEL_UNKNOWN;
        getHardWare();
        int maxCPUFreqKHZ = getCPUMaxFreqKHz();
        int mHZ = maxCPUFreqKHZ / (1000);

        //low: <= 1600mhz
        //mid: <= 2000mhz
        //high: <= 2500mhz
        //higher: > 2500mhz
        if(mHZ <=1600)
            result = DeviceInfo.DEVICE_LEVEL_LOW;
        else if(mHZ <=2000)
            result = DeviceInfo.DEVICE_LEVEL_MID;
        else if(mHZ <=2500)
            result = DeviceInfo.DEVICE_LEVEL_HIGH;
        else
            result = 3;

        return result;
    }
    
    /**
     * Seconds since boot, including time spent asleep, with the fraction dropped.
     */
    public static long getElapsedRealtime() {
    	return SystemClock.elapsedRealtime() / 1000;
    }

}
