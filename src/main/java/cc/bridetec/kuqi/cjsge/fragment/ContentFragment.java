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

	/**
	 * Leaves bookModel null, and that null is what the presenter receives.
	 */
	public ContentFragment(){}

	public ContentFragment(BookModel bookModel){
		this.bookModel = bookModel;
	}

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.content_fragment, container,
				false);
		presenter = new BookListPresenter(view, c(), bookModel, this);
		presenter.fragment = this;
		return view;
	}

	/**
	 * No null check here, so this relies on a() having built the presenter. l() below does guard.
	 */
	@Override
	public final void h() {
		super.h();
		presenter.resume();
	}

	@Override
	public final void i() {
		super.i();
		presenter.pause();
	}

	@Override
	public final void l() {
		super.l();
		if(presenter != null) {
			presenter.release();
		}
	}
}
