/*
 * Runs an OCR entry point end to end and checks its output. The test copies a bundled sample image
 * and the chi_sim trained data to the fixed paths the program reads, then calls Test.main with
 * standard output redirected into a buffer. It reduces each printed result line to its recognised
 * text, joins the pieces and compares them with the expected characters.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;

class OcrProgramTest
{
    /** Needs Debian's tesseract-ocr and tesseract-ocr-chi-sim; writes the paths that Test reads. */
    @org.junit.jupiter.api.Test
    void mainPrintsEachCharacterOfTheImage() throws Exception
    {
        Path image = Paths.get("/Users/jdoe/seetest/TEXT/chi1.png");
        Files.createDirectories(image.getParent());
        try (InputStream in = getClass().getResourceAsStream("/chi1.png"))
        {
            // REPLACE_EXISTING lets the test run again when a copy from an earlier run is still in
            // place.
            Files.copy(in, image, StandardCopyOption.REPLACE_EXISTING);
        }
        Path data = Paths.get("bin/ocr/chi_sim.traineddata");
        Files.createDirectories(data.getParent());
        Files.copy(Paths.get("/usr/share/tesseract-ocr/5/tessdata/chi_sim.traineddata"), data,
                StandardCopyOption.REPLACE_EXISTING);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Autoflush and UTF-8 make the buffer hold every multibyte character in a form that the
        // UTF-8 decode below reads back unchanged.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try
        {
            Test.main(new String[0]);
        }
        finally
        {
            // Restoring stdout in finally means a main that throws still leaves later tests
            // printing to the real console.
            System.setOut(stdout);
        }

        // A line shaped like "{ Text: X, Confidence: 0.9, Bounding box: 1 2 3 4 }" becomes X. A
        // line that does not match passes through whole, and its text then lands in the joined
        // string and fails the comparison.
        String characters = out.toString(StandardCharsets.UTF_8).lines()
                .map(line -> line.replaceFirst("^\\{ Text: (\\S+), Confidence: [\\d.]+, Bounding box: \\d+ \\d+ \\d+ \\d+ }$", "$1"))
                .collect(Collectors.joining());
        assertEquals("中国人民", characters);
    }
}
