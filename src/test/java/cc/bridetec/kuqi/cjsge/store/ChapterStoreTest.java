/*
 * Tests the folder scan in ChapterStore. The scan walks the ticked folders for audio files, turns
 * each folder that holds them into a book in the recent list, and lists that book's chapters;
 * calling stopScan mid-walk leaves nothing behind. The scan reports through a StatusCallback, so
 * the scan helper blocks on a latch until that status arrives and then returns it.
 */
package cc.bridetec.kuqi.cjsge.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cc.bridetec.kuqi.cjsge.model.BookModel;
import cc.bridetec.kuqi.cjsge.model.Chapter;
import cc.bridetec.kuqi.cjsge.model.FileItem;
import cc.bridetec.kuqi.cjsge.network.StatusCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChapterStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * This is the shared singleton, so the recent list read here holds what the helper's scans
     * produced.
     */
    private final ChapterStore store = ChapterStore.getInstance();

    /**
     * Wraps a folder as a ticked FileItem; the unticked case below shows that only selected items
     * are scanned.
     */
    private FileItem selected(File dir) {
        FileItem item = new FileItem();
        item.path = dir;
        item.selected = true;
        return item;
    }

    /**
     * Turns the callback-based scan into a blocking call. It waits up to 10 seconds for the
     * status, which is true when the scan found audio.
     */
    private boolean scan(List items) throws Exception {
        final boolean[] found = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);
        store.scanFolders(items, new StatusCallback() {
            @Override
            public void onStatus(boolean status) {
                found[0] = status;
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return found[0];
    }

    @Test
    public void aScanFindsNestedAudioFoldersAndSkipsOtherFiles() throws Exception {
        // The layout is root/notes.txt plus root/shelf/book holding 02.MP3, 01.aac and cover.jpg.
        File root = folder.newFolder("root");
        File book = new File(root, "shelf/book");
        assertTrue(book.mkdirs());
        assertTrue(new File(book, "02.MP3").createNewFile());
        assertTrue(new File(book, "01.aac").createNewFile());
        assertTrue(new File(book, "cover.jpg").createNewFile());
        assertTrue(new File(root, "notes.txt").createNewFile());
        List<FileItem> items = new ArrayList<FileItem>();
        items.add(selected(root));
        assertTrue(scan(items));

        List recent = store.getRecentList();
        assertEquals(1, recent.size());
        BookModel found = (BookModel) recent.get(0);
        // The book is the folder that holds the audio, "book", not "shelf" or the ticked root.
        assertEquals("book", found.name);
        assertEquals(3, found.type);
        // The count of 2 covers the .MP3 and .aac files. cover.jpg is skipped, and the upper-case
        // extension still matches.
        assertEquals(2, found.count);
        List chapters = store.getChapters(found);
        // Chapters are ordered by name, so 01.aac comes first even though it was created after
        // 02.MP3.
        assertEquals("01.aac", ((Chapter) chapters.get(0)).name);
        assertEquals(new File(book, "02.MP3").getAbsolutePath(), ((Chapter) chapters.get(1)).path);
        // root holds both shelf and notes.txt, yet each listing is expected to return a single
        // entry.
        assertEquals(1, store.listFiles(root).size());
        assertEquals(1, store.listEntries(root).size());

        // An unticked folder is not scanned.
        items.get(0).selected = false;
        assertFalse(scan(items));
    }

    @Test
    public void aScanStoppedMidwayKeepsNothing() throws Exception {
        final File first = folder.newFolder("first");
        File second = folder.newFolder("second");
        assertTrue(new File(first, "a.wma").createNewFile());
        assertTrue(new File(second, "b.wma").createNewFile());
        // The overriding iterator calls stopScan as soon as it hands out any item other than
        // "first", which happens when the walk reaches "second".
        List<FileItem> items = new ArrayList<FileItem>() {
            @Override
            public java.util.Iterator<FileItem> iterator() {
                final java.util.Iterator<FileItem> it = super.iterator();
                return new java.util.Iterator<FileItem>() {
                    public boolean hasNext() {
                        return it.hasNext();
                    }

                    public FileItem next() {
                        FileItem item = it.next();
                        if (item.path.equals(first) == false) {
                            store.stopScan();
                        }
                        return item;
                    }
                };
            }
        };
        items.add(selected(first));
        items.add(selected(second));
        // The stopped scan reports false, and what it found in the first folder is dropped as
        // well.
        assertFalse(scan(items));
        assertEquals(0, store.getRecentList().size());
    }
}
