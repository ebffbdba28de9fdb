/*
 * Runs an adb uiautomator command on its own thread. In the foreground it launches the process
 * through AdbShell.launch and waits for its output. In the background it executes the command with
 * executeWithTimeout and re-runs it once, with the last argument dropped, if uiautomator is not
 * detected. Callers read the public failed flag after the thread finishes. It is set when the
 * output mentions NullPointerException or when launching throws, except on a user stop or a socket
 * timeout.
 */
package com.torlelin.device.android;

import com.torlelin.image.agent.InternalException;
import com.torlelin.utils.ThreadUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class UiAutomatorLauncher extends Thread {
    private static final String NULL_POINTER_MESSAGE = "NullPointerException";
    private static Logger _log = Logger.getLogger(UiAutomatorLauncher.class);
    private final boolean inBackground;
    private ArrayList<String> command;
    private final AdbShell shell;
    public boolean failed = false;
    private final UiAutomatorInstrumentation instrumentation;
    private final String packageName;
    private static long LAUNCH_TIMEOUT_MS = 50000;
    private UiAutomatorProcess launcher;

    public UiAutomatorLauncher(AdbShell shell,
                               ArrayList<String> command,
                               UiAutomatorInstrumentation instrumentation,
                               String packageName,
                               boolean inBackground) {
        this.command = command;
        this.shell = shell;
        this.instrumentation = instrumentation;
        this.packageName = packageName;
        this.inBackground = inBackground;

    }
    
    /**
     * Background mode can only interrupt this thread. Foreground mode destroys the launched
     * process, if one has been created yet.
     */
    public void terminate() {
		if (inBackground) {
			this.interrupt();
		} else {
			if (launcher!=null && launcher.process!=null) {
				_log.debug("terminating uiautomator launcher");
				launcher.process.destroy();
			}
		}
    }

    @Override
    public void run() {
        try {
            StringBuffer buffer = new StringBuffer();
            for (String string : command) {
                buffer.append(string).append(" ");
            }
            _log.info("Execute: " + buffer.toString());
            _log.info("uiautomatorDebug: try to run uiautomator adb command" + command);
            
            if (inBackground) {
            	runInBackground();
            	return;
            }

            launcher = shell.launch(0, command.toArray(new String[0]));
            if (launcher!=null && launcher.output!=null){
            	// get() blocks until the launched process's output future completes.
            	String result = launcher.output.get();
            	if (result != null && result.contains(NULL_POINTER_MESSAGE)) {
                    _log.error("Failed to run uiautomator: ");
                    _log.error(result);
                    failed = true;
                }
                _log.trace("Result of running uiautomator: " + result);
            }
        } catch (InternalException ie) {
            // A user stop is not a failure and is not logged.
            if (!ie.getCauseId().equals(InternalException.STOP_BY_USER)) {
                _log.error("could not start ui automation" + ie.getMessage(),
                        ie);
                failed = true;
            }
        }catch (Exception ex) {
            // A timeout is recognised only when it is the direct cause of the exception. It leaves
            // failed false.
            if(ex.getCause() instanceof SocketTimeoutException) {
                _log.warn("automator launcher was  timed-out: " + ex.getMessage());
            } else {
                _log.error("could not start ui automation" + ex.getMessage(), ex);
                failed = true;
            }
        }
    }
    
    /**
     * Uses the same command list as the foreground path and mutates it on retry, so a later run of
     * this launcher sees the shorter command.
     */
    @Deprecated
    private void runInBackground() {
        String result = shell.executeWithTimeout(0L, command.toArray(new String [0]));
        if (result != null) {
            _log.info("result of running uiautomator: " + result);
        }

        // Try again if needed
        ThreadUtils.sleep(500);
        // Detection happens after a half-second pause, through
        // AndroidDeviceUtils.isUiAutomatorRunning with the package and instrumentation.
        if (AndroidDeviceUtils.isUiAutomatorRunning(shell, packageName, instrumentation)) {
            _log.info("uiautomatorDebug: background uiautomator adb command success");
        } else {
            command.remove(command.size() - 1);
            ThreadUtils.sleep(500);
            result = shell.executeWithTimeout(0L, command.toArray(new String [0]));
        }

        // When no retry ran, result is still the first run's output, so that output is the one
        // checked and logged as the re-run.
        if (result != null) {
        	_log.info("result of re-running uiautomator: " + result);
        	if (result.contains(NULL_POINTER_MESSAGE)) {
                failed = true;
            }
        }
       _log.trace(result);
    }
}
