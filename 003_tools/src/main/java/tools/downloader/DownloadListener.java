package tools.downloader;

import java.util.EventListener;

/**
 * Observer of a Downloader
 */
public interface DownloadListener extends EventListener {

    void downloadCompleted(DownloadEvent de);
}
