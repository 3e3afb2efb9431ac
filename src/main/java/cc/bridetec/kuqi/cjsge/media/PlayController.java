/*
 * Plays one chapter of a book, from a finished download, a partial cache file or a source that a
 * worker thread fetches. play() first tears down any earlier playback with stopPlayback. It then
 * hands type 3 chapters to playLocalChapter, and sends every other type through initPlayer and a
 * UrlFetchRunnable thread. initPlayer runs loadChapter, which picks the chapter and its resume
 * position, then initLocalLoader or initCachedPlayer, which set the length and buffered bytes and
 * may start a PlayRunnable thread, and then createPlayRecord. The fields below, the static
 * PlaybackState, the static player and the global Constants buffer lengths are shared with those
 * runnables and handlers. Progress and state changes go out through four optional listeners, each
 * of which may be null.
 */
package cc.bridetec.kuqi.cjsge.media;

import android.content.Intent;
import android.os.Handler;

import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.model.Chapter;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;
import cc.bridetec.kuqi.cjsge.chapterlist.SleepTimerManager;
import cc.bridetec.kuqi.cjsge.storage.DirType;
import cc.bridetec.kuqi.cjsge.network.PlayHistoryStore;
import cc.bridetec.kuqi.cjsge.data.PlayDataStore;
import cc.bridetec.kuqi.cjsge.data.PlayRecordStore;
import cc.bridetec.kuqi.cjsge.download.DownloadStore;
import cc.bridetec.kuqi.cjsge.util.Constants;
import cc.bridetec.kuqi.cjsge.util.AppSettings;
import cc.bridetec.kuqi.cjsge.util.ToastUtil;
import cc.bridetec.kuqi.cjsge.util.Logger;
import cc.bridetec.kuqi.cjsge.util.NowPlaying;
import cc.bridetec.kuqi.cjsge.util.AppConfig;
import cc.bridetec.kuqi.cjsge.util.PrefUtil;
import cc.bridetec.kuqi.cjsge.util.AnalyticsLogger;
import cc.bridetec.kuqi.cjsge.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Timer;

/**
 * All per-playback state lives in instance fields, but player is static, so every instance shares
 * one player; stopPlayback releases it and resetState clears the fields for the next play.
 */
public class PlayController
{
  String localPath;       // 文件的本地路径
  String sourceUrl;       // 网络路径
  long fileLength;        // 文件总长度
  /**
   * Both loaders set this equal to downloadedBytes when a cache file is found.
   */
  long bufferedLength;  // 已缓冲的字节
  long downloadedBytes; // 已下载的字节
  boolean localPlayStarted;    // 标记开启播放线程
  /**
   * While true, startDownloader starts a download from byte 0 with no known length.
   */
  boolean sizeUnknown;    // 是否尚未获取到文件的大小
  /**
   * When true, neither togglePause nor resumeIfPaused resumes a paused player; resetState clears
   * it.
   */
  private boolean pauseLocked;    // 为true时不恢复暂停的播放
  /**
   * Set from chapter.duration times 1000, so a 300 s chapter gives 300000; seekTo treats a seek to
   * exactly this value as the end of the chapter.
   */
  int stopPosition;    // 章节时长(毫秒)
  long lastErrorTime = 0L;
  boolean autoNext = false;

  Handler handler;       //处理消息的handler
  private PlayDownloader downloader;     //下载器对象
  private Timer progressTimer;       // 播放进度的定时器
  static SystemNetPlayer player; //媒体播放器
  int loopCount = 1;

  int earlyCompletionCount = 0;

  /**
   * Set to downloadedBytes when a loader starts the play thread; seekTo uses a plain seek only
   * when this equals fileLength.
   */
  long bufferMark = 0L;

