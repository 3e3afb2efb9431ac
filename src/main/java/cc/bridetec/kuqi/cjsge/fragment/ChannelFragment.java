/*
 * Inflates the channel layout and builds a SettingsPresenter from the view, the book model passed
 * to the constructor and the host activity, keeping it so that onDestroy() can release it.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.SettingsPresenter;
import cc.bridetec.kuqi.cjsge.model.BookModel;

public class ChannelFragment extends BaseFragment {

	private SettingsPresenter presenter;
	private BookModel bookModel;

	/**
	 * Leaves bookModel null, so onCreateView() builds the presenter from a null model.
	 */
	public ChannelFragment(){}

	public ChannelFragment(BookModel bookModel){
		this.bookModel = bookModel;
	}


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.channel_fragment, container,
					false);
		presenter = new SettingsPresenter(view, bookModel, getActivity());
		return view;
	}
	
	/**
	 * Releases the presenter before the superclass call. The null check covers onCreateView() never having
	 * run.
	 */
	@Override
	public final void onDestroy() {
		if(presenter != null) {
			presenter.release();
		}
		super.onDestroy();
	}

	
}
