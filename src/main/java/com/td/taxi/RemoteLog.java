/*
 * Writes timestamped lines to a log file in the public Downloads folder through a shared static
 * buffer. The buffer goes to an append-mode stream once it passes 8192 characters, or on flush and
 * stop. Call init or restart first: while the stream is null, log drops messages. Before the
 * stream opens, a file above the size limit is renamed to the old-log name.
 */
package com.td.taxi;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class for logging information to a log file
 */
public class RemoteLog {

    private static final String LOG_TAG = "remotelog";
    // File size limit somewhere between 4 - 5 MB (MB = 1024 * 1024)
    private static final long MAX_FILE_SIZE = 4620288L;

    private static String logFileName = "txlog.txt";
    private static String oldLogFileName = "txold.txt";

    private static FileOutputStream outputStream = null;
    /**
     * Holds text not yet written; it is cleared only after a successful write, so text from a
     * failed write is retried on the next flush.
     */
    private static String buffer = "";

    public static void restart() {
        stop();
        File dirDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File logFile = new File(dirDownloads, logFileName);
        if (logFile.exists() && logFile.length() > MAX_FILE_SIZE) {
            File oldLogFile = new File(dirDownloads, oldLogFileName);
            // If the rename succeeds the delete finds nothing; if it fails, delete discards the
            // oversized file instead.
            logFile.renameTo(oldLogFile);
            logFile.delete();
        }
        RemoteLog.init(logFileName, oldLogFileName);
    }

    public static void init(String logFile, String oldLogFile) {
        logFileName = logFile;
        oldLogFileName = oldLogFile;
        // Rotation must precede openStream so the new stream appends to a fresh file rather than
        // the oversized one.
        rotateIfTooLarge();
        openStream();
        log(LOG_TAG, "START.....");
    }

    public static void flush() {
        if (outputStream != null) {
            try {
                String data = buffer;
                if (!(data == null || data.length() == 0)) {
                    outputStream.write(data.getBytes());
                    outputStream.flush();
                    buffer = "";
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "ERROR flushing " + LOG_TAG + " " + e);
            }
        }
    }

    public static void log(String tag, String message) {
        if (outputStream != null) {
            try {
                buffer += ConversionUtils.getCurrentDateTime(true);
                buffer += " ";
                buffer += tag;
                buffer += " ";
                buffer += message;
                buffer += "\n";
                // Example: with 8190 characters pending, a 40-character line brings the length to
                // 8230, above 8192, so everything is written at once; the length counts chars, not
                // bytes.
                if (buffer.length() > 1024 * 8) {
                    String data = buffer;
                    // getBytes encodes with the platform default charset.
                    outputStream.write(data.getBytes());
                    outputStream.flush();

                    buffer = "";
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "ERROR writing " + LOG_TAG + " " + e);
            }
        }
    }

    public static void stop() {
        // Logged before the stream closes so STOP is part of the final write.
        log(LOG_TAG, "STOP.....");
        if (outputStream != null) {
            try {
                try {
                    String data = buffer;
                    if (data != null && data.length() > 0) {
                        outputStream.write(data.getBytes());
                        outputStream.flush();
                        buffer = "";
                    }
                } finally {
                    // Closing and nulling run even if the write fails, so later log calls drop
                    // messages until init runs again.
                    outputStream.close();
                    outputStream = null;
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "ERROR closing " + LOG_TAG + " " + e);
            }
        }
    }

    public static String getBuffer() {
        return buffer;
    }

    public static Uri getLogUri() {
        File dirDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File logFile = new File(dirDownloads, logFileName);
        // Built from the current logFileName, so after init with another name it points to that
        // file, which may not exist yet.
        return Uri.fromFile(logFile);

    }

    // Init output stream for log file
    private static void openStream() {
        File dirDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File logFile = new File(dirDownloads, logFileName);

        // Make sure the Downloads directory exists.
        try {
            dirDownloads.mkdirs();
            // On failure the exception is caught below, and outputStream keeps its previous value;
            // the result of mkdirs is ignored.
            outputStream = new FileOutputStream(logFile, true);
        } catch (IOException e) {
            // Unable to create file, likely because external storage is
            // not currently mounted.
            Log.e("ExternalStorage", "Error writing " + logFile, e);
        }
    }

    private static void rotateIfTooLarge() {
        File dirDownloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File logFile = new File(dirDownloads, logFileName);

        if (logFile.exists() && logFile.length() > MAX_FILE_SIZE) {
            File oldLogFile = new File(dirDownloads, oldLogFileName);
            logFile.renameTo(oldLogFile);
            logFile.delete();
        }
    }
}
