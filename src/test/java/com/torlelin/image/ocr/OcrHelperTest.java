/*
 * Checks that runWithBasicLocale runs its task under the C locale and restores the previous native
 * locale even when the task throws.
 */
package com.torlelin.image.ocr;

import static com.torlelin.image.ocr.OcrHelper.NativeLocaleUtils.LC_ALL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torlelin.image.ocr.OcrHelper.NativeLocaleUtils;
import org.junit.jupiter.api.Test;

class OcrHelperTest {

    private final OcrHelper.CLibrary c = OcrHelper.CLibrary.INSTANCE;

    @Test
    void runsUnderTheCLocaleAndRestoresThePreviousOneAfterAnException() {
        // Passing null to setlocale only queries the current locale; the original goes back in the
        // finally so other tests keep it.
        String original = c.setlocale(LC_ALL, null);
        c.setlocale(LC_ALL, "C.UTF-8");
        try {
            String[] inside = new String[1];
            assertThrows(IllegalStateException.class, () -> NativeLocaleUtils.runWithBasicLocale(() -> {
                inside[0] = c.setlocale(LC_ALL, null);
                throw new IllegalStateException("fails inside");
            }));
            assertEquals("C", inside[0]);
            assertEquals("C.UTF-8", c.setlocale(LC_ALL, null));
        } finally {
            c.setlocale(LC_ALL, original);
        }
    }
}
