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
	 * Picks the path in a(): false builds from bookModel, true from infoModel.
	 */
	private boolean fromCache = false;
	
	private BookModel bookModel;
	private BookRecord infoModel;

	
	/**
	 * Leaves fromCache false, so a() builds the panel from a null bookModel.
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
	public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.player_fragment, container, false);
		if(!fromCache){
			presenter = new PlayingPanel(view, c(), bookModel);
		}else{
			presenter = new PlayingPanel(view, c(), infoModel);
		}
		return view;
	}
	
	/**
	 * Registers here and unregisters in i(), keeping the two paired. Neither method checks
	 * presenter for null.
	 */
	@Override
	public final void h() {
		super.h();
		presenter.registerPlayerListener();
		presenter.refreshChapters();
	}
	
	@Override
	public final void i() {
		super.i();
		presenter.unregisterPlayerListener();
	}

	@Override
	public final void l() {
		super.l();
	}

}
