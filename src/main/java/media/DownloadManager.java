package media;

public class DownloadManager {

    /**
     * Only a hint for where a file may come from; nothing is downloaded here.
     */
    public enum DownloadType {
        NO_DOWNLOAD,
        WIFI
    }
}
