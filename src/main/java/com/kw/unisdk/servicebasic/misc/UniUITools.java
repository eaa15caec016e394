/*
 * Shows short toasts on UniConfig's main activity, with optional String.format arguments and a
 * debug switch that gates debugToast.
 */
package com.kw.unisdk.servicebasic.misc;

import android.app.Activity;
import android.widget.Toast;

import com.kw.unisdk.servicebasic.config.UniConfig;

/**
 * 提供UI的服务
 */
public class UniUITools {

    /**
     * 调试Toast 能否弹出
     */
    static public boolean debug = true;

    static public void showToast(final String msg) {

        Activity mainActivity = UniConfig.getMainActivity();
        // With no main activity yet, the toast is dropped silently.
        if(mainActivity==null)return;
        Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * 显示Toast
     */
    static public void showToast(String msg, Object... args) {
        // Formats only when arguments are given, so a plain message containing '%' is shown as is.
        showToast(args == null || args.length == 0 ? msg : String.format(msg, args));
    }


    /**
     * 调试Toast
     */
    static public void debugToast(String errCode) {
        if(!debug)return;
        showToast(errCode);
    }

    /**
     * 调试Toast
     */
    static public void debugToast(String msg, Object... args) {
       if (!debug) {
           return;
       }
       showToast(msg, args);
    }

}
