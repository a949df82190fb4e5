/*
 * Reads one real font asset, expecting a name, and one non-font file, expecting null. It then
 * walks /proc/self/fd, so it needs Linux, and asserts that no open descriptor links to either
 * file. Both paths go through toRealPath so they compare equal to the resolved targets that
 * readSymbolicLink returns.
 */
package com.android.obtevik.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** FontNameReader, as LocaleFontUtil runs it over every file of a font folder. */
public class FontNameReaderTest {

    @Test
    public void readingAFontOrAnotherFileLeavesNoFileOpen() throws Exception {
        Path font = Paths.get("src/main/assets/fonts/Vodafone-Regular.ttf").toRealPath();
        Path notAFont = Paths.get("pom.xml").toRealPath();
        FontNameReader reader = new FontNameReader();
        assertNotNull(reader.readFontName(font.toString()));
        assertNull(reader.readFontName(notAFont.toString()));
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                Path open = Files.readSymbolicLink(fd.toPath());
                assertFalse(open.toString(), open.equals(font) || open.equals(notAFont));
            } catch (IOException closedMeanwhile) {
                // the listing's own descriptor
            }
        }
    }
}
