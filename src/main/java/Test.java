/*
 * Collects standalone experiments as methods, of which main runs only the Tesseract OCR routine
 * that prints what it recognises in one image. The others drive the socket command client in a
 * timed loop and start child processes whose output is echoed and which ProcessDestroyHook
 * destroys on JVM shutdown. Further methods call Jython, split and rewrite text and files, and
 * upload a file. A final group builds permutations, either printing all of them recursively or
 * choosing one uniformly at random by its rank among m! orderings. The methods share no state.
 */
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.torlelin.cloudagent.api.UploadFileLogic;
import com.torlelin.cloudserver.api.CloudServerClientFactory;
import com.torlelin.cloudserver.api.CloudServerFacade;
import com.torlelin.image.ocr.OcrHelper.NativeLocaleUtils;
import com.torlelin.imagestudio.model.ImageStudioSession;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import net.sourceforge.tess4j.TessAPI1;
import net.sourceforge.tess4j.Tesseract1;
import net.sourceforge.tess4j.Word;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyString;
import org.python.core.PySystemState;
import org.python.core.imp;
import org.python.util.PythonInterpreter;

public class Test
{


    public static void main(String[] args)
    {
        runOcrOnImage();
    }

    /**
     * Tesseract is configured with a debug variable, the language and the data directory before
     * getWords runs; the directory is resolved against the working directory as ./bin/ocr and
     * passed with a trailing separator.
     */
    @SneakyThrows
    private static void runOcrOnImage() {
        String language ="chi_sim";
        String imageFilename = "/Users/jdoe/seetest/TEXT/chi1.png";

        RuntimeChecker.check();
        Tesseract1 tesseract = new Tesseract1();

        tesseract.setTessVariable("tessdata_manager_debug_level","1");
        tesseract.setLanguage(language);
        String canonicalPath = new File("./bin/ocr/").getCanonicalPath();
        tesseract.setDatapath(canonicalPath + File.separator);

        // RIL_SYMBOL makes getWords return one entry per recognised character rather than per
        // word, and each entry is printed on its own line.
        int pageIteratorLevel = TessAPI1.TessPageIteratorLevel.RIL_SYMBOL;
        final BufferedImage image = ImageIO.read(new File(imageFilename));
        NativeLocaleUtils.runWithBasicLocale(() -> {
            List<Word> words = tesseract.getWords(image, pageIteratorLevel);
            for (Word word : words) {
                System.out.println(word);
            }

        });

    }

