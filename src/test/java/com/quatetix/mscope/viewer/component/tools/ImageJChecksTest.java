package com.quatetix.mscope.viewer.component.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ImageJ the user points the viewer to: the folder where ImageJ is installed or its ij.jar.
 */
class ImageJChecksTest {

    @Test
    void acceptsTheImageJFolderOrJarAndRefusesOtherChoices(@TempDir Path dir) throws Exception {
        File installed = Files.createDirectories(dir.resolve("ImageJ")).toFile();
        File jar = Files.write(installed.toPath().resolve("ij.jar"), new byte[] {1}).toFile();
        File other = Files.createDirectories(dir.resolve("Downloads")).toFile();
        File notes = Files.write(other.toPath().resolve("notes.txt"), new byte[] {1}).toFile();

        assertEquals(jar, ImageJChecks.toJar(installed));
        assertEquals(jar, ImageJChecks.toJar(jar));
        assertNull(ImageJChecks.toJar(other));
        assertNull(ImageJChecks.toJar(notes));
    }
}
