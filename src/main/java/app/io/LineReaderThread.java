package app.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Thread that reads a stream line by line and hands each line to a listener
 */
public class LineReaderThread extends Thread {

    public final BufferedReader reader;
    public LineListener listener;

    /**
     * Bytes are decoded with the platform default charset, and the reader owns the stream: closing
     * it at the end closes the stream too.
     */
    public LineReaderThread(InputStream in, LineListener listener) {
        this.reader = new BufferedReader(new InputStreamReader(in));
        this.listener = listener;
    }

    @Override
    public void run() {
        String line;
        try {
            // Reading stops at end of stream or on the first IOException, which is swallowed;
            // either way the reader is then closed.
            while ((line = reader.readLine()) != null) {
                // The listener is checked for each line, so lines read while it is null are
                // dropped.
                if (listener != null)
                    listener.onLine(line);
            }
        } catch (IOException ignore) {
        }
        try {
            reader.close();
        } catch (IOException ignore) {
        }
    }

    /**
     * Callback for each line read.
     * This method will be called in the thread.
     */
    public interface LineListener {
        void onLine(String line);
    }
}
