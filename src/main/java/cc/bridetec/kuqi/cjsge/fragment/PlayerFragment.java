package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.PlayingPanel;
import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.BookRecord;

public class PlayerFragment extends BaseFragment {
	private PlayingPanel presenter;
	/**
	 * Picks the path in onCreateView(): false builds from bookModel, true from infoModel.
	 */
	private boolean fromCache = false;
	
	private BookModel bookModel;
	private BookRecord infoModel;

	
	/**
	 * Leaves fromCache false, so onCreateView() builds the panel from a null bookModel.
	 */
	public PlayerFragment(){}

	public PlayerFragment(BookModel bookModel){
		this.bookModel = bookModel;
	}
	
	public PlayerFragment(BookRecord infoModel, boolean fromCache){
		this.infoModel = infoModel;
		this.fromCache = fromCache;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.player_fragment, container, false);
		if(!fromCache){
			presenter = new PlayingPanel(view, getActivity(), bookModel);
		}else{
			presenter = new PlayingPanel(view, getActivity(), infoModel);
		}
		return view;
	}
	
	/**
	 * Registers here and unregisters in onPause(), keeping the two paired. Neither method checks
	 * presenter for null.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		presenter.registerPlayerListener();
		presenter.refreshChapters();
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		presenter.unregisterPlayerListener();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

}
