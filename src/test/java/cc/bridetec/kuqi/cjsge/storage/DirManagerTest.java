/*
 * Tests DirManager and DirNode. AppConfig.init must build the folder tree under external storage,
 * getDirPath must recreate a folder deleted after init, and init must report failure while keeping
 * the folders it did make. A last test covers how DirNode.addChildren handles a raw list. The
 * string given to DefaultDirProvider names the root folder under external storage, as the blocked
 * test shows by placing a file at that path.
 */
package cc.bridetec.kuqi.cjsge.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cc.bridetec.kuqi.cjsge.util.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DirManagerTest {

    @Test
    public void appConfigCreatesTheAppFoldersUnderExternalStorage() {
        AppConfig.init(RuntimeEnvironment.getApplication());
        DirManager manager = AppConfig.getDirManager();
        File root = new File(Environment.getExternalStorageDirectory(), AppConfig.APP_DIR);
        assertEquals(root, manager.getDir(DirType.APP_BASE));
        // Pairs of DirType name and expected folder name; LOG maps to "Log" with a capital L. Each
        // folder must exist and must also be returned by getDirPath.
        String[][] folders = {{"CACHE", "cache"}, {"XML", "xml"}, {"IMAGE", "image"}, {"DOWNLOAD", "download"}, {"LOG", "Log"}};
        for (String[] folder : folders) {
            File dir = new File(root, folder[1]);
            assertTrue(dir.isDirectory());
            assertEquals(dir.getAbsolutePath(), manager.getDirPath(DirType.valueOf(folder[0])));
        }
        // Types without a node get no folder.
        assertNull(manager.getDir(DirType.COLLECT));
        assertNull(manager.getDirPath(DirType.ONLINE_PLAY_LIST));
    }

    @Test
    public void getDirPathRecreatesADeletedFolder() {
        // "recreate" names this manager's root folder under external storage.
        DirManager manager = new DirManager(new DefaultDirProvider("recreate"));
        assertTrue(manager.init());
        File cache = manager.getDir(DirType.CACHE);
        assertTrue(cache.delete());
        // getDirPath makes the missing folder again before returning its path, as the isDirectory
        // check after it confirms.
        assertEquals(cache.getAbsolutePath(), manager.getDirPath(DirType.CACHE));
        assertTrue(cache.isDirectory());
    }

    @Test
    public void initFailsWhereAFolderCannotBeMadeAndKeepsWhatWasMade() throws Exception {
        // A plain file where the root folder belongs: the root is recorded, its children fail.
        File root = new File(Environment.getExternalStorageDirectory(), "blocked");
        assertTrue(root.createNewFile());
        DirManager manager = new DirManager(new DefaultDirProvider("blocked"));
        // init returns false because no child can be made under a plain file, yet the root entry
        // stays recorded.
        assertFalse(manager.init());
        assertEquals(root, manager.getDir(DirType.APP_BASE));
        assertNull(manager.getDir(DirType.CACHE));
        assertNull(manager.getDir(DirType.LOG));
    }

    @Test
    public void addChildrenStopsAtTheFirstElementThatIsNoNode() {
        DirNode parent = new DirNode();
        DirNode first = new DirNode();
        DirNode last = new DirNode();
        // A raw List lets a String sit between two nodes. addChildren stops at the String, so
        // "last" is never linked.
        List children = new ArrayList();
        children.add(first);
        children.add("not a node");
        children.add(last);
        parent.addChildren(children);
        assertEquals(1, parent.getChildren().size());
        assertEquals(parent, first.getParent());
        assertNull(last.getParent());
    }
}
