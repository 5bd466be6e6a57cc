/*
 * Plain mutable bean. The fields url through duration, except suffix, are what DownloadDbManager
 * stores and reads back; suffix, childUrls, originUrl and mimeType live only in this object.
 */
package unnamed;

import java.util.List;

/**
 * A download request and its download_info row in one class. Callers name one value several
 * ways (filePath / savePath / directory, name / fileName / title, thumb / thumbnail /
 * thumbnailUrl, totalLength / fileSize / totalSize / size, suffix / extension, id / taskId):
 * each reads and writes one field.
 */
public class DownloadInfo {
    /**
     * Given by the table; 0 here until getAllTasks sets it from the id column. getTaskId reads it
     * as well.
     */
    private int id;
    private String url;
    private String filePath;
    /**
     * The key DownloadDbManager looks rows up by; changing it here does not rename a stored row,
     * renameTask or updateTask does.
     */
    private String name;
    private int childTaskCount;
    /**
     * currentLength and totalLength are longs, read back with getLong, so values past the int
     * range survive a reload.
     */
    private long currentLength;
    private long totalLength;
    /**
     * 0 after the empty constructor, 4097 after the full one; getAllTasks overwrites it from the
     * row.
     */
    private int status;
    /**
     * Kept as text in last_modify, while createTime goes to the date column as a long.
     */
    private String lastModify;
    private long createTime;
    private String thumb;
    /**
     * An int code stored in format_ and read back with getInt; nothing here gives it a meaning.
     */
    private int format;
    /**
     * Not a column, so a reloaded row has a null suffix.
     */
    private String suffix;
    /**
     * Stored as 1 or 0 in ispiece.
     */
    private boolean piece;
    private int duration;
    /**
     * childUrls, originUrl and mimeType are null until set; neither constructor fills them and the
     * table does not hold them.
     */
    private List<String> childUrls;
    private String originUrl;
    private String mimeType;

    public DownloadInfo() {
    }

    /**
     * A new download_info row, in the table's column order. A new row is a download in progress
     * (status 4097).
     */
    public DownloadInfo(String url, String filePath, int childTaskCount, String name, long currentLength,
                        long totalLength, String lastModify, long createTime, String thumb, int format,
                        String suffix, boolean piece, Integer duration) {
        this.url = url;
        this.filePath = filePath;
        this.childTaskCount = childTaskCount;
        this.name = name;
        this.currentLength = currentLength;
        this.totalLength = totalLength;
        this.lastModify = lastModify;
        this.createTime = createTime;
        this.thumb = thumb;
        this.format = format;
        this.suffix = suffix;
        this.piece = piece;
        // A null duration leaves the field at 0 instead of failing on unboxing.
        if (duration != null) {
            this.duration = duration;
        }
        this.status = 4097;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * There is no setTaskId; setId changes what this returns.
     */
    public int getTaskId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSavePath() {
        return filePath;
    }

    public String getDirectory() {
        return filePath;
    }

    /**
     * setDirectory replaces filePath, the path column that insert writes.
     */
    public void setDirectory(String directory) {
        this.filePath = directory;
    }

    /**
     * getName, getFileName and getTitle all read name, so a title set for display becomes the
     * database key.
     */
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

    public int getChildTaskCount() {
        return childTaskCount;
    }

    public void setChildTaskCount(int childTaskCount) {
        this.childTaskCount = childTaskCount;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getFileSize() {
        return totalLength;
    }

    public void setFileSize(long fileSize) {
        this.totalLength = fileSize;
    }

    public long getTotalSize() {
        return totalLength;
    }

    public void setTotalSize(long totalSize) {
        this.totalLength = totalSize;
    }

    /**
     * getSize has no setter of its own; setTotalLength, setFileSize or setTotalSize change what it
     * returns.
     */
    public long getSize() {
        return totalLength;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLastModify() {
        return lastModify;
    }

    public void setLastModify(String lastModify) {
        this.lastModify = lastModify;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Writes suffix; getSuffix reads it.
     */
    public void setExtension(String extension) {
        this.suffix = extension;
    }

    public boolean isPiece() {
        return piece;
    }

    public void setPiece(boolean piece) {
        this.piece = piece;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Returns the held list itself, so a caller's changes show here.
     */
    public List<String> getChildUrls() {
        return childUrls;
    }

    public void setChildUrls(List<String> childUrls) {
        this.childUrls = childUrls;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
