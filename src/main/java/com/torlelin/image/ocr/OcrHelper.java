package com.torlelin.image.ocr;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

/**
 * Helpers for calling the native OCR library.
 */
public final class OcrHelper {

    private OcrHelper() {
    }

    /**
     * Runs code under the C library's basic "C" locale, which Tesseract needs to read its data.
     */
    public static final class NativeLocaleUtils {

        /** LC_ALL of glibc; macOS and Windows number it 0. */
        static final int LC_ALL = Platform.isLinux() ? 6 : 0;

        private NativeLocaleUtils() {
        }

        /**
         * Sets the locale to "C", runs the code and restores the previous locale, also when the code
         * throws.
         */
        public static void runWithBasicLocale(Runnable code) {
            String previous = CLibrary.INSTANCE.setlocale(LC_ALL, null);
            CLibrary.INSTANCE.setlocale(LC_ALL, "C");
            try {
                code.run();
            } finally {
                CLibrary.INSTANCE.setlocale(LC_ALL, previous);
            }
        }
    }

    interface CLibrary extends Library {
        CLibrary INSTANCE = Native.load(Platform.C_LIBRARY_NAME, CLibrary.class);

        String setlocale(int category, String locale);
    }
}
