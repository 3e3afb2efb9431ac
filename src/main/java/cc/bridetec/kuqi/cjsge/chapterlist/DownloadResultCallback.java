/*
 * Receives the result of a chapter download and, only when it succeeded, asks
 * DownloadServiceManager to update the download progress; a failed result does nothing.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.network.CompletionCallback;

class DownloadResultCallback implements CompletionCallback
{

    final PlayingPanel playingPanel;

    DownloadResultCallback(PlayingPanel panel)
    {
        playingPanel = panel;
    }

    @Override
    public void onComplete(boolean result)
    {
        if(result)
        {
            DownloadServiceManager.updateProgress();
        }
    }
}
