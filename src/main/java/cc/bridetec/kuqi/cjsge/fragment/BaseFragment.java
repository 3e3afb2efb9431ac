/*
 * Common base for the fragments here: an extras bundle, two tags that start as empty strings, and
 * state saving sealed as final and left to the superclass.
 */
package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	protected Bundle extras = new Bundle();
	public String tag = "";
	public String subTag = "";

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
