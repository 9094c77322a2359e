/*
 * A singleton that dumps logcat through a shell command on one background thread, drops known
 * noisy lines, and writes the prefix plus the remaining lines to a file under the app cache
 * directory. It then posts the file path to a listener on the main thread. The file name, prefix
 * and level are mutable fields read on the worker thread. They must be set before readLogs to
 * affect that dump. The resolved file is kept in mLogFile, shared between the worker task and the
 * posted callback.
 */
package com.talsatra.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talsatra.common.BaseTalsaTraApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Used to collect and save device logs to file.
 */
public class LogReader {
    private static final String LOG_TAG = "LogReader";

    /**
     * %s takes a level letter from LogType. For example, WARN gives "logcat -d -v threadtime *:W",
     * which dumps buffered entries of that level and above for every tag, then exits.
     */
    private static final String LOGCAT_READ_CMD = "logcat -d -v threadtime *:%s";
    private static final String LOGS_DIR = "logs";
    private static final String DEF_FILE_NAME = "log_file.txt";
    private static final String DEF_PREFIX = "";
    /**
     * Evaluated at class load, so the application context must already exist when LogReader is
     * first touched.
     */
    private static final File ROOT_DIR = BaseTalsaTraApplication.getContext().getCacheDir();
    private static final LogType DEF_LOG_TYPE = LogType.VERBOSE;
    /**
     * A line containing any of these substrings anywhere is left out of the file.
     */
    private static final String[] SPAM_LOGS = {
            "Exiting without computing LS fit after RANSAC",
            "generic::internal: No point hit."
    };
    private static final LogReader msInstance = new LogReader();

    private File mLogFile;
    /**
     * A single worker thread serializes dumps, so two readLogs calls never write the same file at
     * once.
     */
    private Executor mExecutor = Executors.newSingleThreadExecutor();
    private LogType mLogType = DEF_LOG_TYPE;
    private String mLogFilePrefix = DEF_PREFIX;
    private String mFileName = DEF_FILE_NAME;
    /**
     * Bound to the main looper so the listener callback always runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static LogReader getInstance() {
        return msInstance;
    }

    private LogReader() {
    }

    public void readLogs(OnLogsCollectedListener listener) {
        Log.d(LOG_TAG, "readLogs() ");
        mExecutor.execute(() -> {
            collectLogs();
            if (listener != null) {
                mHandler.post(() -> listener.onLogsCollected(mLogFile.getAbsolutePath()));
            }
        });
    }

    private void collectLogs() {
        Log.d(LOG_TAG, "collectLogs() ");
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        Process process = null;
        try {
            // Assigns the shared field. A null result skips the dump entirely.
            if ((mLogFile = createLogFileOrClearIfExists()) != null) {
                String cmd = String.format(LOGCAT_READ_CMD, mLogType.getLogLetter());
                Log.d(LOG_TAG, "collectLogs() Executing log dump process, command: " + cmd);
                process = Runtime.getRuntime().exec(cmd);
                Log.d(LOG_TAG, "collectLogs() Log dump process finished, reading content...");
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                // The prefix is written first with no separator, so it must carry its own trailing
                // newline if one is wanted.
                StringBuilder logBuilder = new StringBuilder(mLogFilePrefix);
                int lines = 0;
                while ((line = bufferedReader.readLine()) != null) {
                    if (!isSpamLog(line)) {
                        logBuilder.append(line).append("\n");
                        lines++;
                    }
                }
                Log.d(LOG_TAG, "collectLogs() Done reading content, writing to file (" + lines + " lines read)");
                // Append mode is harmless here because an existing file was truncated first, so
                // the file holds only this dump.
                bufferedWriter = new BufferedWriter(new FileWriter(mLogFile, true));
                bufferedWriter.append(logBuilder.toString());
                Log.d(LOG_TAG, "collectLogs() Done!");
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "collectLogs() Unable to read log: " + e.getMessage());
        } finally {
            // Closing the writer flushes the buffered text; without this call the file could stay
            // empty. The process is destroyed even if reading failed midway.
            closeWriter(bufferedWriter);
            closeReader(bufferedReader);
            if (process != null) {
                process.destroy();
            }
        }
    }

    private boolean isSpamLog(String line) {
        // Empty lines are kept, not treated as spam.
        if (TextUtils.isEmpty(line)) {
            return false;
        }

        for (String spamLog : SPAM_LOGS) {
            if (line.contains(spamLog)) {
                return true;
            }
        }

        return false;
    }

    private File createLogFileOrClearIfExists() {
        try {
            File logDir = createLogDir();
            File logFile = new File(logDir, mFileName);
            if (logFile.exists()) {
                // Opening a PrintWriter on the file truncates it to zero length, which is what
                // empties it.
                clearLogFileContent(logFile);
            }
            return logFile;
        } catch (Exception e) {
            Log.e(LOG_TAG, "createLogFileOrClearIfExists() Failed: " + e.getMessage());
            return null;
        }
    }

    private File createLogDir() {
        File logDir = new File(ROOT_DIR, LOGS_DIR);
        if (!logDir.exists()) {
            Log.d(LOG_TAG, "createLogDir() CREATING log folder");
            logDir.mkdirs();
        }
        return logDir;
    }

    private void clearLogFileContent(File file) throws FileNotFoundException {
        PrintWriter writer = new PrintWriter(file);
        writer.print("");
        writer.close();
    }

    private void closeWriter(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
                Log.e(LOG_TAG, "failed to close writer: " + e.getMessage());
            }
        }
    }

    private void closeReader(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                Log.e(LOG_TAG, "failed to close reader: " + e.getMessage());
            }
        }
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getLogFilePrefix() {
        return mLogFilePrefix;
    }

    public void setLogFilePrefix(String mLogFilePrefix) {
        this.mLogFilePrefix = mLogFilePrefix;
    }

    public void setLogType(LogType logType) {
        mLogType = logType;
    }

    /**
     * Ids run 0 to 5 in order of rising severity, and each letter is the priority accepted in a
     * logcat filter spec.
     */
    public enum LogType {
        VERBOSE(0, "V"),
        DEBUG(1, "D"),
        INFO(2, "I"),
        WARN(3, "W"),
        ERROR(4, "E"),
        ASSERT(5, "A");

        private int mId;
        private String mLogLetter;

        LogType(int id, String logLetter) {
            mId = id;
            mLogLetter = logLetter;
        }

        /**
         * Unknown ids fall back to VERBOSE. For example, 0, 7 and -1 all return VERBOSE.
         */
        public static LogType createFromId(int id) {
            switch (id) {
                case 1:
                    return DEBUG;
                case 2:
                    return INFO;
                case 3:
                    return WARN;
                case 4:
                    return ERROR;
                case 5:
                    return ASSERT;
                default:
                    return VERBOSE;
            }
        }

        public int getId() {
            return mId;
        }

        public String getLogLetter() {
            return mLogLetter;
        }
    }

    public interface OnLogsCollectedListener {
        void onLogsCollected(String logFilePath);
    }
}
