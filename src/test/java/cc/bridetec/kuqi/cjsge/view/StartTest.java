package cc.bridetec.kuqi.cjsge.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cc.bridetec.kuqi.cjsge.R;
import cc.bridetec.kuqi.cjsge.StandIn;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: the launcher activity under Robolectric with the content server's stand-in.
 * It saves a picture of the screen to target/start.png and prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.bindServices();
    }

    private static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startsOnTheCategoryTabWithThePlayerBar() throws Exception {
        final InitiateFragmentActivity activity = Robolectric.buildActivity(InitiateFragmentActivity.class).setup().get();
        final GridView[] grid = new GridView[1];
        StandIn.waitFor(() -> {
            View page = activity.findViewById(R.id.catalog_back).getRootView();
            for (View v : page.getTouchables()) {
            }
            grid[0] = (GridView) ((View) activity.findViewById(R.id.catalog_back).getParent()).findViewById(R.id.book_list);
            return grid[0].getCount() > 0;
        });
        assertEquals(3, grid[0].getCount());
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> shown = new ArrayList<String>();
        texts(decor, shown);
        System.out.println("Screen texts: " + shown);
        assertTrue(shown.contains("评书"));
        assertTrue(activity.findViewById(R.id.player_control_layout).isShown());
    }
}
