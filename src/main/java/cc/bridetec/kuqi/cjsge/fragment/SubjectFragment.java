/*
 * Inflates the book-detail layout and hands it, the host activity and the BookInfo given to the
 * constructor to a BookDetailPresenter that is not stored.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.BookDetailPresenter;
import cc.bridetec.kuqi.cjsge.model.BookInfo;

public class SubjectFragment extends BaseFragment {
	
	private BookInfo model;

	/**
	 * Leaves model null for the presenter.
	 */
	public SubjectFragment(){
	}
	
	public SubjectFragment(BookInfo book){
		this.model = book;
	}
	

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_detail_fragment, container, false);
		new BookDetailPresenter(view, getActivity(), model);
		return view;
	}
}
