/*
 * Builds the about screen: inflates its layout without attaching it to the container, and wires
 * the back control to an AboutBackListener, which pops the newest back-stack entry.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.util.Logger;

public class AboutFragment extends BaseFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug("AboutFragment", "onCreateView");
		View view = inflater.inflate(R.layout.about_fragment, container, false);
		view.findViewById(R.id.about_back)
				.setOnClickListener(new AboutBackListener(this));
		return view;
	}

}