    /**
     * Creates a native TessBaseAPI handle and initialises it with the same ./bin/ocr directory and
     * language as the OCR routine; if the canonical path cannot be resolved, the stack trace is
     * printed and Init3 receives null as the data path.
     */
    private static void initTessApi() {
        RuntimeChecker.check();
        NativeLocaleUtils.runWithBasicLocale(() -> {
            TessAPI1.TessBaseAPI api = TessAPI1.TessBaseAPICreate();
            File folder = new File("./bin/ocr/");
            String canonicalPath = null;
            try {
                canonicalPath = folder.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            TessAPI1.TessBaseAPIInit3(api, canonicalPath, "chi_sim");
        });



    }

    private static void printCloudServerVersion() {
        ImageStudioSession.initialize("seetest");
        CloudServerFacade client = CloudServerClientFactory.create("cloud.example",8080,30000,30000,true);
        CloudServerClientFactory.setCredentials("admin","<password>","",false);
        String version = client.getVersion();
        System.out.println(version);
    }

    /**
     * Sends home once, then runs 299 rounds (i from 1 to 299) of orientation, dump and tap with a
     * one-second pause; the first IOException from any command ends the loop, and the finally
     * block closes the connection either way.
     */
    private static void runDumpLoop() throws IOException, InterruptedException {
        SocketCommandClient commandClient = new SocketCommandClient(6670,"192.168.0.102" );
        String dumpCommand = "{\"command\":\"dump\"}";
        String orientationCommand = "{\"command\":\"orientation\"}";
        String tapCommand = "{\"command\":\"tap\",\"point1\":{\"x\":100,\"y\":100}}";
        try {
            sendAndPrint(commandClient, "{\"command\":\"home\"}");
            for(int i = 1; i < 300; ++i) {
                sendAndPrint(commandClient, orientationCommand);
                System.out.println("iteration "+i);
                sendAndPrint(commandClient, dumpCommand);
                sendAndPrint(commandClient, tapCommand);
                Thread.sleep(1000);
            }
        } finally {
            commandClient.close();
        }

    }

    /**
     * Each reply is awaited for up to 10000 ms.
     */
    private static void sendAndPrint(SocketCommandClient commandClient, String command) throws IOException {
        String s = commandClient.sendCommand(command,10000);
        // The %1000 term adds the millisecond part, which Date.toString leaves out; a clock value
        // ending in ...1234567 ms prints 567.
        System.out.println(new Date()+":"+System.currentTimeMillis()%1000+" "+s);
    }

    private static void uuidFromBase64() {
        // nameUUIDFromBytes hashes the decoded bytes into a name-based version 3 UUID, so the same
        // input always gives the same UUID; it does not read the 16 bytes directly as a UUID.
        UUID nameUUIDFromBytes = UUID.nameUUIDFromBytes(new Base64().decode("yyG8whkiSRi4iFM7+tgUFw=="));
        System.out.println(nameUUIDFromBytes.toString());
    }

    private static void parsePlist() {
        NSObject parse = null;
        try {
            // A parse failure is only printed, so the following println prints null.
            parse = PropertyListParser.parse(new File("C:\\temp\\xml.txt"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(parse);
        System.out.println("started");
    }

    private static void splitArchString() {
        final String archs = "armv7 (cputype (16777228) cpusubtype (0)) armv7s";
        // The greedy .* makes everything from the first '(' to the last ')' a single delimiter, so
        // the parenthesised cputype details, nested parentheses included, never appear among the
        // tokens.
        final String[] split = archs.split("(\\s|\\s?\\(.*\\))\\s?");
        System.out.println(Arrays.toString(split));
    }

    private static void testJython() {
        String moduleName = "__run__";
        String dir = "c:\\temp\\stam\\client\\Payload\\Sample.app\\Sample";

        // The argument array puts the module name first and the path second; the two sys.path
        // entries are added before imp.load so that the import can search them.
        PySystemState.initialize(PySystemState.getBaseProperties(), null, new String[]{moduleName,dir});
        PySystemState pySystemState = Py.getSystemState();
        pySystemState.path.append(new PyString("/Lib/site-packages"));
        pySystemState.path.append(new PyString("Lib/altgraph"));

        imp.load(moduleName);
        System.out.println("we are here");
    }

    private static void patchLoadCommands() {
        PythonInterpreter pi = new PythonInterpreter();
        String path = "c:\\temp\\stam\\client\\Payload\\Sample.app\\Sample";
        try {
            // The module is imported first and the path bound as a Python variable, so the next
            // exec can call change_file with it.
            pi.exec("import add_lc_load_dylib_command");
            pi.set("path", path);
            pi.exec("add_lc_load_dylib_command.change_file(path)");
        } catch (PyException e) {
            // A Python exception is rethrown as a RuntimeException whose message is the string
            // form of the exception's value, not its traceback.
            String message = String.valueOf(e.value);
            throw new RuntimeException(message);
        }
        System.out.println("we are here");
        try {
            // Pauses for 60 seconds; an interrupt only prints its stack trace and cuts the wait
            // short.
            Thread.sleep(60000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        System.out.println("done");
    }

    /**
     * Starts the executable in its own directory and registers a ProcessDestroyHook so the child
     * is destroyed if the JVM shuts down first, then echoes the child's standard output line by
     * line.
     */
    private static void runScrsrv() throws IOException {
        final File scrsrvExe = new File("C:\\workspace\\vendor\\ios_utility\\run-app\\Release\\scrsrv.exe");
        File workingDir = scrsrvExe.getParentFile();
        final Process scrsrvProcess =
                new ProcessBuilder(scrsrvExe.getAbsolutePath(),"p","e6810d37510db542c2e4b7fe98e4ad7e54d0a83b")
                        .directory(workingDir.getAbsoluteFile()).start();
        Runtime.getRuntime().addShutdownHook(new ProcessDestroyHook(scrsrvProcess));
        // Reads the child's standard output as UTF-8 until the child closes it.
        BufferedReader output=
                new BufferedReader(new InputStreamReader(scrsrvProcess.getInputStream(), "UTF-8"));
        String s;

        while((s=output.readLine())!=null) {
            System.out.println(s);
        }

        // Reaching the end of output does not wait for the child to exit, so the child is also
        // destroyed explicitly here.
        scrsrvProcess.destroy();
    }

    /**
     * Reads one byte at a time and casts it to char, so only single-byte text comes through
     * intact. '\n' ends the line and is dropped; '\r' is kept. At end of stream it returns the
     * partial line, or null if there is none. An IOException is printed and ends the line the same
     * way.
     */
    private static String readLine(InputStream stream) {
        boolean wait = true;
        StringBuilder sb = new StringBuilder();
        while(wait) {
            try {
                int i = stream.read();
                if(i==-1){
                    return sb.length() > 0 ? sb.toString() : null;
                }
                char c = (char) i;
                if(c=='\n') {
                    // Leaving the loop this way returns the text gathered so far even when it is
                    // empty, so a bare newline gives "" while end of stream with nothing read
                    // gives null.
                    wait=false;
                    continue;
                }
                sb.append(c);
            } catch (IOException e) {
                e.printStackTrace();
                return sb.length() > 0 ? sb.toString() : null;
            }
        }
        return sb.toString();
    }

    /**
     * Starts the executable with "o" and the fixed id in the given directory and registers a
     * destroy hook; it hands the error stream to a ProcessErrorPrinter thread so that stream keeps
     * being drained while the caller reads standard output.
     */
    private static InputStream startProcess(String exe, File workingDir) {
        InputStream inputStream=null;
        Process process;
        String udid = "e6810d37510db542c2e4b7fe98e4ad7e54d0a83b";
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(exe,"o",udid).directory(workingDir);
            process = processBuilder.start();
            Runtime.getRuntime().addShutdownHook(new ProcessDestroyHook(process));
            inputStream = process.getInputStream();
            final InputStream errorStream = process.getErrorStream();
            final ProcessErrorPrinter processErrorPrinter = new ProcessErrorPrinter(errorStream);
            processErrorPrinter.start();
        } catch (IOException e) {
            // A failed start is only printed here.
            System.out.println("Could not run process");
        }

        // The result is null when the start failed, so a caller must check for null before
        // reading.
        return inputStream;
    }

    /**
     * Decodes the bytes with ImageIO and re-encodes the image as PNG into the file; the printed
     * read time covers decoding plus opening the file, and image write covers only the PNG
     * encoding.
     */
    private static void saveImage(File file, byte[] buffer) throws IOException {
        long start = System.currentTimeMillis();

        ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
        BufferedImage bufferedImage = ImageIO.read(bais);
        long read;
        long write;
        try(FileOutputStream fos = new FileOutputStream(file)) {

                read = System.currentTimeMillis();
                ImageIO.write(bufferedImage, "png", fos);
                write = System.currentTimeMillis();
                fos.flush();
        }

        System.out.println("wrote " + file +  ", read: " + (read-start) + ", image write: " + (write-read) + ", total: " + (write-start));
    }

    private static  long readLong(DataInputStream dis) throws IOException {
        final byte[] bytes = new byte[8];
        // readFully throws EOFException if the stream ends before 8 bytes arrive, so a partial
        // value is never returned.
        dis.readFully(bytes);
        final ByteBuffer buffer = ByteBuffer.wrap(bytes);

        // If number in big endian format use BIG_ENDIAN instead
        buffer.order(ByteOrder.nativeOrder());

        // Bytes are taken in the host's native order, unlike DataInputStream.readLong, which is
        // always big-endian; on a little-endian host, 01 followed by seven 00 bytes gives 1.
        return buffer.getLong();
    }

    /**
     * Cuts every marked inline script block out of the page; a block that names its source in a
     * js-from comment is written, with its markers removed, to a file under the sample directory,
     * and the stripped page is written to a second file.
     */
    @SneakyThrows
    private static void extractHtmlScripts() {
        String html = "C:\\temp\\shared\\sample\\sample.html";
        String html_js = "C:\\temp\\shared\\sample\\sample2.html";
        File sampleDir = new File("C:\\temp\\shared\\sample");

        String prefix = "file:///var/mobile/Applications/CA9674C9-4155-4D2C-BFC1-A34DB6C2089A/Library/Application%20Support/RegionLocalResource/566/webresc/1.5.2/symlink/dynwr1375874530622";
        String result = FileUtils.readFileToString(new File(html));
        StringBuilder sb = new StringBuilder(result);
        String EXPERI_JS = "<script type=\"text/javascript\">/*EXPERI_JS*/";
        String EXPERI_JS_END = "/*EXPERI_JS_END*/</script>";
        int startIndex = sb.indexOf(EXPERI_JS);
        String js_from_ = "/*js from ";
        // Each pass deletes the block it found and searches again from the start, so the loop ends
        // when no start marker remains or a start marker has no end marker after it.
        while(startIndex>0) {
            int endIndex = sb.indexOf(EXPERI_JS_END,startIndex);
            if(endIndex<0) {
                break;
            }
            // Moving endIndex past the end marker makes the substring and the delete cover the
            // whole block, both markers included.
            endIndex=endIndex+ EXPERI_JS_END.length();
            String js = sb.substring(startIndex, endIndex);
            sb.delete(startIndex, endIndex);
            // A block without a js-from comment is still removed from the page but is written to
            // no file.
            int start1 = js.indexOf(js_from_);
            if(start1>0) {
                int end1 = js.indexOf("*/", start1+1);
                String filePathInfo = js.substring(start1+js_from_.length(),end1);
                System.out.println("processing "+filePathInfo);
                // A source of the prefix followed by /js/app.js?v=3 becomes /js/app.js and is
                // written to the sample directory path plus /js/app.js.
                filePathInfo = filePathInfo.replace(prefix,"");
                int index = filePathInfo.indexOf("?");
                if(index>0) {
                    filePathInfo = filePathInfo.substring(0,index);
                }
                File f = new File(sampleDir.getAbsolutePath()+filePathInfo);
                js = js.replace(EXPERI_JS,"").replace(EXPERI_JS_END,"");
                // Creates any missing directories on the target path before writing.
                f.getParentFile().mkdirs();
                System.out.println("writing " + f);
                FileUtils.writeStringToFile(f,js);
            }
            startIndex = sb.indexOf(EXPERI_JS);
        }
        FileUtils.writeStringToFile(new File(html_js),sb.toString());
    }

    /**
     * Uploads with the given host, port and 60000 ms timeout; an IOException is printed, and "ok"
     * is printed whether or not the upload threw one.
     */
    private static void upload() {
        File source = new File("C:\\Users\\jdoe\\Downloads\\eribank.apk");
        UploadFileLogic logic = new UploadFileLogic(source, "localhost", 44400, 60000L, false);
        try {
            String uploadResult = logic.upload();
            System.out.println("uploaded to "+uploadResult);
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("ok");
    }

    // The result is in the range [0:n-1] with a uniform distribution
    long nextLongBelow(Random rnd, long n)  {
        // Draws until the value falls in a complete block of n consecutive values; q has its sign
        // bit cleared, so it lies in [0, Long.MAX_VALUE]. n must be positive, because % by zero
        // throws ArithmeticException.
        for(;;) {
            // remove the sign bit so that we always get a non-negative result
            final long q = rnd.nextLong() << 1 >>> 1;
            final long r = q % n;
            // q - r is the start of q's block; if the block's last value passes Long.MAX_VALUE,
            // the sum wraps negative and q is redrawn, keeping every remainder equally likely.
            // With n = 10, q from 9223372036854775800 up to the maximum is redrawn.
            if (q - r + (n-1) >= 0) {
                return r;
            }
        }
    }

    /**
     * Fills the array with 1..m and prints all m! orderings; m = 0 prints [] once, because permute
     * at once reaches k == length.
     */
    public static void printPermutations(int m) {
        int[] array = new int[m];
        for (int i = 0; i < array.length; i++)
        {
            array[i] = i + 1;
        }
        permute(array,0);
    }

    /**
     * Positions before k stay fixed; each i from k on is swapped into position k, the rest is
     * permuted recursively, and the swap is undone so the next i starts from the same array. For
     * [1, 2, 3] the order is [1,2,3], [1,3,2], [2,1,3], [2,3,1], [3,2,1], [3,1,2].
     */
    private static void permute(int[] arr, int k){
        if(k == arr.length){
            System.out.println(Arrays.toString(arr));
        } else {
            for(int i = k; i < arr.length; i++){
                int temp = arr[i];
                arr[i] = arr[k];
                arr[k] = temp;

                permute(arr, k+1);

                temp = arr[i];
                arr[i] = arr[k];
                arr[k] = temp;
            }
        }
    }

    /**
     * Picks a rank uniformly below m! and unranks it over 1..m, so each of the m! permutations is
     * equally likely; m must be at least 1 for product[m - 1] to exist and at most 20, because 21!
     * overflows long.
     */
    public int[] randomPermutation(int m) {
        final Random rnd = new Random();
        final long[] product = factorials(m);

        final long r = product[m - 1];
        System.out.println("total permutations num: "+r);
        final long rand = nextLongBelow(rnd, r);
        System.out.println("chosen permutation num: "+rand);

        // Convert the random number to factorial number
        int[] factVal = identityArray(m);
        unrank(rand, m, factVal, product, 0);

        System.out.println("result: "+ Arrays.toString(factVal));
        return factVal;
    }

    /**
     * Level i fills position m-i-1: f is (m-i-1)!, fv = rand / f picks which of the first m-i
     * elements moves there, and the remainder ranks the rest. With m=3 and rand=4, f=2 and fv=2
     * swap position 2 with itself, then f=1 and fv=0 swap seq[0] and seq[1], giving [2, 1, 3].
     */
    private void unrank(long rand, int m, int[] seq, long[] product, int i) {
        // Recursion stops at i = m-1, because one remaining position leaves nothing to choose.
        if (i == m - 1) return;
        final long f = product[m - (i + 2)];

        final int fv = (int) (rand / f);
        final long res = rand - fv * f;

        //Swap elements
        final int v = seq[fv];
        seq[fv] = seq[m - i - 1];
        seq[m - i - 1] = v;

        unrank(res, m, seq, product, i + 1);
    }

    /**
     * Returns [1, 2, ..., length], the starting order that unrank permutes.
     */
    private int[] identityArray(int length) {
        final int[] array = new int[length];
        for (int i = 1; i <= length; i++)
        {
            array[i-1] = i;
        }
        return array;
    }

    /**
     * product[m-1] = m!
     */
    private long[] factorials(int m) {
        long k=1;
        int i=0;
        final long[] product = new long[m];
        while(i < product.length){
            // Each entry is the previous one times i+1, so m = 4 gives [1, 2, 6, 24]; from the
            // 21st entry on, the product overflows long.
            k=k*(i+1);
            product[i]=k;
            i++;
        }
        return product;
    }
}
