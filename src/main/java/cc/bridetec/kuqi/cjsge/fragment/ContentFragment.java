/*
 * Inflates the content layout and builds a BookListPresenter from the book model given to the
 * constructor, then forwards lifecycle calls to it: resume refreshes playback state, pause pauses
 * playback, and destroy resets the list-shown state.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.BookListPresenter;
import cc.bridetec.kuqi.cjsge.model.BookModel;

public class ContentFragment extends BaseFragment {

	private BookListPresenter presenter;
	private BookModel bookModel;

	public ContentFragment(){}

	public ContentFragment(BookModel bookModel){
		this.bookModel = bookModel;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_fragment, container,
				false);
		presenter = new BookListPresenter(view, getActivity(), bookModel, this);
		// Sets the presenter's fragment field as well, although this fragment was already passed
		// to its constructor.
		presenter.fragment = this;
		return view;
	}

	/**
	 * No null check here, so this relies on onCreateView() having built the presenter. onDestroy() below does guard.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		presenter.refreshPlaybackState();
	}

	@Override
	public final void onPause() {
		super.onPause();
		presenter.pausePlayback();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if(presenter != null) {
			presenter.resetListShown();
		}
	}
}
