/*
 * Sends newline-ended JSON commands over a TCP socket opened in the constructor and reads one
 * reply line per command. Each sendCommand call holds a lock while it writes, then waits up to
 * four seconds for a LineReaderTask on a lazily created cached pool to read the reply. If the
 * reader is still running after that, a ReaderCanceller is submitted for it. typeText is the
 * public command built on this path.
 */
package com.torlelin.device.android;

import com.torlelin.image.agent.InternalException;
import com.torlelin.utils.StringHolder;
import com.torlelin.utils.Waiter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.SocketFactory;

import lombok.SneakyThrows;
import org.apache.log4j.Logger;
import org.json.JSONObject;

public class SocketCommandClient {
    static Logger _log = Logger.getLogger(SocketCommandClient.class);
    InetSocketAddress address;
    private SocketFactory socketFactory;
    private Socket socket = null;
    /**
     * Package-private so LineReaderTask can read from it directly.
     */
    BufferedReader reader = null;
    private BufferedWriter writer = null;
    private ExecutorService executor = null;
    
    private Lock lock = new ReentrantLock(false);
    
    
    public SocketCommandClient(InetSocketAddress address, SocketFactory socketFactory) {
        this.address = address;
        this.socketFactory = socketFactory;
        init();
    }
    
    /**
     * Socket and stream errors are rethrown unchecked through SneakyThrows, so the constructor can
     * fail without declaring IOException. Both directions use UTF-8.
     */
    @SneakyThrows
    private void init() {
        InetAddress ia = address.getAddress();
        _log.info("init socket to the address " + ia);
        if(socketFactory != null) {
            socket = socketFactory.createSocket(ia, address.getPort());
        } else {
            socket = new Socket(ia, address.getPort());
        }
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"UTF-8"));
    }
    
    private String sendCommand(String json) {
        if (json == null) {
            throw new InternalException(null,
                    "Cannot send null command", InternalException.INTERNAL_ERROR);
        }
        
        String jsonResult;
        
        StringHolder response = new StringHolder();
        
        try {
            _log.debug("write json: " + json);
            // The lock covers the write, the wait and the canceller submit, so two callers cannot
            // interleave commands or take each other's reply lines.
            lock.lock();
            try {
                writer.write(json + '\n');
                writer.flush();
                if (executor==null) {
                    executor = Executors.newCachedThreadPool();
                }
                final Waiter wait = new Waiter();
                final AtomicBoolean running = new AtomicBoolean(true);
                final Future<?> future = executor.submit(new LineReaderTask(this, response, running, wait));
                try {
                    // Ends as soon as the reader resumes the waiter, or after 4000 ms. An
                    // interrupt is only logged.
                    wait.waitFor(4000);
                } catch (InterruptedException e) {
                    _log.error("Keyboard didn't response. Timeout", e);
                }
                // The flag is still true only when no line has arrived yet, so a timed-out read
                // gets a canceller. The reply is then read from whatever the holder contains.
                if (running.get()) {
                    executor.submit(new ReaderCanceller(this, future));
                }
            }finally {
                lock.unlock();
            }
            
            _log.debug("read result: " + response.toString());  
            jsonResult = response.toString();    
        } catch (IOException e) {
            throw new InternalException(e, "Unable to read write ", InternalException.OPERATION_FAILURE);
        }
        return jsonResult;
    }
    
    public void close(){
        try {
            if(socket != null) {
                socket.close();
            }
        } catch(Exception e) {
            // ignore
        }
    }
    
    public boolean typeText(String text) {
        JSONObject json = new JSONObject();
        json.put("text", text);
        // Sends {"text": ...}. A null reply gives false. A reply without a "result" key makes
        // getString throw JSONException. Boolean.valueOf is true only for "true", ignoring case.
        String jsonResult = sendCommand(json.toString());
        if (jsonResult == null) {
            return false;
        }
        JSONObject jsonResultObject = new JSONObject(jsonResult);
        return Boolean.valueOf(jsonResultObject.getString("result"));
    }
    
}
