/*
 * Inflates the catalog layout and hands the view and host activity to a HomePresenter; the
 * presenter is not stored, so nothing here releases it or forwards lifecycle calls to it.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.chapterlist.HomePresenter;

public class CatalogFragment extends BaseFragment {

	public CatalogFragment(){
		
	}
	

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.catalog_fragment, container, false);
		new HomePresenter(view, getActivity());
		return view;
	}

	
}
