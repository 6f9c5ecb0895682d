/*
 * Wraps android.util.Log so that every String-level call is gated by Costanti.isDebugMode and
 * skips null messages. Each such call also passes a prefixed line such as "Debug:TAG:msg" to
 * write. json additionally needs Costanti.showJsonLogs and appends " json" to the tag before
 * delegating to d, so both flags must be on. write has an empty body, so output reaches Logcat
 * only.
 */
package com.evmeria.calcioseriea.util;

import android.os.Environment;
import android.util.Log;

import com.evmeria.calcioseriea.data.Costanti;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class LogGT {
    /**
     * The path is computed once, when the class is first loaded.
     */
    static String fName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/logSB.txt";
    static FileWriter fstream = null;
    static BufferedWriter out = null;
    static int iter = 0;

    public static void d(String TAG, String msg) {
        if (Costanti.isDebugMode) {
            if (msg != null) {
                Log.d(TAG, msg);
                write("Debug:" + TAG + ":" + msg);
            }
        }
    }

    public static void e(String TAG, String msg) {
        if (Costanti.isDebugMode) {
            if (msg != null) {
                Log.e(TAG, msg);
                write("Error:" + TAG + ":" + msg);
            }
        }
    }

    public static void json(String TAG, String msg) {
        if (Costanti.showJsonLogs && msg != null) {
            d(TAG + " json", msg);
        }
    }

    public static void i(String TAG, String msg) {
        if (Costanti.isDebugMode) {
            if (msg != null) {
                Log.i(TAG, msg);
                write("Info:" + TAG + ":" + msg);
            }
        }
    }

    public static void v(String TAG, String msg) {
        if (Costanti.isDebugMode) {
            if (msg != null) {
                Log.v(TAG, msg);
                write("Verbose:" + TAG + ":" + msg);
            }
        }
    }

    public static void w(String TAG, String msg) {
        if (Costanti.isDebugMode) {
            if (msg != null) {
                Log.w(TAG, msg);
                write("Warning:" + TAG + ":" + msg);
            }
        }
    }

    private static void write(String text) {
    }

    /**
     * Unlike the String overloads, this one ignores isDebugMode, skips write and logs each stack
     * frame as a separate error entry.
     */
    public static void e(String TAG, StackTraceElement[] stackTraceElements) {
        for (int i = 0; i < stackTraceElements.length; i++) {
            Log.e(TAG, stackTraceElements[i].toString());
        }
    }
}
