/*
 * Runs one download on a worker thread in one of three modes chosen by the constructor flags: a
 * fresh single-URL download, a resume of a partly written file by byte range, or a batch of child
 * URLs appended one by one into a single file. Each mode copies the HTTP body in 4 KB chunks into
 * a RandomAccessFile and records the task through DownloadDbManager. It reports each step only as
 * a Message posted to the supplied Handler. stop() and cancel() set volatile flags that the copy
 * loops poll, and completion renames the file by appending the suffix and re-keys its database
 * record to match.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * One instance handles one task; its stop and cancel flags are only ever set to true, never
 * cleared.
 */
public class DownloadTask implements Runnable {

    /**
     * Supplies URL, path, name, suffix, totals, status and child URLs; the fresh and batch paths
     * write back a total length when the stored one is not positive.
     */
    private DownloadInfo taskInfo;
    private Context context;
    private boolean isBatch;
    private boolean isPiece;
    /**
     * Every outcome arrives here as a Message: codes 4115, 4114, 4098, 4099, 4101, 4103, 4104 and
     * 4113 are posted by the start, total-length, progress, stop, cancel, completion, error and
     * file-exists helpers; length and progress carry a Long in obj, errors a String.
     */
    private Handler handler;

    /**
     * Volatile so a flag set by another thread is seen by the download thread without locking.
     */
    private volatile boolean stopped;
    private volatile boolean cancelled;
    /**
     * A stop or cancel is noticed only after the next read of up to 4096 bytes returns.
     */
    private int bufferSize = 4 * 1024;


    public DownloadTask(Handler handler, DownloadInfo taskInfo, Context context, boolean isPiece, boolean isBatch) {
        this.handler = handler;
        this.taskInfo = taskInfo;
        this.context = context;
        this.isPiece = isPiece;
        this.isBatch = isBatch;
    }

