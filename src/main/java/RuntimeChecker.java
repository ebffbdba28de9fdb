import com.sun.jna.NativeLibrary;

import net.sourceforge.tess4j.util.LoadLibs;

/**
 * Checks, before Tesseract is used, that this process can load the native Tesseract library.
 */
final class RuntimeChecker
{
    private RuntimeChecker()
    {
    }

    /**
     * Throws IllegalStateException, naming what to install, when the library cannot be loaded.
     */
    static void check()
    {
        String libraryName = LoadLibs.getTesseractLibName();
        try
        {
            NativeLibrary.getInstance(libraryName);
        }
        catch (UnsatisfiedLinkError e)
        {
            throw new IllegalStateException("The native Tesseract library (" + libraryName
                    + ") cannot be loaded. Install Tesseract OCR 5, on Debian or Ubuntu: "
                    + "apt-get install tesseract-ocr tesseract-ocr-chi-sim", e);
        }
    }
}
