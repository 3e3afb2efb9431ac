package cc.bridetec.kuqi.cjsge.media;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;

// 播放缓存任务
class PlayDownloader2 extends Thread
{

    final PlayDownloader task;

    PlayDownloader2(PlayDownloader playdownloader)
    {
        super();
        task = playdownloader;
    }

    public void run() {
        HttpURLConnection httpconnection = null;
        RandomAccessFile randomaccessfile = null;
        InputStream inputstream = null;
        try {
        	Logger.info("PLAY_ERROR_TEST", "PlayDownload开始下载");
            Logger.debug("PlayDownloader", "doDownload()");
            // When both sizes are known and equal, the cache is already complete. Only the size is
            // reported (134217730 is 0x8000002, the progress code) and no connection is opened.
            if (task.totalSize != 0 && task.fileLength != 0 && task.totalSize == task.fileLength) {
                task.callback.sendMessage(task.callback.obtainMessage(134217730, (int) task.totalSize, 0));
                return;
            }
            httpconnection = (HttpURLConnection) (new URL(task.url)).openConnection();
            httpconnection.setConnectTimeout(15000);
            httpconnection.setRequestMethod("GET");
            randomaccessfile = new RandomAccessFile(new File(task.path), "rwd");
            int i;
            // A fileLength of 0 means a fresh download. The server's content length is reported
            // and writing starts at byte 0.
            if (task.fileLength == 0L) 
            {
                i = httpconnection.getContentLength();
                task.callback.sendMessage(task.callback.obtainMessage(0x8000001, i, 0));
                randomaccessfile.seek(0L);
            } else {
                    // Otherwise only the missing tail is requested, and the file pointer moves
                    // past the cached bytes so new data lands after them.
                    httpconnection.setRequestProperty("Range", "bytes=" + task.fileLength + "-"+ task.totalSize);
                    randomaccessfile.seek(task.fileLength);
                }
            
            // offset counts bytes written to the file. Reports carry it cast to int.
            task.offset = task.fileLength;
            inputstream = httpconnection.getInputStream();
            byte abyte0[] = new byte[Constants.PLAY_BUFFER_LEN];
            int j = 0;

            // Reads fill the buffer before each write, so every write and report covers
            // PLAY_BUFFER_LEN bytes. Clearing task.running elsewhere stops the loop after the
            // current read.
            while (task.running) {
                i = inputstream.read(abyte0, j, Constants.PLAY_BUFFER_LEN - j);
                if (i == -1) {
                	task.running = false;
                }
                else {
                    j += i;
                    if (j >= Constants.PLAY_BUFFER_LEN) {
                        // If the cache file is deleted mid-download, "cacheFileRemoved" is sent
                        // with code 0x8000003 and the loop ends.
                        if (!(new File(task.path)).exists()) {
                            task.callback.sendMessage(task.callback.obtainMessage(0x8000003, "cacheFileRemoved"));
                            task.running = false;
                            j = 0;

                        } else {
                            randomaccessfile.write(abyte0, 0, j);
                            task.offset += j;
                            task.callback.sendMessage(task.callback.obtainMessage(0x8000002, (int) task.offset,0));
                            j = 0;

                        }
                    }
                }
            }
            // Writes whatever partial buffer is left when the stream ends or the loop is stopped.
            if (j != 0) {
                if (!(new File(task.path)).exists()) {
                    task.callback.sendMessage(task.callback.obtainMessage(0x8000003, "cacheFileRemoved"));

                } else {
                    randomaccessfile.write(abyte0, 0, j);
                    task.offset += j;
                    task.callback.sendMessage(task.callback.obtainMessage(0x8000002, (int) task.offset, 0));

                }
            }
            Logger.info("PLAY_ERROR_TEST", "缓存文件停止下载");
            Logger.debug("PlayDownloader", "停止下载");
            inputstream.close();
            randomaccessfile.close();
            httpconnection.disconnect();

        } catch (Exception exception) {
            // Any failure, including opening the connection or the file, is reported as 0x8000003
            // carrying the exception.
            task.callback.sendMessage(task.callback.obtainMessage(0x8000003, exception));
            Logger.info("PLAY_ERROR_TEST", "缓存文件下载出错");
            exception.printStackTrace();
            try {
                if (inputstream != null) inputstream.close();
                if (randomaccessfile != null) randomaccessfile.close();
            } catch (Exception e) {
            }
            if (httpconnection != null) httpconnection.disconnect();


        }
    }
}