  int errorReplayCount = 0;
  long lastRecordSaveTime = 0L;
  int playByteOffset = 0;
  boolean resumeAfterPause = false;
  int bitrate;
  Chapter chapter;
  /**
   * Filled by loadChapter or playLocalChapter from the saved record, and stored as the new
   * record's position by createPlayRecord.
   */
  int seekOffset; // 上次的播放进度
  int errorCount = 0;
  int error31Count = 0;   // what 31 errors within the current 5 s window
  long error31WindowStart = 0L;   // start of that window
  long skipHeadMs;     // the book's skip-intro time, ms
  PlayHistoryStore historyStore;
  BookRecord playRecord;
  /**
   * Set by initCachedPlayer; may be null when no cache row exists.
   */
  DownloadTask cacheBean;
  /**
   * Set when the loaders find too few bytes to start, or when startDownloader begins a download.
   */
  boolean pendingStart; // 等待开启播放线程
  boolean longStartBuffer = false;
  long lastBufferSaveTime;
  static int reloadMessage = 0;
  long bufferingTime = 0L;
  int retryCount = 0;
  long retryTime = 0L;
  private PlayEventListener playEventListener = null;
  private StateListener chapterListener = null;
  private MediaControlListener mediaControlListener = null;
  private ControlListener controlListener = null;
  /**
   * These three are built with a back reference to this controller, so their callbacks act on the
   * fields above.
   */
  CompletionListener completionListener = new PlayCompletionListener(this);
  ErrorListener errorListener = new PlayErrorListener(this);
  Handler mainHandler = new ReloadHandler(this);

  public PlayController()
  {
    Logger.debug("PlayController", "PlayController()");

    historyStore = new PlayHistoryStore();
  }

  /**
   * Runs last in stopPlayback. It leaves chapter, playRecord, cacheBean, stopPosition, the error
   * and retry counters and longStartBuffer as they are.
   */
  private void resetState()
  {
    localPath = "";
    sourceUrl = "";
    fileLength = 0L;
    bufferedLength = 0L;
    downloadedBytes = 0L;
    localPlayStarted = false;
    sizeUnknown = true;
    pauseLocked = false;
    seekOffset = 0;
    lastErrorTime = 0L;
    autoNext = false;
    loopCount = 1;
    earlyCompletionCount = 0;
    // With handler null, startDownloader does nothing until initPlayer creates a new PlayHandler.
    handler = null;

    lastBufferSaveTime = 0L;
    bufferMark = 0L;
    playByteOffset = 0;
    lastRecordSaveTime = 0L;

    PlaybackState.mPlaying = false;
  }

  /**
   * Clears longStartBuffer and retryCount as playNext does, but leaves PlaybackState.mIndex alone;
   * it only sends the intent.
   */
  final void sendNextBroadcast()
  {
    notifyBufferEnd();

    longStartBuffer = false;
    retryCount = 0;

    // 主动请求下一首
    Intent intent = new Intent("kw.mingxi.next");

    // Uses the activity as sender when one is set, otherwise the bubble context.
    if (PlaybackState.mActivity != null)
    {
      PlaybackState.mActivity.sendBroadcast(intent);
    }
    else
    {
      PlaybackState.mBubbleContext.sendBroadcast(intent);
    }

    Logger.trace("PLAY_ERROR_TEST", "发送播放下一首广播");
  }

  /**
   * Sizes scale with bitrate. 128 * bitrate bytes is one second of audio at bitrate kbps, counting
   * 1024 bits per kilobit. At 64 kbps that unit is 8192, so start is 40960 (81920 when
   * longStartBuffer), pause is 24576 and resume is 40960. The results go into global Constants
   * fields that the start checks in both loaders read.
   */
  final void configureBuffers(int bitrate, String format)
  {
    // 根据码率计算缓冲
    if (longStartBuffer)
    {
      Constants.BUFFER_START_LEN = 10 * (128 * bitrate);
    }
    else
    {
      Constants.BUFFER_START_LEN = 5 * (128 * bitrate);
    }

    Constants.BUFFER_PAUSE_LEN = (3 * (128 * bitrate));
    Constants.BUFFER_RESUME_LEN = (5 * (128 * bitrate));

    // 特殊处理
    if (format.equals("wma"))
    {
      // Floors for wma: at 64 kbps the start length of 40960 is raised to 200000 and the pause
      // length of 24576 to 100000.
      Constants.BUFFER_START_LEN = Math.max(Constants.BUFFER_START_LEN, 200000L);
      Constants.BUFFER_PAUSE_LEN = Math.max(Constants.BUFFER_PAUSE_LEN, 100000L);
      Constants.BUFFER_RESUME_LEN = Math.max(Constants.BUFFER_RESUME_LEN, 200000L);
    }
    else if (format.equals("aac"))
    {
      // For aac the start length ignores bitrate: 50 MiB when longStartBuffer, otherwise 128 KiB.
      // Resume keeps its bitrate value and pause gets a 20480 floor.
      if (longStartBuffer)
      {
        Constants.BUFFER_START_LEN = 50 * (1024 * 1024);
      }
      else
      {
        Constants.BUFFER_START_LEN = 128 * 1024;
      }

      // At 64 kbps pause is already 24576, so this floor only matters below about 54 kbps, where 3
      // * 128 * bitrate drops under 20480.
      Constants.BUFFER_PAUSE_LEN = Math.max(Constants.BUFFER_PAUSE_LEN, 20480L);
    }

    Logger.debug("PlayController", "start: " + Constants.BUFFER_START_LEN
        + ", pause: " + Constants.BUFFER_PAUSE_LEN + ", resume: " + Constants.BUFFER_RESUME_LEN);
    Logger.debug("PlayController", "bitrate: " + bitrate + " kbps");
  }

