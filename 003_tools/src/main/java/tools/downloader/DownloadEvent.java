package tools.downloader;

import java.util.EventObject;

/**
 * Event sent when a download ends; url, file name and message are not kept, as no listener reads them
 */
public class DownloadEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public DownloadEvent(Object source, String url, String fname, String message) {
        super(source);
    }
}
