/*
 * Builds a two-page document in a folder, saves it, packs the folder into a .ent file with
 * EntDataUtil, unpacks it elsewhere and reopens it to check that page count, title, modify time,
 * page order and page types survive. A second test writes an index that cannot be parsed and
 * checks that saving leaves its bytes exactly as written.
 */
package com.telsario.penEngine.sdk.ent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EntDataUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipsAndReopensADocumentWithTwoPages() throws Exception {
        // The folder is not created here; getEntData is handed a path that does not exist yet.
        File dir = new File(tmp.getRoot(), "note");
        EntData doc = EntDataUtil.getEntData(dir);
        assertTrue(doc.insertPage(0));
        assertTrue(doc.insertPage(0));
        // With two pages, index 3 lies past the end, so the insert is expected to be refused.
        assertFalse(doc.insertPage(3));
        doc.getPage(0).setType(EntInkPage.TYPE_TEXT);
        // Page 0 is marked as text and then moved to index 1, so after reopening page 0 keeps type
        // 0 and page 1 is the text page.
        doc.movePage(0, 1);
        doc.saveEnt();

        File ent = new File(tmp.getRoot(), "note.ent");
        assertTrue(EntDataUtil.compressEntData(dir, ent));
        File out = tmp.newFolder("out");
        assertTrue(EntDataUtil.deCompressEntData(ent, out));

        EntData reopened = EntDataUtil.getEntData(out);
        assertEquals(2, reopened.getPageCount());
        assertEquals("note", reopened.getTitle());
        // The modify time read from the unpacked copy must equal the in-memory one.
        assertEquals(doc.getModifyTime(), reopened.getModifyTime());
        assertEquals(0, reopened.getPage(0).getType());
        assertEquals(EntInkPage.TYPE_TEXT, reopened.getPage(1).getType());
        for (int i = 0; i < 2; i++) {
            EntInkPage page = reopened.getPage(i);
            // indexOf must agree with the position each page was fetched from.
            assertEquals(i, reopened.indexOf(page));
            assertTrue(page.isContentEmpty());
            assertTrue(page.hasLoadHead());
        }

        reopened.deletePage(0);
        reopened.saveEnt();
        assertEquals(1, EntDataUtil.getEntData(out).getPageCount());
        assertEquals(2, out.list().length);
    }

    @Test
    public void anUnreadableIndexIsNotOverwrittenBySave() throws Exception {
        File dir = tmp.newFolder("broken");
        File info = new File(dir, "note_info.json");
        // The index is cut off after its first key, so it is not valid JSON.
        Files.write(info.toPath(), "{\"ent\":".getBytes("UTF-8"));
        EntData doc = EntDataUtil.getEntData(dir);
        doc.saveEnt();
        assertEquals("{\"ent\":", new String(Files.readAllBytes(info.toPath()), "UTF-8"));
    }
}
