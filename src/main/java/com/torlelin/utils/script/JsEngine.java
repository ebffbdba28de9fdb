/*
 * Rhino-based ScriptRunner singleton. The constructor installs a global ContextFactory whose
 * instruction observer throws InternalException once a thread-local due time has passed.
 * runJavaScript sets that due time and turns on instruction counting for positive timeouts.
 * getSyntexException only compiles a script and reports its error.
 */
package com.torlelin.utils.script;

import com.torlelin.image.agent.InternalException;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ScriptableObject;

public enum JsEngine implements ScriptRunner {
    INSTANCE;
    private static final String DUE_TIME = "dueTime";
    private Context context;

    private JsEngine() {
        // A script given a timeout is stopped by the first instruction count seen past its due time.
        ContextFactory.initGlobal(new ContextFactory() {
            @Override
            protected void observeInstructionCount(Context cx, int instructionCount) {
                Long dueTime = (Long) cx.getThreadLocal(DUE_TIME);
                if (dueTime != null && System.currentTimeMillis() > dueTime) {
                    throw new InternalException(new TimeoutException(), "Script timed out", InternalException.OPERATION_FAILURE);
                }
            }
        });
        this.context = Context.enter();
    }

    public boolean validateScript(final String script) {
        return getSyntexException(script) == null;
    }

    public Exception getSyntexException(final String script) {
        try {
            // Compiles without executing. Any exception is returned instead of thrown, so null
            // means the script compiled.
            final Context context = Context.enter();
            context.compileString(script, "line", 0, null);
            return null;
        } catch (final Exception e) {
            return e;
        } finally {
            Context.exit();
        }
    }

    @Override
    public String runJavaScript(final String script, long timeout) {
        try {
            // Context.enter is per thread, so each call enters again; the finally exit balances
            // this enter. A timeout of 0 or less sets no limit.
            final Context context = Context.enter();
            if (timeout > 0) {
                // Instructions are counted only when interpreted.
                context.setOptimizationLevel(-1);
                // The observer fires about every 10000 instructions, so a script can run somewhat
                // past its due time before it is stopped.
                context.setInstructionObserverThreshold(10000);
            }
            // Example: a timeout of 500 at time 1000 stores 1500, and the first check after 1500
            // throws. Storing null disables the check.
            context.putThreadLocal(DUE_TIME, timeout > 0 ? System.currentTimeMillis() + timeout : null);
            final ScriptableObject scope = context.initStandardObjects();
            return (String) context.evaluateString(scope, script, "line", 1, null);
        } finally {
            Context.exit();
        }
    }

    @Override
    public Map<String, String> getScriptContext() {
        return Collections.emptyMap();
    }
}
