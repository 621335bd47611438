package com.raldador.tools;

import com.a5game.lib.A5Lib;
import com.raldador.race.pay.RaldadorPay;

public class Debug {
    public static final boolean BUTTON_DEBUG = false;
    /* 显示 FPS */
    public static final boolean FPS_SHOW = false;
    /* 调试当前版本 */
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_FOR_VIEW = false;
    /* Free Mode */
    public static final boolean FREE = false;

    public static boolean LOW_DEVICES = false;
    
    /**
     * 检查对象是否为空.
     * 
     * @param obj 要检查的对象
     */
    public static void checkObject(Object obj) {
        if (obj == null) {
            Exception e = new Exception();
            loge("RACE_DEBUG", "指定对象为空");
            e.printStackTrace();
        }
    }

    /**
     * 纪录时间点，用来打印
     * 
     * @param startTime
     *            就是纪录时间点
     */
    public static void logTime(int startTime) {
    }
    
    /**
     * 
     * log 到服务器
     * 
     */
    public static void logToServer(String msg) {
        if (RaldadorPay.PAY_TYPE == 32)
            A5Lib.A5Community.reportEmigrated(msg, 0, true);
    }

    /**
     * 普通LOG 只在DEBUG模式下打印
     * 
     * @param tag
     * @param msg
     */
    public static void logd(String tag, String msg) {
    }

    /**
     * 错误LOG 只在DEBUG模式下打印
     * @param tag
     * @param msg
     */
    public static void loge(String tag, String msg) {
    }
}