  /**
   * Reads the whole log file into memory and writes it back with the message added, so each call
   * costs time in proportion to the file size; synchronized so two appends cannot interleave.
   */
  private synchronized void appendLog(String message)
  {
    File logDir = new File(AppConfig.getDirManager().getDirPath(DirType.LOG));

    if (!logDir.exists())
    {
      // mkdir makes only the last directory level, so a missing parent leaves the directory absent
      // and the file step fails into the catch.
      logDir.mkdir();
    }

    try
    {
      File logFile = new File(logDir, "playController_log.txt");

      if (!logFile.exists())
      {
        logFile.createNewFile();
      }
      BufferedReader reader = new BufferedReader(new FileReader(logFile));

      // The message is added with no newline, but each earlier line regains one when it is read
      // back, so each message lands on its own line.
      String content = "";

      while (true)
      {
        String line = reader.readLine();

        if (line == null)
        {
          reader.close();

          String log = content + message;

          Logger.debug("PlayController", "savedfile==" + logFile);

          // Has no effect when the file already exists; the stream below truncates and rewrites
          // it.
          logFile.createNewFile();

          FileOutputStream out = new FileOutputStream(logFile);

          out.write(log.getBytes());
          out.close();

          return;
        }

        content = content + line + "\n";

      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  /**
   * Both overloads prefix "PlayController" to the message, so callers pass text starting with a
   * space.
   */
  final void handleError(String message, Exception e)
  {
    AnalyticsLogger.logException("PlayController" + message, e);
  }

  final void handleError(String message)
  {
    AnalyticsLogger.reportBug("PlayController" + message);
  }

  // 初始化章节和加载数据, 成功后建立播放记录
  private boolean initPlayer()
  {
    Logger.debug("PlayController", "init");

    boolean initialized = false;

    // loadChapter must run first because it sets chapter and PlaybackState.mRid, which both loaders
    // look up.
    if (loadChapter())
    {
      // initLocalLoader also returns true when nothing is cached, because the fetch thread that
      // play starts supplies the data.
      if (initLocalLoader())
      {
        try
        {
          // 保存播放记录
          createPlayRecord();

          AppSettings.isFirstClickPlayBtn = true;

          handleError(chapter.name);
          handler = new PlayHandler(this);
          // chapter.duration is in seconds; 300 becomes 300000 ms, which listeners receive as the
          // duration.
          stopPosition = (1000 * chapter.duration);
          notifyDuration(stopPosition);
          NowPlaying.setTitle(chapter.name + "-" + chapter.section);
          initialized = true;
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          initialized = false;
        }
      }
    }

    return initialized;
  }

  // 创建播放记录
  private void createPlayRecord()
  {
    // Builds the record from the current chapter and PlaybackState; it replaces any older record
    // object held in playRecord.
    playRecord = new BookRecord();

    playRecord.totalCount = PlaybackState.mTotalCount;
    playRecord.index = PlaybackState.mIndex;
    // The position that playback resumes at, so that a stop before the player starts keeps it.
    playRecord.position = seekOffset;
    playRecord.bookId = PlaybackState.mBookId;
    playRecord.rid = chapter.rid;
    playRecord.name = chapter.name;
    playRecord.type = PlaybackState.mType;
    playRecord.section = chapter.section;
    playRecord.summary = PlaybackState.mBookSummary;
    playRecord.imgUrl = PlaybackState.mBookImgUrl;

    Logger.info("PlayController", "当前播放: " + chapter.name);

    // A null title stays null, and a title already containing "-" is kept as is, so the section is
    // never appended twice; a chapter without a section appends none.
    if ((PlaybackState.mBookTitle == null) || (PlaybackState.mBookTitle.contains("-")) || (chapter.section == null))
    {
      playRecord.title = PlaybackState.mBookTitle;
    }
    else
    {
      playRecord.title = (PlaybackState.mBookTitle + "-" + chapter.section);
    }

    // The stored record is what the next loadChapter or playLocalChapter reads back, and
    // stopPlayback later updates it with the player's position.
    PlayRecordStore.getInstance().save(playRecord);
    notifyChapterStarted();
  }

  // 初始化当前播放的卷或单一记录
  private boolean loadChapter()
  {
    try
    {
      // Any exception here, including an mIndex outside the list after playNext or playPrevious,
      // ends the loading mark and returns false with chapter left null.
      chapter = null;

      // The empty-list branch puts the rid of the chapter that played before into the error list,
      // reports code 0x05, clears the loading mark and falls through to return false.
      if ((PlaybackState.mChapterList == null) || (PlaybackState.mChapterList.size() == 0))
      {
        PlaybackState.mErrorList.add(Integer.valueOf(PlaybackState.mRid));

        notifyError(PlaybackState.mBookId, 0, 0x05);
        handleError(" ChapterListIsNull");
        notifyLoading(false);
      }
      else
      {
        // 取当前播放卷
        chapter = ((Chapter) PlaybackState.mChapterList.get(PlaybackState.mIndex));

        Logger.debug("PlayController", "初始化chapter，mIndex=" + PlaybackState.mIndex + ", title=" + chapter.name);

        int rid = chapter.rid;
        // Published globally because both loaders and the error list key on PlaybackState.mRid.
        PlaybackState.mRid = rid;

        // 保存至目前播放
        PlayDataStore.getInstance().addPlayItem(PlaybackState.buildPlayItem(chapter));

        // 如果已在播放错误列表，则将其移除
        int n = PlaybackState.mErrorList.indexOf(rid);

        if (n != -1)
        {
          PlaybackState.mErrorList.remove(n);
        }

        // 如果播放记录存在，则取出上次播放进度
        BookRecord record = PlayRecordStore.getInstance().find(rid);

        // The saved record is read here, before createPlayRecord in initPlayer saves a fresh
        // record with seekOffset as its position.
        if (record != null)
        {
          // Only the last chapter restarts when nearly done. For a 600 s chapter saved at 595000
          // ms, 600000 - 595000 = 5000 is within 10000, so playback starts at 0; at 580000 the gap
          // is 20000 and it resumes there.
          if (PlaybackState.mIndex == PlaybackState.mChapterList.size() - 1)
          {
            if (10000 >= 1000 * chapter.duration - record.position)
            {
              seekOffset = 0;
            }
            else
            {
              seekOffset = record.position;
            }
          }
          else
          {
            seekOffset = record.position;
          }
        }

        Logger.trace("PLAY_ERROR_TEST", "initChapter()--true");

        return true;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      Logger.trace("PLAY_ERROR_TEST", "initChapter()--excep--false");
      notifyLoading(false);

      return false;
    }

    Logger.trace("PLAY_ERROR_TEST", "initChapter()--false");

    return false;
  }

  private boolean initLocalLoader()
  {
    boolean b = true;
    try
    {
      Logger.debug("PlayController", "initLoader");
      // 取数据库中的下载数据
      DownloadTask bean = DownloadStore.getInstance().getTask(PlaybackState.mRid);
      if ((bean != null) && (bean.status == 2))
      {
        // A zero length returns true with sizeUnknown still set, so playback proceeds as if
        // nothing were cached.
        if (bean.fileLength != 0)
        {
          // 获取文件长度
          sizeUnknown = false;
          fileLength = bean.fileLength;
          Logger.debug("PlayController", "取得文件长度  " + fileLength);
          notifyFileLength(fileLength);
        }
        else
        {
          return b;
        }

        // 判断是否有缓存
        if (bean.downloadedSize != 0L)
        {
          String path = ToastUtil.getSavedPath(bean);
          // The download row points at a missing file, so its url info and status are reset, the
          // length is forgotten, the resume position drops to 0 and the cache path is tried
          // instead.
          if (!new File(path).exists())
          {
            DownloadStore.getInstance().setUrlInfo(PlaybackState.mRid, "", "");
            // 更新数据库
            DownloadStore.getInstance().setStatus(PlaybackState.mRid, 0);
            sizeUnknown = true;
            fileLength = 0L;
            Logger.debug("PlayController", "文件不存在");
            seekOffset = 0;
            return initCachedPlayer();
          }
          else
          {
            // 有缓存, 准备本地播放
            localPath = path;
            Logger.debug("PlayController", "已下载, 开始播放");
            downloadedBytes = bean.downloadedSize;
            bufferedLength = downloadedBytes;
            notifyBufferedLength(downloadedBytes);
            Logger.debug("PlayController", "播放缓存的作品 mPath= " + localPath);
            // 启动播放线程

            pendingStart = true;
            // The threshold is whatever BUFFER_START_LEN configureBuffers last set; below it
            // pendingStart stays true and no thread starts here.
            if ((!localPlayStarted) && (pendingStart) && (downloadedBytes >= Constants.BUFFER_START_LEN))
            {
              Logger.debug("PlayController", "启动播放线程");
              bufferMark = downloadedBytes;
              localPlayStarted = true;
              pendingStart = false;

              Thread localThread = new Thread(new PlayRunnable(this));
              localThread.setName("LocalPlayerThread");
              localThread.start();
            }
            return b;

          }

        }
        // A completed task with no downloaded bytes returns true without starting anything.
        return b;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return false;
    }

    b = initCachedPlayer();

    return b;
  }

  /**
   * 从数据库中的缓存数据初始化播放
   */
  private boolean initCachedPlayer()
  {
    boolean b = false;
    try
    {
      // 取缓存数据
      cacheBean = PlayDataStore.getInstance().getTask(PlaybackState.mRid);
      Logger.debug("PlayController", "mLoadbean " + cacheBean);

      // 为空
      if (cacheBean == null)
      {
        // 加入错误列表
        PlaybackState.mErrorList.add(Integer.valueOf(PlaybackState.mRid));

        // 未缓存播放失败
        handleError(" playCacheDataNotFoundInDatabase");

        notifyError(PlaybackState.mBookId, 0, 0x06);

        notifyLoading(false);
      }
      else
      {
        // 是否包含有效缓存信息
        if ((!StringUtils.isEmpty(cacheBean.sig)) && (0L != cacheBean.fileLength))
        {
          // 获取文件长度
          sizeUnknown = false;
          fileLength = cacheBean.fileLength;
          Logger.debug("PlayController", "取得文件长度  " + fileLength);
          notifyFileLength(fileLength);

          // 判断是否有缓存
          if (cacheBean.downloadedSize != 0L)
          {
            // 缓存文件路径
            String path = ToastUtil.getCachePath(chapter.rid + "", cacheBean.format);

            // 如果文件已经被删除
            if (!new File(path).exists())
            {
              Logger.debug("PlayController", "缓存文件已删除");

              seekOffset = 0;
              Logger.trace("PLAY_ERROR_TEST", "缓存文件已删除");
              b = true;

              return b;
            }
            else
            {
              // 有缓存, 准备本地播放
              Logger.debug("PlayController", "有缓存, 开始播放");

              downloadedBytes = cacheBean.downloadedSize;
              bufferedLength = downloadedBytes;
              notifyBufferedLength(downloadedBytes);

              localPath = ToastUtil.getCachePath(chapter.rid + "", cacheBean.format);

              Logger.debug("PlayController", "播放缓存的作品 mPath= " + localPath);
              // 启动播放线程

              pendingStart = true;
              if ((!localPlayStarted) && (pendingStart) && (downloadedBytes >= Constants.BUFFER_START_LEN))
              {
                Logger.debug("PlayController", "启动播放线程");
                bufferMark = downloadedBytes;
                localPlayStarted = true;
                pendingStart = false;
                Logger.trace("PLAY_ERROR_TEST", "播放缓存的作品");

                Thread localThread = new Thread(new PlayRunnable(this));
                localThread.setName("NetPlayerThead");
                localThread.start();
              }
            }
          }
        }
        // A row with no downloaded bytes, or one that has not reached the start threshold, still
        // counts as success.
        b = true;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return false;
    }

    return b;
  }

  /**
   * Plays a chapter whose path is already local: no loader, no downloader and no PlayHandler is
   * created. It does nothing when mIndex is -1 or the list is missing or empty.
   */
  private void playLocalChapter()
  {
    if ((PlaybackState.mIndex != -1) && (PlaybackState.mChapterList != null) && (PlaybackState.mChapterList.size() != 0))
    {
      // An index past the end is clamped to the last chapter, so playNext on the last chapter
      // replays it.
      if (PlaybackState.mIndex < PlaybackState.mChapterList.size())
      {
        chapter = ((Chapter) PlaybackState.mChapterList.get(PlaybackState.mIndex));
      }
      else
      {
        chapter = ((Chapter) PlaybackState.mChapterList.get(-1 + PlaybackState.mChapterList.size()));
      }

      localPath = chapter.path;

      // The fixed 1000 is sent as both total and buffered length, so listeners see the file as
      // fully buffered.
      notifyFileLength(1000L);
      notifyBufferedLength(1000L);

      Logger.debug("PlayController", "启动播放线程");
      PlaybackState.mPlaying = true;
      PlaybackState.mRid = chapter.rid;

      AppSettings.isFirstClickPlayBtn = true;

      // Unlike loadChapter, any saved position is used here, even near the end of the last
      // chapter.
      BookRecord record = PlayRecordStore.getInstance().find(chapter.rid);

      // Read before createPlayRecord below saves a record with seekOffset as its position.
      if (record != null)
      {
        seekOffset = record.position;
      }

      createPlayRecord();

      handleError(chapter.name);
      try
      {
        appendLog("开始播放 " + chapter.name);

        Logger.info("test", "开始播放 " + chapter.name);
        localPlayStarted = true;
        pendingStart = false;
        Logger.trace("PLAY_ERROR_TEST", "开始进入本地播放");
        Thread localThread = new Thread(new PlayRunnable(this));
        localThread.setName("PlayRunnable");
        localThread.start();
        NowPlaying.setTitle(chapter.name);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }

  /**
   * Does nothing while handler is null, so it only acts after initPlayer has succeeded.
   */
  final void startDownloader()
  {
    Logger.info("PlayController", "DownloadRunnable");

    if (handler != null)
    {
      // A known length resumes from downloadedBytes; an unknown one starts from 0 with a length of
      // 0.
      if (sizeUnknown)
      {
        downloader = new PlayDownloader(sourceUrl, localPath, 0L, 0L, handler);
      }
      else
      {
        downloader = new PlayDownloader(sourceUrl, localPath, downloadedBytes, fileLength, handler);
      }

      if (downloader != null)
      {
        downloader.start();
        // Marks that the play thread should start once enough bytes have arrived.
        pendingStart = true;
      }
    }
  }

  /**
   * Counts finished chapters when a sleep-after-N mode is set. With SLEEP_SETS_MODE 3, the third
   * call cancels the sleep message and returns true. The count is not reset here, so later calls
   * return false.
   */
  final boolean checkSleepSetsEnd()
  {
    if (AppSettings.SLEEP_SETS_MODE != -1)
    {
      AppSettings.SLEEP_SETS_COUNT = (1 + AppSettings.SLEEP_SETS_COUNT);
      Logger.trace("playend", AppSettings.SLEEP_SETS_COUNT + "");

      if (AppSettings.SLEEP_SETS_COUNT == AppSettings.SLEEP_SETS_MODE)
      {
        SleepTimerManager.getInstance(AppSettings.MainActivity).cancelSleepMessage();

        return true;
      }
    }

    return false;
  }

  final void startProgressTimer()
  {
    progressTimer = new Timer();
    // The PositionTimerTask runs every second after a one-second delay until stopPlayback cancels
    // the timer.
    progressTimer.schedule(new PositionTimerTask(this), 1000L, 1000L);
  }

  final void stopPlayback()
  {
    try
    {
      // The listeners are reset first, so the display clears even if a later step throws.
      notifyLoading(false);
      notifyPlaybackState(true);
      notifyFileLength(0L);
      notifyBufferedLength(0L);
      notifyDuration(0L);
      notifyCurrentPosition(0L);
      notifyReset();
      // 更新播放记录
      if ((player != null) && (playRecord != null) && (chapter != null))
      {
        playRecord.position = player.getCurrentPosition();

        PlayRecordStore.getInstance().update(playRecord);
      }
      pendingStart = false;
      NowPlaying.setTitle("");
      if (downloader != null)
      {
        downloader.stop();
        downloader = null;

        Logger.trace("PLAY_ERROR_TEST", "mDownloader.stop()");
      }

      if (player != null)
      {
        player.stop();
        player.release();
        player = null;

        Logger.trace("PLAY_ERROR_TEST", "mPlayer.release()");
      }

      if (progressTimer != null)
      {
        progressTimer.purge();
        progressTimer.cancel();
        progressTimer = null;
      }
      resetState();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public final synchronized void play()
  {
    Logger.debug("PlayController", "play()");

    // 设备不支持播放时只给出提示
    if (PrefUtil.getInt("sp_support_media_new", -1) == 134217732)
    {
      ToastUtil.show(Constants.TIP_NOT_SUPPORT);
    }
    else
    {
      Constants.RESTART_APP = false;

      // 停止之前的播放
      stopPlayback();

      Logger.trace("PLAY_ERROR_TEST", "play()中的stopPlay()执行完毕");

      notifyLoading(true);

      // Type 3 plays a file already on the device; every other type goes through initPlayer and
      // the fetch thread.
      if (PlaybackState.mType == 3)
      {
        AnalyticsLogger.logEvent("PlayLocalCount");
        playLocalChapter();

      }
      else
      {
        AnalyticsLogger.logEvent("PlayCount");

        // 必须先初始化才能播放
        if (initPlayer())
        {
          if (chapter != null)
          {
            try
            {
              appendLog("开始播放 " + chapter.name);

              Logger.info("test", "开始播放 " + chapter.name);
            }
            catch (Exception localException)
            {
              localException.printStackTrace();
            }
          }
          // Set before any data arrives; the fetch thread started below carries the rest of the
          // work.
          PlaybackState.mPlaying = true;
          // 启动数据拉取线程
          Thread localThread = new Thread(new UrlFetchRunnable(this));
          localThread.setName("AslRunnable");
          localThread.start();
        }
      }
    }
  }

  /**
   * Every notify method checks its listener for null, so listeners are optional.
   */
  final void notifyError(int bookId, int errorType, int errorCode)
  {
    if (playEventListener != null)
    {
      playEventListener.onStatusChanged(false, bookId, errorType, errorCode);
    }
  }

  final void notifyFileLength(long fileLength)
  {
    if (playEventListener != null)
    {
      playEventListener.onTotalBufferChanged(false, fileLength);
    }
  }

  public final void setMediaControlListener(MediaControlListener listener)
  {
    mediaControlListener = listener;
  }

  public final void setControlListener(ControlListener listener)
  {
    controlListener = listener;
  }

  public final void setPlayEventListener(PlayEventListener listener)
  {
    playEventListener = listener;
  }

  public final void setChapterListener(StateListener listener)
  {
    chapterListener = listener;
  }

  final void notifyPlaybackState(boolean paused)
  {
    if (mediaControlListener != null)
    {
      mediaControlListener.onPlayStateChanged(paused);
    }
  }

  public final boolean seekTo(int position)
  {
    boolean b;

    try
    {
      // 跳到结尾时停止播放, 发送下一首广播
      if (position == stopPosition)
      {
        stopPlayback();
        sendNextBroadcast();

        b = true;
      }
      else if (player == null)
      {
        Logger.debug("starttime", "mPlayer == null");

        b = false;
      }
      else if (!player.isPrepared())
      {
        Logger.debug("starttime", "!mPlayer.isPrepared()");

        b = false;
      }

      else if ((player.isPlaying()) || (player.isPaused()))
      {
        Logger.debug("starttime", "1");

        // When the whole file is present a plain seek is enough; otherwise playFrom is used, since
        // the target may not be buffered yet.
        if (bufferMark == fileLength)
        {
          Logger.debug("starttime", "1whereto" + position);
          player.seekTo(position);
        }
        else
        {
          Logger.debug("starttime", "2whereto" + position);
          player.playFrom(position);
        }

        b = true;
      }
      else
      {
        b = false;
      }

    }

    catch (Exception localException)
    {

      localException.printStackTrace();

      b = false;
    }

    return b;
  }

  final void notifyPosition(int position)
  {
    if (playEventListener != null)
    {
      playEventListener.onPositionChanged(false, position);
    }
  }

  final void notifyBufferedLength(long bufferedLength)
  {
    if (playEventListener != null)
    {
      playEventListener.onBufferChanged(false, bufferedLength);
    }
  }

  final void notifyLoading(boolean loading)
  {
    if (mediaControlListener != null)
    {
      mediaControlListener.onLoadingChanged(loading);
    }
  }

  public final boolean isPlaying()
  {
    if (player == null)
    {
      return false;
    }
    return player.isPlaying();
  }

  final void notifyDuration(long duration)
  {
    if (playEventListener != null)
    {
      playEventListener.onDurationChanged(false, duration);
    }
  }

  /**
   * Returns true when the player ends up paused or cannot be resumed, and false after a resume or
   * when there is no player.
   */
  public final boolean togglePause()
  {
    boolean b = false;

    try
    {
      if (player != null)
      {
        if (player.isPlaying())
        {
          player.pause();
          PlaybackState.mPlaying = false;

          notifyPlaybackState(true);

          b = true;
        }
        else if ((player.isPaused()) && (!pauseLocked))
        {
          player.resume();
          PlaybackState.mPlaying = true;

          notifyPlaybackState(false);

          b = false;
        }
        else
        {
          b = true;
        }

      }

    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      b = true;
    }

    return b;
  }

  final void notifyCurrentPosition(long position)
  {
    if (playEventListener != null)
    {
      playEventListener.onCurrentPositionChanged(false, position);
    }
  }

  /**
   * Resumes only a pause made by pauseIfPlaying, which sets resumeAfterPause; a pause made by
   * togglePause is left alone. Like pauseIfPlaying, it leaves PlaybackState.mPlaying unchanged.
   */
  public final boolean resumeIfPaused()
  {
    boolean b = false;

    try
    {
      if ((player == null) || (!resumeAfterPause) || (!player.isPaused()) || (pauseLocked))
      {
        b = false;
      }
      else
      {
        player.resume();
        resumeAfterPause = false;

        notifyPlaybackState(false);

        b = true;
      }

    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }

    return b;
  }

  public final boolean pauseIfPlaying()
  {
    boolean b = false;
    try
    {
      // Unlike togglePause, this leaves PlaybackState.mPlaying unchanged.
      if ((player != null) && (player.isPlaying()))
      {
        player.pause();
        resumeAfterPause = true;

        notifyPlaybackState(true);

        b = true;
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }

    return b;
  }

  /** Plays the current chapter again, from its saved position. */
  final void replay()
  {
    play();
  }

  public final boolean isPaused()
  {
    return (player != null) && player.isPaused();
  }

  /**
   * Clears longStartBuffer and retryCount so the next chapter starts with the short start buffer
   * and no retries counted.
   */
  public final void playNext()
  {
    longStartBuffer = false;
    retryCount = 0;

    Logger.info("PlayController", "下一首");
    // The index is not bounded here; loadChapter handles an index outside the list.
    PlaybackState.mIndex += 1;

    play();
  }

  public final void playPrevious()
  {
    longStartBuffer = false;
    retryCount = 0;

    Logger.info("PlayController", "上一首");
    // At index 0 this gives -1; loadChapter's get then throws and play ends with loading cleared,
    // while for type 3 playLocalChapter's guard skips it.
    PlaybackState.mIndex -= 1;

    play();
  }

  /**
   * Clears both error counters and stops; it does not start playback again.
   */
  public final void restartPlayback()
  {
    errorCount = 0;
    errorReplayCount = 0;
    stopPlayback();
  }

  public final void stop()
  {
    stopPlayback();
    try
    {
      // stopPlayback already nulls player, so this release only runs when stopPlayback threw
      // before that step.
      if (player != null)
      {
        player.release();
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  final void notifyReset()
  {
    if (playEventListener != null)
    {
      // Sent by stopPlayback as part of clearing the listeners' state.
      playEventListener.onPlayStateChanged(false);
    }
  }

  final void notifyChapterStarted()
  {
    if (chapterListener != null)
    {
      chapterListener.onOpen();
    }
  }

  final void notifyRecordSaved()
  {
    if (chapterListener != null)
    {
      chapterListener.onClose();
    }
  }

  final void notifyBufferStart()
  {
    if (controlListener != null)
    {
      controlListener.onPrepare();
    }
  }

  /**
   * sendNextBroadcast calls this, so the buffering display ends before the next chapter is
   * requested.
   */
  final void notifyBufferEnd()
  {
    if (controlListener != null)
    {
      controlListener.onRelease();
    }
  }
}
