package com.quatetix.mscope.ems.imaging.virtual.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.component.media.data.MediaBox;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomMetaDataReader;
import com.quatetix.mscope.viewer.context.directoryscanner.impl.DirectoryScannerController;

import viewer.display.MediaModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The local viewer's directory scanner over a folder of a single-file slide and folder-based slides, written by the
 * format tests' writers.
 */
class ScannedSlideFolderTest {

    @TempDir
    Path root;

    @Test
    void firstScanListsEachSlideOnceByItsMatchedFileAndNoneOfItsTiles() throws Exception {
        ImageIO.write(SlideFormatOpenTest.pattern(300, 200), "jpeg", root.resolve("slide.jpg").toFile());
        in(new SlideFormatOpenTest(), "zeiss").zeissSlideReadsItsTilesThroughTheIndexPages();
        in(new SlideFormatOpenTest(), "bacus").bacusScanPlacesItsTilesByStagePosition();
        in(new SlideFormatOpenTest(), "idexx").idexxSmearFindsItsSerpentineTiles();
        in(new VendorSlideFormatsTest(), "mikroscan").mikroScanPlacesItsSerpentineTilesByPosition();
        in(new VendorSlideFormatsTest(), "bioview").bioViewPlacesItsHistoryTilesByStagePosition();
        in(new VendorSlideFormatsTest(), "dicom").dicomWholeSlideSeriesIsOpenedThroughItsIndexAfterTheFolderScan();
        // the series as the scanner first sees it: its files only, no index written yet
        for (File file : root.resolve("dicom").toFile().listFiles()) {
            if (!file.getName().endsWith(".dcm")) {
                Files.delete(file.toPath());
            }
        }
        List<String> expected = Arrays.asList("bacus/FinalScan.ini", "bioview/S1/S1.tsk",
                "dicom/" + DicomMetaDataReader.cacheFileName("1.2.3.2"), "idexx/Tiles.dat", "mikroscan/scan.sws",
                "slide.jpg", "zeiss/Slidedat.ini");

        System.setProperty("mscope.scanDir", root.toString());
        MediaModel model;
        try {
            model = new DirectoryScannerController(ActionGroup.EMPTY).getViewerContext().getMediaModel();
        } finally {
            System.clearProperty("mscope.scanDir");
        }
        List<String> listed = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 20000; !listed.containsAll(expected)
                && System.currentTimeMillis() < end; Thread.sleep(100)) {
            listed.clear();
            for (MediaBox media : model.getState().second) {
                listed.add(media.getName());
            }
        }
        assertEquals(expected, listed);
    }

    /** The test, its slide written in the folder of the name. */
    private SlideFormatOpenTest in(SlideFormatOpenTest test, String folder) throws Exception {
        test.dir = Files.createDirectory(root.resolve(folder));
        return test;
    }

    private VendorSlideFormatsTest in(VendorSlideFormatsTest test, String folder) throws Exception {
        test.dir = Files.createDirectory(root.resolve(folder));
        return test;
    }
}
