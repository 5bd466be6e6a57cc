/*
 * Plain bean with no constructor arguments: fields start at null, 0 or false and are filled
 * through setters. Every field is a primitive or String, so Java serialization writes the whole
 * object.
 */
package unnamed;

import java.io.Serializable;

/**
 * One download as the lists show it and as DownloadService broadcasts it ("data_"). Several
 * callers name one value differently (name / fileName / title, filePath / directory, thumb /
 * thumbnail / thumbnailUrl, totalSize / fileSize / size): each reads and writes the same field.
 */
public class DownloadModel implements Serializable {
    /**
     * Adding, removing or retyping fields changes the default serialVersionUID, so sender and
     * receiver must be built from the same class.
     */
    private String name;
    private String filePath;
    /**
     * url and originUrl are independent; no accessor copies one into the other.
     */
    private String url;
    private String originUrl;
    private String thumb;
    private String mimeType;
    /**
     * A text date kept apart from createTime; nothing here derives one from the other.
     */
    private String date;
    private long totalSize;
    /**
     * totalSize and downloadedSize are independent longs; this class does not keep one within the
     * other.
     */
    private long downloadedSize;
    private long createTime;
    /**
     * An int code copied as given; this class does not interpret it.
     */
    private int status;
    private int format;
    /**
     * taskId is separate from name; nothing here keeps the two consistent.
     */
    private int taskId;
    private int duration;
    private boolean hidden;
    private boolean notResumable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return name;
    }

    public void setFileName(String fileName) {
        this.name = fileName;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDirectory() {
        return filePath;
    }

    /**
     * setDirectory replaces filePath, so a directory set here is what getFilePath returns.
     */
    public void setDirectory(String directory) {
        this.filePath = directory;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumbnail() {
        return thumb;
    }

    public void setThumbnail(String thumbnail) {
        this.thumb = thumbnail;
    }

    public String getThumbnailUrl() {
        return thumb;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumb = thumbnailUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getFileSize() {
        return totalSize;
    }

    public void setFileSize(long fileSize) {
        this.totalSize = fileSize;
    }

    public long getSize() {
        return totalSize;
    }

    public void setSize(long size) {
        this.totalSize = size;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isNotResumable() {
        return notResumable;
    }
}
