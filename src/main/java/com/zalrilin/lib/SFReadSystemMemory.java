/*
 * Reports device memory and process bitness through static methods that share the activity stored
 * by init. Available memory comes from ActivityManager and total memory from the first line of
 * /proc/meminfo; both are returned as byte counts in decimal strings. Bitness uses Process.is64Bit
 * on API 23 and above. Otherwise it checks where the runtime library resolves from and falls back
 * to the primary ABI.
 */
package com.zalrilin.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

import org.cocos2dx.lua.AppActivity;

public class SFReadSystemMemory {
    private static Activity s_activity = null;

    public static void init(AppActivity activity) {
        s_activity = activity;
    }

    //获取可用内存大小
    public static String getAvailMemory( ) {
        // 获取android当前可用内存大小
        ActivityManager am = ( ActivityManager )s_activity.getSystemService( Context.ACTIVITY_SERVICE );
        // Requires init to have run, because s_activity supplies the system service.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo( mi );
        // mi.availMem; 当前系统的可用内存
        return String.valueOf( mi.availMem );
    }

    //获取总内存
    public static String getTotalMemory( ) {
        String memInfoPath = "/proc/meminfo";    // 系统内存信息文件
        String firstLine;
        long totalMemory = 0;
        try {
            FileReader fileReader = new FileReader( memInfoPath );
            BufferedReader bufferedReader = new BufferedReader( fileReader, 8192 );
            firstLine = bufferedReader.readLine();

            // Strips every non-digit; for example, "MemTotal: 3854620 kB" becomes 3854620, and
            // multiplying by 1024 converts kB to bytes. The long literal 1024L makes the product a
            // long, so it does not overflow int.
            String temp = Pattern.compile( "[^0-9]" ).matcher( firstLine ).replaceAll( "" ).trim();
            // 单位为KB
            totalMemory = Integer.parseInt( temp ) * 1024L;

            bufferedReader.close();
        } catch( IOException e ) {
            // A read failure reports "0" instead of throwing.
            return "0";
        }
        // 返回Byte
        return String.valueOf( totalMemory );
    }

    public static boolean is64BitImpl() {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            return android.os.Process.is64Bit();
        } else {
            return isART64();
        }
    }

    private static boolean isART64() {
        try {
            final ClassLoader classLoader = s_activity.getClassLoader();
            // findLibrary is looked up by reflection on ClassLoader. A resolved path containing
            // lib64 means true, and a null path means false.
            final Method findLibraryMethod = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
            String runtimePath = (String)findLibraryMethod.invoke(classLoader, "art");

            if (runtimePath != null) {
                return runtimePath.contains("lib64");
            }
        } catch (Exception ex) {
            // Any reflection failure falls back to checking the first supported ABI.
            return is64bitCPU();
        }

        return false;
    }

    private static boolean is64bitCPU() {
        String instructionSet = null;
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis.length > 0) {
            instructionSet = abis[0];
        }

        // Only an arm64 first ABI counts; for example, x86_64 as the first ABI returns false.
        return instructionSet != null && instructionSet.contains("arm64");
    }
}
