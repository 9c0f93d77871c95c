package app.io.shell;

import android.util.Log;

import app.io.LineReaderThread;

import java.util.concurrent.TimeUnit;

/**
 * Runs commands in a root shell.
 */
public final class RootShell {

    /**
     * Runs the command through su and logs its output. Without su, or when su is refused or takes
     * longer than ten seconds, nothing is run and false is returned.
     */
    public static boolean exec(String command) {
        try {
            Process process = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
            // su asking for a password reads an empty input and gives up
            process.getOutputStream().close();
            LineReaderThread output = new LineReaderThread(process.getInputStream(), line -> Log.i("RootShell", line));
            output.start();
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroy();
                return false;
            }
            output.join();
            return process.exitValue() == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
