/*
 * Logs each message at error level under one fixed tag.
 */
package com.zalriren.imgage2pdf.utils;

import android.util.Log;

public class SnapLog {

    public static void print(String msg){
        Log.e("applog.example",""+msg);
    }
}
