package com.quatetix.mscope.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The native export cleans the path the user chose: characters that file systems refuse in the file name become
 * '_', the folders stay (they were flattened into the name, so the TIFF landed in the working directory).
 */
class FileUtils2Test {

    @Test
    void sanitizeCleansTheFileNameAndKeepsTheFolders() {
        String folder = new File("out", "exports").getPath();
        assertEquals(new File(folder, "region_1_.tif").getPath(),
                FileUtils2.sanitize(new File(folder, "region:1*.tif").getPath()));
        assertEquals("slide_a.tif", FileUtils2.sanitize("slide?a.tif"));
    }
}
