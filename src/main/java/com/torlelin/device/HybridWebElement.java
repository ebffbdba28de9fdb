package com.torlelin.device;

/**
 * Prepares scripts for a web view or Chrome. Each method gives a script that still compiles, and
 * the wrapped script's run returns the script's result as JSON text.
 */
public final class HybridWebElement {

    private HybridWebElement() {
    }

    /**
     * Declares the time the script was sent, as _sentAt, before the script.
     */
    public static String addTimeStamp(String script) {
        return "var _sentAt = " + System.currentTimeMillis() + ";\n" + script;
    }

    /**
     * Runs the script as a function body (so it may return its result) and gives that result as
     * JSON text, null when it returns nothing. Lines are trimmed and blank lines dropped. Web views
     * below 4.4 run scripts only as javascript: URLs, so outside Chrome these get that prefix (a
     * label to the script itself).
     */
    public static String initAndCompressWithJsonResult(String script, boolean chromeInFront, double osVersion) {
        String body = script.replaceAll("(?m)^[ \\t]+|[ \\t]+$", "").replaceAll("\\n{2,}", "\n");
        String wrapped = "(function(){var _r=(function(){\n" + body + "\n})();"
                + "return JSON.stringify(_r===undefined?null:_r);})()";
        return !chromeInFront && osVersion < 4.4 ? "javascript:" + wrapped : wrapped;
    }
}
