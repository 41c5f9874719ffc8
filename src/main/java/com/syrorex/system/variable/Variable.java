package com.syrorex.system.variable;

/**
 * Values Splash sets for the logic module that WebActivity starts.
 */
public class Variable {
    /**
     * Static and never saved: the values last only as long as the process.
     */
    public static String APP_ID = "";
    public static String TMP_PW = "";
}
