/*
 * Holds the audio book being listened to as static fields, so any part of the app can read or
 * change it without passing objects around. loadBook copies a BookRecord into the book fields.
 * buildPlayItem combines those fields with one Chapter to make a DownloadTask.
 * getCurrentChapterTitle reads mChapterList at mIndex. All of this is shared global state, so call
 * loadBook before buildPlayItem.
 */
package cc.bridetec.kuqi.cjsge.media;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.BookRecord;
import cc.bridetec.kuqi.cjsge.model.Chapter;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;

/**
 * 维护当前正在听音频的各种信息，使得不同地方能够引用并使用
 */
public class PlaybackState {

    //book record
    public static int mRid;
    public static int mBookId;
    public static BookModel mCurBook;
    public static String mBookTitle;
    public static String mArtist;
    public static String mBookImgUrl;
    public static int mTotalCount;
    /**
     * -1 means no chapter is selected, so getCurrentChapterTitle returns " " until a valid index
     * is set.
     */
    public static int mIndex = -1;
    public static String mBookSummary = "";
    public static int mType;

    public static String mDigest = "";
    /**
     * Raw list whose elements are cast to Chapter when read, so an element of any other type
     * throws ClassCastException.
     */
    public static List mChapterList;
    //now playing
    public static boolean mPlaying = false;
    //error log
    public static List mErrorList =new ArrayList();
    public static Context mBubbleContext;
    public static FragmentActivity mActivity;

    // 快速构建将要播放对象
    public static DownloadTask buildPlayItem(Chapter chapter) {
        // The book id, title and type come from the current state, normally set by loadBook, not
        // from the chapter.
        return new DownloadTask(mBookId, chapter.rid, mBookTitle, chapter.url,
                0, 0, 0, "", 0, "", chapter.name,  chapter.duration, mType);
    }
    
    public static String getCurrentChapterTitle() {
        // Example: with 5 chapters, mIndex 5 fails the size check and yields " ".
        if (mChapterList == null || mIndex < 0 || mIndex >= mChapterList.size() ||((Chapter) mChapterList.get(mIndex)).name == null) {
          return " ";
        }
        return ((Chapter) mChapterList.get(mIndex)).name;
    }

    /**
     * 以书籍记录切换当前操作书籍为所给情况。
     *
     * @param record 书籍id，章节id，总章节数，书名，作者，简介，封面图片链接
     */
    public static void loadBook(BookRecord record) {
        if (record == null) {
            // A null record leaves every earlier value in place.
            return;
        }
        PlaybackState.mRid = record.rid;
        PlaybackState.mBookId = record.bookId;
        PlaybackState.mIndex = record.index;
        PlaybackState.mCurBook = record;
        PlaybackState.mType = record.type;
        PlaybackState.mDigest = record.digest;
        PlaybackState.mTotalCount = record.totalCount;
        PlaybackState.mBookTitle = record.title;
        PlaybackState.mArtist = record.artist;
        PlaybackState.mBookSummary = record.summary;
        // mChapterList and mPlaying are not touched here, so the list may still hold the previous
        // book's chapters.
        PlaybackState.mBookImgUrl = record.imgUrl;
    }
}
