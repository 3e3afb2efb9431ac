/*
 * Connects playback events to a PlayingPanel. Only the two events that carry a book id are checked
 * against the panel's bookInfo. A match calls refreshChapters, which reloads the chapter labels
 * and the download button state. Instances are created by PlayingPanel.registerPlayerListener.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.PlayEventListener;

/**
 * Forwards player events to the panel. Only position and status events for the panel's own
 * book refresh it; all other events are ignored.
 */
class PlayerEventListener
        implements PlayEventListener
{

    final PlayingPanel playingPanel;

    PlayerEventListener(PlayingPanel panel)
    {
        playingPanel = panel;
    }

    @Override
    public void onPositionChanged(boolean isPlaying, int bookId)
    {
        // A null bookInfo means the panel opened without a book, and initViews then never looked
        // up the chapter views that refreshChapters writes to, so the refresh must be skipped.
        if(playingPanel.bookInfo != null && playingPanel.bookInfo.id == bookId)
        {
            playingPanel.refreshChapters();
        }
    }

    @Override
    public void onCurrentPositionChanged(boolean isPlaying, long position)
    {
    }

    @Override
    public void onTotalBufferChanged(boolean isPlaying, long fileLength)
    {
    }

    @Override
    public void onDurationChanged(boolean isPlaying, long duration)
    {
    }

    @Override
    public void onStatusChanged(boolean isPlaying, int bookId, int errorType, int errorCode)
    {
        // Same guard as onPositionChanged. Status changes for any other book leave the screen as
        // it is.
        if(playingPanel.bookInfo != null && playingPanel.bookInfo.id == bookId)
        {
            playingPanel.refreshChapters();
        }
    }

    @Override
    public void onBufferChanged(boolean isPlaying, long bufferedLength)
    {
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying)
    {
    }
}
