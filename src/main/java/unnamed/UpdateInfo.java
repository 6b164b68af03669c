package unnamed;

/**
 * Plain data holder. The constructor starts strings as empty rather than null and downloader as null.
 */
public final class UpdateInfo {
    public long totalLength;
    public String description;
    public String url;
    public String name;
    public int percent;
    public SliceDownloader downloader;
    public long downloadedLength;
    
    public UpdateInfo() {
        this.percent = 0;
        this.downloadedLength = 0;
        this.totalLength = 0;
        this.description = "";
        this.url = "";
        this.name = "";
        this.downloader = null;
    }
}
