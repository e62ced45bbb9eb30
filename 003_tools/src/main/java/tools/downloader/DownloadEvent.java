package tools.downloader;

import java.util.EventObject;

/**
 * Event sent when a download ends: the url, the local file name and a completion or error message
 */
public class DownloadEvent extends EventObject {

    private static final long serialVersionUID = 1L;
    private String url;
    private String fname;
    private String message;

    public DownloadEvent(Object source, String url, String fname, String message) {
        super(source);
        this.url = url;
        this.fname = fname;
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fname;
    }

    public String getMessage() {
        return message;
    }
}
