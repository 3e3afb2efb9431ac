package cc.bridetec.kuqi.cjsge.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cc.bridetec.kuqi.cjsge.R;

public class WantBookFragment extends BaseFragment {
	/**
	 * Set only by the one-argument constructor; WantBookClickListener takes the activity that the
	 * fragment is attached to, which a restored fragment has too.
	 */
	FragmentActivity activity;
	public WantBookFragment() {
	}
	
	public WantBookFragment(FragmentActivity a){
		activity = a;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wantbook_fragment, container,
				false);
		
		EditText bookNameEdit = (EditText) view
				.findViewById(R.id.wantbook_book_name);
		
		View wantBookSubmit = view
				.findViewById(R.id.wantbook_submit);
		// The listener keeps the EditText itself and reads its text at click time.
		wantBookSubmit.setOnClickListener(new WantBookClickListener(this, bookNameEdit));
		return view;
	}
}