    /**
     * Mode choice: isBatch alone runs the child-URL loop; isBatch with isPiece returns at once
     * with no message; isPiece alone resumes from the file's current length; neither flag runs a
     * fresh download.
     */
    @Override
    public void run() {
        if (isBatch) {
            /*New download task*/
            if (!isPiece){
                // Path and name are checked first because every later step builds the file from
                // them; both failures post the same text.
                if (TextUtils.isEmpty(taskInfo.getSavePath())){
                    sendErrorMessage(" err path");
                    return;
                }
                if (TextUtils.isEmpty(taskInfo.getName())){
                    sendErrorMessage(" err path");
                    return;
                }
                File fInfo = new File(taskInfo.getSavePath(), taskInfo.getName());
                File fFinal = new File(taskInfo.getSavePath(), taskInfo.getName() + taskInfo.getSuffix());

                // The record may be keyed by the bare name while in progress or by name plus
                // suffix after completeTask, so both keys are tried. If a record exists and either
                // file is on disk the task is refused; if both files are gone the stale record is
                // removed and the download goes on.
                if (DownloadDbManager.getInstance(context).contains(taskInfo.getName())){
                    if (fInfo.exists() || fFinal.exists()){
                        sendFileExistsMessage();
                        return;
                    }else {
                        DownloadDbManager.getInstance(context).remove(taskInfo.getName());
                    }
                }else if (DownloadDbManager.getInstance(context).contains(taskInfo.getName() + taskInfo.getSuffix())){
                    if (fInfo.exists() || fFinal.exists()){
                        sendFileExistsMessage();
                        return;
                    }else {
                        DownloadDbManager.getInstance(context).remove(taskInfo.getName() + taskInfo.getSuffix());
                    }
                }
                sendStartMessage();

                List<String> childUrls = new ArrayList<>();
                childUrls = taskInfo.getChildUrls();

                // An empty or null list fails after the start message has already gone out.
                if (childUrls == null || childUrls.size() == 0){
                    sendErrorMessage("下载失败");
                    return;
                }

                Log.i("TANG", "run: start" + childUrls.size());
                // Pieces are fetched one after another on this thread and appended to the same
                // file. Only the last one is flagged to finish the task. If a piece fails, stops
                // or is cancelled, it has already posted its message and the loop ends there.
                for (int i = 0; i < childUrls.size(); i++) {
                    String childUrl = childUrls.get(i);
                    // Only the last index passes true, so only the final piece can call
                    // completeTask; the count lets piece 0 estimate the whole size.
                    if (!downloadPiece(childUrl, i, i == childUrls.size() - 1, childUrls.size())) {
                        break;
                    }
                    // Stop and cancel between pieces are checked here; downloadPiece checks them
                    // per chunk.
                    if (stopped) {
                        sendStoppedMessage();
                        break;
                    }
                    if (cancelled) {
                        deleteTask(taskInfo);
                        break;
                    }
                }

            }
            return;
        }else if (isPiece){
            if (TextUtils.isEmpty(taskInfo.getSavePath())){
                sendErrorMessage(" err path");
                return;
            }
            if (TextUtils.isEmpty(taskInfo.getName())){
                sendErrorMessage(" err path");
                return;
            }

            // Resume writes into the bare-name file, the name used before completion adds the
            // suffix.
            File file = new File(taskInfo.getSavePath(), taskInfo.getName());
            RandomAccessFile randomAccessFile = null;

            Response response = null;
            InputStream is = null;

            // Resume offset: bytes already on disk, or -1 if the file is missing. Example: a
            // 1,000-byte file resumes at byte 1000.
            long point = file.exists()?file.length() : -1L;
            // Only when status is 4097 are a missing file or one at or past the total rejected
            // here; with any other status the request still goes out.
            if ((point== -1 || point >= taskInfo.getTotalLength()) && taskInfo.getStatus() == 4097){
                sendErrorMessage("文件失效,请重新下载");
                return;
            }
            Log.i("FileTask", "run: point" + point);

            try {
                // Requests bytes from point through the stored total; the body then holds only the
                // remaining bytes.
                response = HttpManager.getInstance().getRangeResponse(taskInfo.getUrl(), point, taskInfo.getTotalLength());

                if (response == null || !response.isSuccessful()){
                    sendErrorMessage("下载失败");
                    return;
                }

                randomAccessFile = new RandomAccessFile(file, "rwd");
                randomAccessFile.seek(point);

                // Length of this response alone, i.e. the remaining part, not the whole file.
                long nowLoadTotal = response.body().contentLength();
                // Reports the stored full size, not the remaining length.
                sendTotalLengthMessage(taskInfo.getTotalLength());

                is = response.body().byteStream();

                byte[] buffer = new byte[bufferSize];
                int len;

                // Starts at point so progress counts the whole file. Example: point 1,000 and a
                // 500-byte body complete when this reaches 1,500, matching the check below.
                long offLoadLenth = point;
                long startTime = System.currentTimeMillis();

                while ((len = is.read(buffer)) != -1 ) {
                    // The flags are read after a chunk arrives but before it is written, so that
                    // chunk is dropped. Cancel removes the database record, while stop only
                    // reports.
                    if (stopped) {
                        sendStoppedMessage();
                        break;
                    }
                    if (cancelled) {
                        deleteTask(taskInfo);
                        break;
                    }
                    randomAccessFile.write(buffer, 0, len);
                    offLoadLenth += len;

                    // Progress is throttled: a message goes out only after more than 500 ms since
                    // the last one or since the loop began, so a fast download may send none.
                    if ((System.currentTimeMillis() - startTime) > 500) {
                        startTime = System.currentTimeMillis();
                        sendProgressMessage(offLoadLenth);
                    }
                    // After completeTask the next read reaches end of stream and the loop exits.
                    if (offLoadLenth == nowLoadTotal + point) {
                        completeTask(taskInfo);
                    }
                }

            }catch (Exception e) {
                e.printStackTrace();
                sendErrorMessage(e.getMessage());
            } finally {
                // Cleanup runs even after a return inside try; a close failure posts an error even
                // if completion or stop was already reported.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendErrorMessage(e.getMessage());
                    }
                }

                if (response != null) {
                    response.close();
                }

                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendErrorMessage(e.getMessage());
                    }
                }
            }
        } else {
            // Fresh download: same checks as the batch branch, then the file is recreated empty.
            Log.i("FileTask", "run: url--" + taskInfo.getUrl());
            if (TextUtils.isEmpty(taskInfo.getSavePath())){
                sendErrorMessage(" err path");
                return;
            }
            if (TextUtils.isEmpty(taskInfo.getName())){
                sendErrorMessage(" err path");
                return;
            }

            File fInfo = new File(taskInfo.getSavePath(), taskInfo.getName());
            File fFinal = new File(taskInfo.getSavePath(), taskInfo.getName() + taskInfo.getSuffix());

            if (DownloadDbManager.getInstance(context).contains(taskInfo.getName())){
                if (fInfo.exists() || fFinal.exists()){
                    sendFileExistsMessage();
                    return;
                }else {
                    DownloadDbManager.getInstance(context).remove(taskInfo.getName());
                }
            }else if (DownloadDbManager.getInstance(context).contains(taskInfo.getName() + taskInfo.getSuffix())){
                if (fInfo.exists() || fFinal.exists()){
                    sendFileExistsMessage();
                    return;
                }else {
                    DownloadDbManager.getInstance(context).remove(taskInfo.getName() + taskInfo.getSuffix());
                }
            }
            sendStartMessage();

            Response response = null;
            RandomAccessFile randomAccessFile = null;
            InputStream is = null;//输入流

            try {

                // getResponse asks for the range from byte 0, so the whole body is streamed.
                response = HttpManager.getInstance().getResponse(taskInfo.getUrl());

                if (response == null || !response.isSuccessful()) {
                    sendErrorMessage("下载失败");
                    return;
                }
                // OkHttp returns -1 when the server sends no length; the equality check below then
                // never reaches completeTask.
                long totalLength = response.body().contentLength();
                // createFile deletes any existing file of that name, so writing starts from byte 0
                // of an empty file.
                File file = FileUtils.createFile(taskInfo.getSavePath(), taskInfo.getName());

                randomAccessFile = new RandomAccessFile(file, "rwd");

                // Inserted before the copy loop, so the record exists even if the download fails,
                // stops or is cancelled part way; cancel removes it again by the bare name.
                DownloadDbManager.getInstance(context).insert(new DownloadInfo(taskInfo.getUrl(), taskInfo.getSavePath(),
                        1, taskInfo.getName(),0,totalLength,"--"
                ,System.currentTimeMillis(), taskInfo.getThumb(), taskInfo.getFormat(), taskInfo.getSuffix(),false,null));

                if (taskInfo.getTotalLength() <= 0){
                    taskInfo.setTotalLength(totalLength);
                }

                // 发送总长消息
                sendTotalLengthMessage(totalLength);

                is = response.body().byteStream();

                byte[] buffer = new byte[bufferSize];
                int len;
                long offLoadLenth = 0;
                long startTime = System.currentTimeMillis();

                while ((len = is.read(buffer)) != -1) {
                    if (stopped) {
                        // 停止
                        sendStoppedMessage();
                        break;
                    }
                    if (cancelled) {
                        // 取消
                        deleteTask(taskInfo);
                        break;
                    }
                    randomAccessFile.write(buffer, 0, len);
                    offLoadLenth += len;

                    if ((System.currentTimeMillis() - startTime) > 500) {
                        startTime = System.currentTimeMillis();
                        sendProgressMessage(offLoadLenth);
                    }
                    // Compared with the server's length, not taskInfo's total, which keeps a
                    // caller-supplied value.
                    if (offLoadLenth == totalLength) {
                        // 完成
                        completeTask(taskInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendErrorMessage(e.getMessage());

            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendErrorMessage(e.getMessage());
                    }
                }
                if (response != null) {
                    response.close();
                }

                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                        sendErrorMessage(e.getMessage());
                    }
                }
            }

        }
    }


    /**
     * i is the piece index, isStop marks the last piece and lenth is the number of pieces.
     * Returns false when the piece failed, stopped or was cancelled.
     */
    private boolean downloadPiece(String url, int i, boolean isStop, int lenth){

        // Each piece opens its own request, stream and file handle and closes them in finally.
        Response response = null;
        InputStream is = null;//输入流
        RandomAccessFile randomAccessFile = null;

        try {
            response = HttpManager.getInstance().getResponse(url);

            if (response == null || !response.isSuccessful()){
                sendErrorMessage("下载失败");
                return false;
            }
            // Length of this piece alone, used for its completion check and, on piece 0, for the
            // size estimate.
            long totalLength = response.body().contentLength();
            File file;

            // Piece 0 recreates the file empty and inserts the record, so any earlier partial file
            // of that name is discarded.
            if (i == 0){
                file = FileUtils.createFile(taskInfo.getSavePath(), taskInfo.getName());
                // 总长度按分片长度乘以分片数量估算
                DownloadDbManager.getInstance(context).insert(new DownloadInfo(url, taskInfo.getSavePath(), 1, taskInfo.getName(),0,totalLength * lenth,"--"
                        ,System.currentTimeMillis(), taskInfo.getThumb(), taskInfo.getFormat(), taskInfo.getSuffix(),isBatch,null));
                // Example of the estimate: 8 pieces with a first piece of 1,048,576 bytes record
                // 8,388,608; a positive caller total is kept.
                if (taskInfo.getTotalLength() <= 0){
                    taskInfo.setTotalLength(totalLength * lenth);
                }

            }else {
                // Later pieces depend on the file piece 0 created still existing under the bare
                // name.
                file = new File(taskInfo.getSavePath(), taskInfo.getName());
            }

            randomAccessFile = new RandomAccessFile(file, "rwd");
            // Seeks to the current end so each piece is appended after the ones before it.
            randomAccessFile.seek(file.length() > -1?file.length():0);

            // 发送总长消息
            sendTotalLengthMessage(taskInfo.getTotalLength());
            is = response.body().byteStream();

            byte[] buffer = new byte[bufferSize];
            int len;
            // Counts only this piece; progress messages report the whole file written so far.
            long offLoadLenth = 0;
            long startTime = System.currentTimeMillis();

            while ((len = is.read(buffer)) != -1){
                if (stopped) {
                    sendStoppedMessage();
                    return false;
                }
                if (cancelled) {
                    deleteTask(taskInfo);
                    return false;
                }
                randomAccessFile.write(buffer, 0, len);

                offLoadLenth += len;

                if ((System.currentTimeMillis() - startTime) > 500) {
                    startTime = System.currentTimeMillis();
                    sendProgressMessage(randomAccessFile.getFilePointer());
                }
                if (offLoadLenth == totalLength && isStop) {
                    // 完成
                    completeTask(taskInfo);
                }

            }
        } catch (Exception e) {

            // The error is posted here and false ends the caller's loop, so later pieces are not
            // tried.
            e.printStackTrace();
            sendErrorMessage(e.getMessage());
            return false;

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    sendErrorMessage(e.getMessage());
                }
            }
            if (response != null) {
                response.close();
            }

            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    sendErrorMessage(e.getMessage());
                }
            }
        }
        // Returned once the stream ends, whether or not the byte count matched the piece length.
        return true;
    }

    /**
     * 发送错误消息
     *
     * @param errMsg 错误信息
     */
    private void sendErrorMessage(String errMsg) {
        Message message = Message.obtain();
        message.what = 4104;
        message.obj = errMsg;
        handler.sendMessage(message);
    }

    /**
     * 停止下载
     */
    public void stop() {
        // Only sets the flag; the download thread posts the stopped message itself after its next
        // chunk.
        stopped = true;
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // The download thread then removes the record and posts the cancel code.
        cancelled = true;
    }

    /**
     * 发送文件存在消息
     */
    private void sendFileExistsMessage() {
        handler.sendEmptyMessage(4113);
    }

    /**
     * 发送总长消息
     *
     * @param total 总长
     */
    private void sendTotalLengthMessage(long total) {
        Message message = Message.obtain();
        message.what = 4114;
        message.obj = total;
        handler.sendMessage(message);
    }

    /**
     * 发送进度更新消息
     *
     * @param current 当前进度
     */
    private void sendProgressMessage(long current) {
        Message message = Message.obtain();
        message.what = 4098;
        message.obj = current;
        handler.sendMessage(message);
    }

    /**
     * 发送停止下载消息
     */
    private void sendStoppedMessage() {
        handler.sendEmptyMessage(4099);
    }

    /**
     * 删除下载任务
     *
     * @param taskInfo 下载任务实体
     */
    private void deleteTask(DownloadInfo taskInfo) {
        // Removes only the record keyed by the bare name; the partly written file stays on disk.
        DownloadDbManager.getInstance(context).remove(taskInfo.getName());
        handler.sendEmptyMessage(4101);
    }

    /**
     * 完成下载任务
     *
     * @param taskInfo 下载任务实体
     */
    private void completeTask(DownloadInfo taskInfo) {
        // Turns the bare-name file into name plus suffix, the second name the duplicate check in
        // run looks for.
        FileUtils.renameFile(new File(taskInfo.getSavePath(), taskInfo.getName()), taskInfo.getName() + taskInfo.getSuffix());
        // Re-keys the record from the bare name to name plus suffix with status 4103.
        DownloadDbManager.getInstance(context).updateTask(taskInfo.getName(), taskInfo.getName() + taskInfo.getSuffix(), 4103);
        handler.sendEmptyMessage(4103);
    }

    private void sendStartMessage() {
        handler.sendEmptyMessage(4115);
    }

}
