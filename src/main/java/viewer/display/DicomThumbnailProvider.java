/*
 * Makes a thumbnail from a DICOM index file. It checks the extension, reads the virtual image
 * metadata, picks the smallest file in its data file list, opens that file as a single DICOM image
 * and converts it with toThumbnail.
 */
package viewer.display;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.SingleDicomImage;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomMetaDataStore;
import com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata.DicomVirtualImageMetaData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.SortedSet;

import org.apache.commons.io.FilenameUtils;

public class DicomThumbnailProvider extends ThumbnailProvider2
{
    @Override
    public BufferedImage createThumbnail(File imageFile)
        throws Exception
    {
        requireDcmindexExtension(imageFile);

        File masterIndex = resolveMasterIndexFile(imageFile);
        SingleDicomImage image = new SingleDicomImage();
        image.setFile(masterIndex);
        image.open();
        return toThumbnail(image);
    }


    private void requireDcmindexExtension(File file) {
        // The check is case-sensitive, and a name without an extension gives an empty string, so
        // both are rejected.
        if (!FilenameUtils.getExtension(file.getName()).equals("dcmindex")) {
            throw new IllegalArgumentException(
                "DicomWsiThumbnailProvider requires the Master Index File as input");
        }
    }


    private static File resolveMasterIndexFile(File file)
        throws Exception
    {
        MasterIndexResult result = DicomMetaDataStore.readVirtualImageMetaData(file);
        // Missing metadata ends the call with MScopeException before any image is opened.
        if (!result.isPresent()) {
            throw new MScopeException("No master index found for " + file);
        }
        return pickSmallestFile(((DicomVirtualImageMetaData) result.get()).getDataFilePathList());
    }


    private static File pickSmallestFile(SortedSet<File> files) {
        if (files.isEmpty()) {
            throw new IllegalArgumentException("Cannot construct thumbnail: file list is empty.");
        }

        File smallestFile = null;
        long smallestSize = Long.MAX_VALUE;
        // The strict comparison keeps the first of equal sizes in set order, so sizes 40, 10, 10
        // pick the first 10-byte file. File.length() reports 0 for a file that does not exist.
        for (File file : files) {
            long size = file.length();
            if (size < smallestSize) {
                smallestFile = file;
                smallestSize = size;
            }
        }

        return smallestFile;
    }
}
