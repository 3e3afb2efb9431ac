/*
 * Downloads task.url into the cache file at task.path, resuming from task.startOffset, and reports
 * progress through messages on task.callback. A start offset of zero reports the server's content
 * length with 0x8000001; otherwise a Range header asks for the rest and writing resumes at that
 * offset. Data collect in a PLAY_BUFFER_LEN buffer that is written when full and once more at the
 * end, each write followed by a 0x8000002 message carrying task.offset. The loop runs while
 * task.running stays true; it ends at end of stream or when the cache file is gone, and failures
 * are reported with 0x8000003.
 */
package cc.bridetec.kuqi.cjsge.media;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;

// 播放缓存任务
class PlayDownloadThread extends Thread
{

    /**
     * Shared state: this thread reads url, path, startOffset, totalSize and running, and writes
     * offset and running.
     */
    final PlayDownloader task;

    PlayDownloadThread(PlayDownloader downloader)
    {
        super();
        task = downloader;
    }

    public void run() {
        HttpURLConnection connection = null;
        RandomAccessFile file = null;
        InputStream input = null;
        try {
        	Logger.info("PLAY_ERROR_TEST", "PlayDownload开始下载");
            Logger.debug("PlayDownloader", "doDownload()");
            // A nonzero resume point equal to a nonzero total means the file is complete. It
            // reports totalSize with 134217730, the same value as 0x8000002, and returns before
            // any connection is opened.
            if (task.totalSize != 0 && task.startOffset != 0 && task.totalSize == task.startOffset) {
                task.callback.sendMessage(task.callback.obtainMessage(134217730, (int) task.totalSize, 0));
                return;
            }
            connection = (HttpURLConnection) (new URL(task.url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            file = new RandomAccessFile(new File(task.path), "rwd");
            // A startOffset of 0 means a fresh download. The server's content length is reported
            // and writing starts at byte 0.
            if (task.startOffset == 0L) 
            {
                task.callback.sendMessage(task.callback.obtainMessage(0x8000001, connection.getContentLength(), 0));
                file.seek(0L);
            } else {
                    // Asks only for the remaining bytes: startOffset 1000 and totalSize 5000 send
                    // Range bytes=1000-5000.
                    connection.setRequestProperty("Range", "bytes=" + task.startOffset + "-"+ task.totalSize);
                    file.seek(task.startOffset);
                }
            
            task.offset = task.startOffset;
            input = connection.getInputStream();
            byte[] buffer = new byte[Constants.PLAY_BUFFER_LEN];
            int filled = 0;

            while (task.running) {
                // Each read asks only for the space left, so filled never exceeds PLAY_BUFFER_LEN
                // and a full buffer is written as one chunk.
                int read = input.read(buffer, filled, Constants.PLAY_BUFFER_LEN - filled);
                if (read == -1) {
                	task.running = false;
                }
                else {
                    filled += read;
                    if (filled >= Constants.PLAY_BUFFER_LEN) {
                        // The file is checked before every write; if it has been deleted, the
                        // download stops and the buffered bytes are dropped.
                        if (!(new File(task.path)).exists()) {
                            task.callback.sendMessage(task.callback.obtainMessage(0x8000003, "cacheFileRemoved"));
                            task.running = false;
                            filled = 0;

                        } else {
                            file.write(buffer, 0, filled);
                            task.offset += filled;
                            // The cumulative count is cast to int and wraps past
                            // Integer.MAX_VALUE.
                            task.callback.sendMessage(task.callback.obtainMessage(0x8000002, (int) task.offset,0));
                            filled = 0;

                        }
                    }
                }
            }
            // Flushes the partial buffer left at end of stream, with the same deletion check.
            if (filled != 0) {
                if (!(new File(task.path)).exists()) {
                    task.callback.sendMessage(task.callback.obtainMessage(0x8000003, "cacheFileRemoved"));

                } else {
                    file.write(buffer, 0, filled);
                    task.offset += filled;
                    task.callback.sendMessage(task.callback.obtainMessage(0x8000002, (int) task.offset, 0));

                }
            }
            Logger.info("PLAY_ERROR_TEST", "缓存文件停止下载");
            Logger.debug("PlayDownloader", "停止下载");
            input.close();
            file.close();
            connection.disconnect();

        } catch (Exception e) {
            // Any failure, such as a timeout, an HTTP error status or a file error, is sent with
            // 0x8000003, and whatever was opened is then closed.
            task.callback.sendMessage(task.callback.obtainMessage(0x8000003, e));
            Logger.info("PLAY_ERROR_TEST", "缓存文件下载出错");
            e.printStackTrace();
            try {
                if (input != null) input.close();
                if (file != null) file.close();
            } catch (Exception closeFailure) {
            }
            if (connection != null) connection.disconnect();


        }
    }
}
