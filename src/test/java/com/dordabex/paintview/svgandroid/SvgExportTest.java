/*
 * Exports a page with two strokes to SVG in three forms and reads the files back: the outline
 * export, the segment export, and a plain and masked pair from saveSvgEncrypt. The helper parses a
 * file with the JDK DOM parser and checks the root width against the 400 px page. It then gathers
 * one attribute from every path element, so the tests can look for both stroke colours.
 */
package com.dordabex.paintview.svgandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordabex.paintview.crypto.Cipher2;
import com.dordabex.paintview.utils.Strokes;
import com.dordabex.paintview.view.PathInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SvgExportTest {
    /**
     * Each test gets its own folder, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    public PathInfo info;

    @Before
    public void setUp() {
        info = Strokes.page();
        // The colours 0xFF2040C0 and 0xFFC02020 are expected back as the lowercase hex #2040c0 and
        // #c02020.
        Strokes.draw(info, 1, 0xFF2040C0, 20, 30, 12, 5);
        Strokes.draw(info, 2, 0xFFC02020, 40, 200, 10, -4);
    }

    /**
     * Every path element must have a non-empty d attribute; the chosen attribute of each goes into
     * a set, so repeated colours collapse.
     */
    public Set<String> colours(File file, String tag, String attribute) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        assertEquals("400px", doc.getDocumentElement().getAttribute("width"));
        NodeList nodes = doc.getElementsByTagName(tag);
        Set<String> colours = new HashSet<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            assertFalse(e.getAttribute("d").isEmpty());
            colours.add(e.getAttribute(attribute));
        }
        return colours;
    }

    @Test
    public void outlineSvgHasBothStrokes() throws Exception {
        File file = folder.newFile("outline.svg");
        info.saveSvg(file.getPath());
        // The outline export carries its colour in the stroke attribute.
        Set<String> colours = colours(file, "path", "stroke");
        assertTrue(colours.toString(), colours.contains("#2040c0") && colours.contains("#c02020"));
    }

    @Test
    public void segmentSvgFillsBothStrokes() throws Exception {
        File file = folder.newFile("segments.svg");
        info.saveSvgSegment(file.getPath());
        // The segment export carries its colour in fill.
        Set<String> colours = colours(file, "path", "fill");
        assertTrue(colours.toString(), colours.contains("#2040c0") && colours.contains("#c02020"));
    }

    @Test
    public void encodedSvgIsMaskedAndComesBack() throws Exception {
        File plain = folder.newFile("plain.svg");
        File encoded = folder.newFile("encoded.svg");
        // The same page is saved twice, unmasked and masked.
        info.saveSvgEncrypt(plain.getPath(), false);
        info.saveSvgEncrypt(encoded.getPath(), true);
        byte[] plainBytes = Files.readAllBytes(plain.toPath());
        byte[] encodedBytes = Files.readAllBytes(encoded.toPath());
        assertTrue(new String(plainBytes, StandardCharsets.UTF_8).contains("<svg"));
        // Equal lengths show that the masking maps the file byte for byte.
        assertEquals(plainBytes.length, encodedBytes.length);
        assertFalse(new String(encodedBytes, StandardCharsets.UTF_8).contains("<svg"));
        // The XOR cipher, initialised for decryption with a null key, must return the plain bytes
        // exactly.
        Cipher2 cipher = Cipher2.getInstance("ALG_XOR");
        cipher.init(Cipher.DECRYPT_MODE, null);
        assertArrayEquals(plainBytes, cipher.doFinal(encodedBytes));
    }
}
