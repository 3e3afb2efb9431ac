/*
 * Finds an audio format the system player can decode by copying small test assets into the cache
 * directory and playing them, then records the result in preferences. detectSupportedFormat must
 * run first, because it stores the AssetManager in a static field that canPlayTestFile needs. It
 * tries aac, mp3 and wma in that order and stops at the first one that plays. Each outcome writes
 * a marker int plus a format and bitrate string, and PreCacheController.start() reads the marker
 * back.
 */
package cc.bridetec.kuqi.cjsge.media;

import android.content.res.AssetManager;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import cc.bridetec.kuqi.cjsge.storage.DirType;
import cc.bridetec.kuqi.cjsge.util.AppConfig;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;

/**
 * 播放能力检测工具类
 */

public class MediaCapabilities {

    /**
     * Set only by detectSupportedFormat. While it is null, canPlayTestFile returns false without
     * touching any file.
     */
    private static AssetManager assets = null;
    /**
     * Holds the probe player between its creation in canPlayTestFile and releasePlayer(). It is
     * static and shared by every call.
     */
    private static SystemNetPlayer player;

    private static void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public static boolean detectSupportedFormat(FragmentActivity context) {
        boolean result = true;

        // Without mounted external storage, aac/48k is stored as the format but no marker int is
        // written, and the method returns false before any playback test.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Logger.debug("CapabilitiesTest", "SD卡未挂载");
            PrefUtil.putString("sp_support_format", "aac");
            PrefUtil.putString("sp_support_bitrate", "48k");
            ToastUtil.show(Constants.TIP_NO_SDCARD_INIT);
            return false;
        } else {
            assets = context.getAssets();
        }

        // The first format that plays returns at once. If mp3 plays, wma is never tried.
        boolean play = canPlayTestFile("test.aac");
        if (play) {
            PrefUtil.putInt("sp_support_media_new", 134217729);
            PrefUtil.putString("sp_support_format", "aac");
            PrefUtil.putString("sp_support_bitrate", "48k");
            Logger.debug("CapabilitiesTest", "系统支持音频格式 aac");
            return result;
        }

        play = canPlayTestFile("test.mp3");
        if (play) {
            PrefUtil.putInt("sp_support_media_new", 134217730);
            PrefUtil.putString("sp_support_format", "mp3");
            PrefUtil.putString("sp_support_bitrate", "32k");
            Logger.debug("CapabilitiesTest", "系统支持音频格式 mp3");
            return result;
        }

        play = canPlayTestFile("test.wma");
        if (play) {
            PrefUtil.putInt("sp_support_media_new", 134217731);
            PrefUtil.putString("sp_support_format", "wma");
            PrefUtil.putString("sp_support_bitrate", "32k");
            Logger.debug("CapabilitiesTest", "系统支持音频格式 wma");
            return result;
        }

        Logger.debug("CapabilitiesTest", "系统不支持任何音频格式");
        // The result is still true when nothing plays. This value makes PreCacheController.start()
        // skip pre-caching, and mp3/32k is kept as a fallback.
        PrefUtil.putInt("sp_support_media_new", 134217732);
        PrefUtil.putString("sp_support_format", "mp3");
        PrefUtil.putString("sp_support_bitrate", "32k");
        return result;
    }

    /**
     * Copies the named asset into the cache directory and treats a successful play() as support.
     * If the first play() fails, it retries exactly once. Any exception while copying or playing
     * gives false.
     */
    public static boolean canPlayTestFile(String fileName) {
        boolean result = false;

        if (assets == null) {
            return result;
        }

        if (fileName == null || fileName.equals("")) {
            return result;
        }

        InputStream in = null;
        RandomAccessFile out = null;
        try {
            in = assets.open(fileName);
            File localTestFile = new File(new File(AppConfig.getDirManager().getDirPath(DirType.CACHE)), fileName);
            // Mode "rwd" writes each change to the file's content synchronously to storage.
            out = new RandomAccessFile(localTestFile, "rwd");

            byte[] buffer = new byte[Constants.BUFFER_DOWNLOADER_LEN];
            int bytesum = 0;
            int byteread = 0;

            // Each read fills the buffer from offset bytesum, and the buffer is written out only
            // when it is full. If BUFFER_DOWNLOADER_LEN were 4096 and the asset were 10000 bytes,
            // two full 4096-byte writes would happen here and the remaining 1808 bytes would be
            // written after the loop.
            while ((byteread = in.read(buffer, bytesum, Constants.BUFFER_DOWNLOADER_LEN - bytesum)) != -1) {
                bytesum += byteread;
                if (bytesum == Constants.BUFFER_DOWNLOADER_LEN) {
                    out.write(buffer, 0, bytesum);
                    bytesum = 0;
                }
            }

            if (bytesum != 0) {
                out.write(buffer, 0, bytesum);
            }

            in.close();
            out.close();

            player = new SystemNetPlayer();
            // play() returns true only when setDataSource, prepare and start all succeed, because
            // reset() inside play() turns autoplay on.
            result = player.play(localTestFile.getAbsolutePath());

            if (!result) {
                Logger.debug("CapabilitiesTest", "播放重试 " + fileName + " 2次");
                result = player.play(localTestFile.getAbsolutePath());
            }

            // On this path the probe is stopped, released and set back to null before the result
            // is returned.
            releasePlayer();
        } catch (Exception e) {
            Logger.error(e);
            result = false;
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception closeFailure) {
            }
        }

        return result;
    }
}
