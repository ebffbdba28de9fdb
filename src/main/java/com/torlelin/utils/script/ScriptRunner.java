/*
 * Contract for running a JavaScript string under a timeout and exposing a context map.
 */
package com.torlelin.utils.script;

import java.util.Map;

public interface ScriptRunner {
    String runJavaScript(String script, long timeout);

    Map<String, String> getScriptContext();

}
