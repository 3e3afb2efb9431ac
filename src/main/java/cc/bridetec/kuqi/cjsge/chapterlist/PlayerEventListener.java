package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.media.DownloadListener;

/**
 * Forwards player download events to the panel. Only count and range events for the panel's own
 * book refresh it; all other events are ignored.
 */
class PlayerEventListener
        implements DownloadListener
{

    final PlayingPanel playingPanel;

    PlayerEventListener(PlayingPanel panel)
    {
        playingPanel = panel;
    }

    @Override
    public void onDownloadCount(boolean isPlaying, int bookId)
    {
        // bookInfo is null when the panel was built without a book. This check keeps
        // refreshChapters from running in that case.
        if(playingPanel.bookInfo != null && playingPanel.bookInfo.id == bookId)
        {
            playingPanel.refreshChapters();
        }
    }

    @Override
    public void onDownloadDone(boolean isPlaying, long offset)
    {
    }

    @Override
    public void onDownloadOffset(boolean isPlaying, long offset)
    {
    }

    @Override
    public void onDownloadProgress(boolean isPlaying, long offset)
    {
    }

    @Override
    public void onDownloadRange(boolean isPlaying, int bookId, int start, int end)
    {
        if(playingPanel.bookInfo != null && playingPanel.bookInfo.id == bookId)
        {
            playingPanel.refreshChapters();
        }
    }

    @Override
    public void onDownloadSize(boolean isPlaying, long offset)
    {
    }

    @Override
    public void onDownloadState(boolean isPlaying)
    {
    }
}
