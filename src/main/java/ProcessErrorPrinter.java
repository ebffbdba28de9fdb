/*
 * Drains a process's error stream on a thread of its own, printing each line with a "run-app
 * error: " prefix until the stream ends.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class ProcessErrorPrinter extends Thread
{
    final InputStream stream;
    BufferedReader br;

    ProcessErrorPrinter(InputStream inputStream)
    {
        stream = inputStream;
    }

    @Override
    public void run()
    {
        // The reader is created here, so readLineSafe works only after run has started on this
        // thread.
        br = new BufferedReader(new InputStreamReader(stream));
        String line = readLineSafe();
        while (line != null)
        {
            System.out.println("run-app error: " + line);
            line = readLineSafe();
        }
    }

    /**
     * Returns null for an IOException as well as at end of stream, so a read error ends the loop
     * in run without any message.
     */
    private String readLineSafe()
    {
        String result = null;
        try
        {
            result = br.readLine();
        }
        catch (IOException e)
        {
            //ignored
        }
        return result;
    }
}
