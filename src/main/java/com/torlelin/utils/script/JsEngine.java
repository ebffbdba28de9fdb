package com.torlelin.utils.script;

import java.util.Collections;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

/**
 * Enum singleton. The constructor enters a Rhino context on the thread that first loads the enum.
 */
public enum JsEngine implements ScriptRunner {
    INSTANCE;
    private Context context;

    private JsEngine() {
        this.context = Context.enter();
    }

    public boolean validateScript(final String script) {
        return getSyntexException(script) == null;
    }

    public Exception getSyntexException(final String script) {
        try {
            context = Context.enter();
            context.compileString(script, "line", 0, null);
            return null;
        } catch (final Exception e) {
            return e;
        }
    }

    @Override
    public String runJavaScript(final String script, long dueTime) {
        try {
            // Context.enter is per thread, so each call enters again; the finally exit balances
            // this enter.
            context = Context.enter();
            final ScriptableObject scope = context.initStandardObjects();
            // The script result must be a Java String or null, or the cast throws
            // ClassCastException.
            final String res = (String) context.evaluateString(scope, script, "line", 1, null);
            return res;
        } finally {
            Context.exit();
        }
    }

    @Override
    public Map<String, String> getScriptContext() {
        // Always an empty, immutable map.
        return Collections.emptyMap();
    }
}
