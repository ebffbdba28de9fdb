/*
 * Runs on an executor thread and blocks for one line from the SocketCommandClient reader. It
 * stores the line in the caller's StringHolder. It then clears the shared running flag and resumes
 * the Waiter, so the sending thread stops waiting early instead of sitting out its full timeout.
 */
package com.torlelin.device.android;

import com.torlelin.metrics.timing.StopWatch;
import com.torlelin.utils.StringHolder;
import com.torlelin.utils.Waiter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Level;

class LineReaderTask implements Runnable {
    final StringHolder response;
    final AtomicBoolean running;
    final Waiter wait;
    final SocketCommandClient client;
    
    LineReaderTask(SocketCommandClient client, StringHolder response, 
            AtomicBoolean running, Waiter wait){
        this.client = client;
        this.response = response;
        this.running = running;
        this.wait = wait;
    }
    
    @Override
    public void run() {
        StopWatch watch = new StopWatch(SocketCommandClient._log, Level.DEBUG);
        watch.start();
        try {
            // On IOException the holder is left unset, and the caller sees whatever it held
            // before.
            response.set(client.reader.readLine());
        } catch (IOException e1) {
            SocketCommandClient._log.error("instrumentation reader exception", e1);
        } finally {
            // This runs even after a failed read, so the waiter is always released. Any error
            // while releasing is swallowed so it cannot escape the executor thread.
            try {running.set(false); wait.resume(); watch.logElapsed("Task has worked %dms");} catch (Throwable e) {}
        }
    }
}
