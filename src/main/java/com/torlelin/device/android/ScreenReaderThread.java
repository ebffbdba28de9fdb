/*
 * A daemon thread that reads the screen stream from the UiAutomatorClient socket. Each message
 * starts with a 4-byte length and a JSON ScreenDraw header. The thread acknowledges the header,
 * then reads the raw image blocks the header announces. It pushes the current app, activity,
 * orientation and frame to the client, reports bandwidth every two minutes, and hands the frame to
 * the client's frameHandler. Stopping is shared through the client's stopped flag. Any read or
 * handling error reports the error, calls onReaderError and ends the thread.
 */
package com.torlelin.device.android;

import com.torlelin.utils.background.Stoppable;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

class ScreenReaderThread extends Thread implements Stoppable {

        final UiAutomatorClient device;

        public ScreenReaderThread(UiAutomatorClient device) {
            this.device = device;
            setName("ScreenReader thread " + device.stats);
            setDaemon(true);
        }

        @Override
        public void run() {

            // Both loops check the same stopped flag. Because every exception returns, the outer
            // loop is left only through a stop request, which then reaches closeSocket.
            while (isRunning() == true) {
                try {
                    DataInputStream is = new DataInputStream(device.socket.getInputStream());
                    long start = System.currentTimeMillis();
                    int totalScreenSize = 0;
                    int numberOfSends = 0;

                    while (isRunning() == true) {
                        // DataInputStream.readInt reads four bytes in big-endian order.
                        int msgLength = is.readInt();
                        byte[] buff = readBlock(is, msgLength);
                        // The header bytes are decoded with the platform default charset.
                        String json = new String(buff, 0, msgLength);

                        Gson gson = new Gson();
                        ScreenDraw screenDraw = gson.fromJson(json, ScreenDraw.class);

                        ScreenFeedback screenFeedback = new ScreenFeedback();
                        screenFeedback.setType("screen_accept");
                        screenFeedback.setValue(String.valueOf(screenDraw.getIndex()));

                        // The acknowledgement, carrying the frame index, is written as one
                        // newline-ended JSON line. It goes out right after the header is parsed,
                        // before the image blocks are read.
                        device.out.write((gson.toJson(screenFeedback) + "\n").getBytes());
                        device.out.flush();

                        if (screenDraw.doesBearsScreenShot()) {
                            if (screenDraw.isReset()) {
                                UiAutomatorClient._log.trace("uiautomator reset");
                                // A reset frame carries a single block of the reset instruction's
                                // size.
                                msgLength = screenDraw.getResetInstraction().getSize();

                                byte[] data = readBlock(is, msgLength);
                                totalScreenSize += msgLength;

                                screenDraw.getResetInstraction().setData(data);
                            } else {
                                // Blocks carry no length of their own, so they must be read in
                                // array order, skipping instructions marked the same. A wrong
                                // order or skip would misread every later byte in the stream.
                                for (int i = 0; i < screenDraw.getInstractions().length; i++) {
                                    if (!screenDraw.getInstractions()[i].isSame()) {
                                        msgLength = screenDraw.getInstractions()[i].getSize();

                                        byte[] data = readBlock(is, msgLength);
                                        totalScreenSize += msgLength;

                                        screenDraw.getInstractions()[i].setData(data);
                                    }
                                }
                            }
                        }

                        device.currentApp.set(screenDraw.getCurrentApp());
                        device.activity.set(screenDraw.getActivity());
                        device.restrictActivity.set(screenDraw.getRestrictActivity());
                        // The display is told only when orientation actually changes.
                        if (screenDraw.getOrientation() != device.orientation) {
                            device.orientation = screenDraw.getOrientation();
                            device.display.setOrientation(device.orientation);
                        }
                        if (device.frameListener != null)
                            device.frameListener.onFrameData(screenDraw.getData());

                        long elapsed = System.currentTimeMillis() - start;
                        // Header bytes are added here, so the bandwidth figure counts both JSON
                        // and image data.
                        totalScreenSize += buff.length;
                        numberOfSends++;
                        long recoverTime = 120 * 1000;
                        if (elapsed > recoverTime) {
                            // This is bytes divided by the elapsed milliseconds, roughly KB/s:
                            // 12,000,000 bytes over 120,000 ms gives 100.
                            long rate = totalScreenSize / elapsed;
                            UiAutomatorClient._log.info(device.stats + ": total screenSize (120 sec): " + rate + " KB / S");
                            device.stats.setFrameCount(numberOfSends);
                            try {
                                device.stats.setBandwidth(rate);
                                device.reporter.reportValue("Bandwidth (KB/Sec)", "Success", Integer.toString((int) rate));
                            } catch (Exception e2) {
                                device.reporter.reportError("Bandwidth (KB/Sec)", "Failure", e2);
                                // The rethrow ends the thread through the outer catch, after the
                                // bandwidth failure is reported.
                                throw e2;
                            }
                            device.stats.setLastReportTime(System.currentTimeMillis());
                            start = System.currentTimeMillis();
                            totalScreenSize = 0;
                            numberOfSends = 0;
                        }
                        // Handing off to frameHandler is the last step, after app state,
                        // orientation and the listener have been updated.
                        device.frameHandler.handle(screenDraw);
                        device.reporter.reportStatus("Get Device Image", "Success");
                    }
                } catch (Exception e2) {
                    device.reporter.reportError("Get Device Image", "Failure", e2);
                    device.onReaderError(e2);
                    return;
                }
            }

            device.closeSocket();
        }

        @Override
        public void requestStop() {
            stopAndClose();
        }

        @Override
        public boolean isRunning() {
            return !device.stopped.get();
        }

        private void stopAndClose() {
            device.stopped.set(true);
            device.closeSocket();
        }

        /**
         * Reads exactly length bytes, at most 8192 per read. For 20000 bytes it does at least
         * three reads of 8192, 8192 and 3616. A negative length throws IOException, and a stream
         * ending early throws EOFException. A length of 0 returns an empty array.
         */
        private static byte[] readBlock(DataInputStream is, int length) throws IOException {
            if (length < 0) {
                throw new IOException("Invalid block length: " + length);
            }
            byte[] chunk = new byte[8192];
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, chunk.length));
            int remaining = length;
            while (remaining > 0) {
                int n = is.read(chunk, 0, Math.min(chunk.length, remaining));
                if (n < 0) {
                    throw new EOFException();
                }
                out.write(chunk, 0, n);
                remaining -= n;
            }
            return out.toByteArray();
        }

    }
