package unnamed;

/**
 * Plain data holder. The constructor starts strings as empty rather than null and downloader as null.
 */
public final class UpdateInfo {
    public long timestamp;
    public String description;
    public String url;
    public String name;
    public int count;
    public SliceDownloader downloader;
    public long size;
    
    public UpdateInfo() {
        this.count = 0;
        this.size = 0;
        this.timestamp = 0;
        this.description = "";
        this.url = "";
        this.name = "";
        this.downloader = null;
    }
}
