/*
 * Runs scripts through the shared JsEngine.INSTANCE: syntax validation, the last expression's
 * value returned as a String, a ClassCastException for a numeric result, and an InternalException
 * when a script outruns its timeout.
 */
package com.torlelin.utils.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torlelin.image.agent.InternalException;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class JsEngineTest {

    @Test
    void validatesAndRunsScripts() {
        assertTrue(JsEngine.INSTANCE.validateScript("var a = [1, 2]; a.join('-');"));
        // The result is the value of the script's last expression, here the array joined with '-'.
        assertEquals("1-2", JsEngine.INSTANCE.runJavaScript("var a = [1, 2]; a.join('-');", 0));
    }

    @Test
    void syntaxErrorIsReported() {
        assertFalse(JsEngine.INSTANCE.validateScript("var = ;"));
    }

    @Test
    void nonStringResultFails() {
        // "1 + 1" yields a number, which cannot be returned as a String.
        assertThrows(ClassCastException.class, () -> JsEngine.INSTANCE.runJavaScript("1 + 1", 0));
    }

    @Test
    void scriptPastItsTimeoutIsStopped() {
        // The 20 s preemptive bound stops the test if the 200 ms timeout never fires, so the
        // endless loop cannot hang the suite.
        assertTimeoutPreemptively(Duration.ofSeconds(20),
                () -> assertThrows(InternalException.class, () -> JsEngine.INSTANCE.runJavaScript("while (true) {}", 200)));
    }
}
