package cc.bridetec.kuqi.cjsge.chapterlist;

import cc.bridetec.kuqi.cjsge.network.CompletionCallback;

/**
 * After the book detail's download tasks are stored: the chapters are loaded again so that their
 * download state shows.
 */
class DownloadCallback implements CompletionCallback {
    final BookListPresenter presenter;

    DownloadCallback(BookListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(boolean ok) {
        if (ok) {
            DownloadServiceManager.updateProgress();
            presenter.loadDetail();
        }
    }
}
