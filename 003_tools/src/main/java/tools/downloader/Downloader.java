package tools.downloader;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JProgressBar;

/**
 * Downloads a file from the web.
 */
public class Downloader implements Runnable {
    /**
     * Cleared by stop() and tested on every pass of run(), so it is volatile to make the change
     * visible to the worker thread.
     */
    private volatile Thread myThread = null;
    private long delay = 50;
    private String url;
    private String fname;
    private int maxsize;
    private int written;
    private DataInputStream in;
    private BufferedOutputStream fos;
    private JProgressBar pBar;
    private DownloadListener dl;
    private byte[] b;

    /**
     * creates a new Downloader.
     *
     * @param url      the url to download.
     * @param fname    the name of the local, downloaded file.
     * @param downspeed the number of bytes that are downloaded in a time interval.
     */
    public Downloader(String url, String fname, int downspeed) {
        this.url = url;
        this.fname = fname;
        // Each read takes at most this many bytes and run() sleeps delay ms after every chunk, so
        // 1024 gives at most about 20 KB per second. A size of zero makes every read return 0,
        // which run() treats as the end.
        b = new byte[downspeed];
    }

    /**
     * Set's a reference to a progress bar that will be updated.
     * @param pBar the progress bar that represents the actual downloaded percentage of the file.
     */
    public void setProgressBar(JProgressBar pBar) {
        this.pBar = pBar;
    }

    /**
     * get the progressbar used.
     * If no one exist a new is generated.
     * @return the used progress bar.
     */
    public JProgressBar getProgressBar() {
        // Orientation 0 is horizontal. Before start() maxsize is still 0; start() sets the maximum
        // once the length is known.
        if (pBar == null)
            pBar = new JProgressBar(0, 0, maxsize);
        return pBar;
    }

    /**
     * adds a listener.
     * It can only add one.
     * @param dl the listener to add
     */
    public void addDownloadListener(DownloadListener dl) {
        this.dl = dl;

    }

    /**
     * start the download process.
     */
    public void start() throws IOException {
        URL u = new URL(url);
        URLConnection uc = u.openConnection();
        written = 0;
        // -1 means no length was sent; progress then shows kilobytes written instead of a
        // percentage.
        maxsize = uc.getContentLength();
        if (pBar != null) {
            if (maxsize == -1)
                pBar.setString("" + (written / 1024) + " kb");
            else {
                pBar.setMaximum(maxsize);
                pBar.setString("" + (int) (pBar.getPercentComplete() * 100) + " %");
            }
            pBar.setStringPainted(true);
            pBar.setIndeterminate(false);
        }
        in = new DataInputStream(uc.getInputStream());
        try {
            fos = new BufferedOutputStream(new FileOutputStream(fname));
        } catch (IOException e) {
            in.close();
            throw e;
        }
        // Only one worker thread is started while myThread is set.
        if (myThread == null) {
            myThread = new Thread(this);
            myThread.start();
        }
    }

    /**
     * stop the download process.
     */
    public void stop() {
        // The worker sees this at its next loop check, after the current read and sleep finish.
        myThread = null;
    }

    public void run() {
        Thread cThread = Thread.currentThread();
        DataInputStream myIn = in;
        BufferedOutputStream myFos = fos;
        // Comparing with the registered thread lets stop() end the loop without interrupting it.
        while (cThread == myThread) {
            try {
                // Both -1 at end of stream and 0 fall through to the completion branch.
                int n = in.read(b);
                if (n > 0) {
                    fos.write(b, 0, n);
                    written += n;
                    if (pBar != null) {
                        if (maxsize == -1)
                            pBar.setString("" + (written / 1024) + " kb");
                        else {
                            pBar.setValue(written);
                            pBar.setString("" + (int) (pBar.getPercentComplete() * 100) + " %");
                        }
                        pBar.validate();
                        pBar.repaint();
                    }
                    Thread.sleep(delay);
                } else {
                    in.close();
                    fos.close();
                    stop();
                    if (dl != null)
                        dl.downloadCompleted(new DownloadEvent(this, url, fname, "Download completed."));
                }
            } catch (InterruptedException e) {
                // Failures reach the listener through the same downloadCompleted callback; only
                // the message differs from "Download completed.".
                try {
                    in.close();
                    fos.close();
                } catch (IOException e1) {
                    // nothing can be done
                }
                stop();
                if (dl != null)
                    dl.downloadCompleted(new DownloadEvent(this, url, fname, e.getMessage()));
            } catch (IOException e) {
                try {
                    in.close();
                    fos.close();
                } catch (IOException e1) {
                    // ok nothing can be done
                }
                stop();
                if (dl != null)
                    dl.downloadCompleted(new DownloadEvent(this, url, fname, e.getMessage()));
            }
        }
        try {
            myIn.close();
        } catch (IOException e) {
            // nothing can be done
        }
        try {
            myFos.close();
        } catch (IOException e) {
            // nothing can be done
        }
    }
}
