package cc.bridetec.kuqi.cjsge.chapterlist;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cc.bridetec.kuqi.cjsge.fragment.BaseFragment;

import java.util.List;

/**
 * Base of the list presenters: it holds a screen's root view and activity, and is itself the
 * adapter and the item click listener of the screen's list. Not a Fragment: the fragment that
 * shows the screen creates the presenter with its view.
 */
public abstract class BaseListFragment extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnClickListener {
    /** Sent to a presenter's handler when a list has loaded with rows, 134217732 when empty or failed. */
    static final int LIST_LOADED = 134217731;
    static final int LIST_FAILED = 134217732;

    public View rootView;
    public FragmentActivity activity;
    public LayoutInflater inflater;
    public BaseAdapter adapter = this;
    public ListView listView;
    /** Rows the list shows. */
    public int count;
    public BaseFragment fragment;

    /** Keeps the view and activity; the subclass binds its views itself. */
    public final void setup(View view, FragmentActivity activity) {
        this.rootView = view;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /** Keeps the view and activity, then binds the views and loads the list. */
    public final void init(View view, FragmentActivity activity) {
        setup(view, activity);
        initViews();
        refreshList();
    }

    /** Finds and binds the screen's views. */
    public void initViews() {
    }

    /** Loads the list and shows it. */
    public void refreshList() {
    }

    /** Makes the ListView with this id the screen's list, with this presenter as its adapter. */
    public final void showEmptyHint(int listId) {
        listView = (ListView) rootView.findViewById(listId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /** Takes the loaded rows, then tells the handler whether there are any. */
    public final void showList(List list, Handler handler) {
        count = list == null ? 0 : list.size();
        handler.sendEmptyMessage(count > 0 ? LIST_LOADED : LIST_FAILED);
    }

    /** Closes the screen: pops the top of the back stack. */
    public void close() {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getId(), 1);
        }
    }

    /** Shows the fragment in the container in place of what is there, on the back stack. */
    public final void replaceFragment(int containerId, Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View view) {
    }
}
