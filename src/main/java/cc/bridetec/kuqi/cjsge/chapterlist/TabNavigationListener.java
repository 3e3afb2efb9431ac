/*
 * Wires four tab tiles in a root view so that each opens its own fragment in the tab_content
 * container. The constructor looks the tiles up once through bindTabs and makes this object their
 * click listener. Each click adds a new fragment instance with an open transition and a back stack
 * entry. Repeated clicks therefore stack fragments, and back removes them one at a time. Clicks
 * from views other than the four tiles are ignored.
 */
package cc.bridetec.kuqi.cjsge.chapterlist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.fragment.CategoryFragment;
import cc.bridetec.kuqi.cjsge.fragment.ChannelListFragment;
import cc.bridetec.kuqi.cjsge.fragment.CommentFragment;
import cc.bridetec.kuqi.cjsge.fragment.ProfileFragment;

public class TabNavigationListener implements View.OnClickListener
{
    private FragmentActivity activity;
    private View rootView;
    private RelativeLayout tabOne;
    private RelativeLayout tabTwo;
    private RelativeLayout tabThree;
    private RelativeLayout tabFour;

    public TabNavigationListener(View rootView, FragmentActivity activity)
    {
        this.activity = activity;
        this.rootView = rootView;
        this.bindTabs();
    }

    private void bindTabs()
    {
        // The tile fields are kept only after being bound here; clicks are told apart by view id,
        // not by these references.
        tabOne = (RelativeLayout) rootView.findViewById(R.id.tab_one);
        tabOne.setOnClickListener(this);

        tabTwo = (RelativeLayout) rootView.findViewById(R.id.tab_two);
        tabTwo.setOnClickListener(this);

        tabFour = (RelativeLayout) rootView.findViewById(R.id.tab_four);
        tabFour.setOnClickListener(this);

        tabThree = (RelativeLayout) rootView.findViewById(R.id.tab_three);
        tabThree.setOnClickListener(this);
    }

    /**
     * Uses add rather than replace, so earlier tab fragments stay in the container under the new
     * one until popped.
     */
    public final void showFragment(int containerResId, Fragment fragment)
    {
        FragmentTransaction tt = activity.getSupportFragmentManager().beginTransaction();
        tt.add(containerResId, fragment);
        tt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        tt.addToBackStack(null);
        tt.commit();
    }

    @Override
    public final void onClick(View v)
    {
        int id = v.getId();
        // A new fragment is built on every click; no instance is reused between clicks.
        switch(id)
        {
            default:
                return;

            case R.id.tab_three:
                showFragment(R.id.tab_content, new ProfileFragment());
                return;

            case R.id.tab_four:
                showFragment(R.id.tab_content, new ChannelListFragment());
                return;

            case R.id.tab_one:
                showFragment(R.id.tab_content, new CategoryFragment());
                return;

            case R.id.tab_two:
                showFragment(R.id.tab_content, new CommentFragment());
                return;
        }
    }

}
