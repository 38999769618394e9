/*
 * Checks ZipUtils.zip by zipping two files from different folders plus a description text, then
 * reading the archive back entry by entry as name=content pairs.
 */
package com.mimeren.browser.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipsEachFileUnderItsNameAndTheDescription() throws Exception {
        File a = new File(tmp.newFolder("one"), "a.txt");
        File b = new File(tmp.newFolder("two"), "b.log");
        Files.write(a.toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        Files.write(b.toPath(), "beta".getBytes(StandardCharsets.UTF_8));
        String zip = new File(tmp.getRoot(), "out.zip").getPath();

        // The description includes a non-ASCII letter, so the assertion below also requires it to
        // be stored as UTF-8 and not in a narrower charset.
        ZipUtils.zip(zip, new ArrayList<String>(Arrays.asList(a.getPath(), b.getPath())), "crash über");

        List<String> found = new ArrayList<String>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(file.entries())) {
                found.add(entry.getName() + "=" + new String(file.getInputStream(entry).readAllBytes(),
                        StandardCharsets.UTF_8));
            }
        }
        // Requires entries named by file name alone, with the folders "one" and "two" dropped, in
        // input order, and the description last under the name info.txt.
        assertEquals(Arrays.asList("a.txt=alpha", "b.log=beta", "info.txt=crash über"), found);
    }
}
