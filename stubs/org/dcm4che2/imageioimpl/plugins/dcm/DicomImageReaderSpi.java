// Stand-in for dcm4che2 (DICOM toolkit), which no registry serves: only the members that mScope calls.
package org.dcm4che2.imageioimpl.plugins.dcm;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for dcm4che2's {@code org.dcm4che2.imageioimpl.plugins.dcm.DicomImageReaderSpi}: only the members
 * mScope calls (and those ImageIO requires). Describes the DICOM reader ("DICOM", ".dcm") and recognises DICOM
 * Part 10 streams by "DICM" after the 128-byte preamble.
 */
public class DicomImageReaderSpi extends ImageReaderSpi {

    public DicomImageReaderSpi() {
        super("mScope", "1.0", new String[] {"dicom", "DICOM"}, new String[] {"dcm"},
            new String[] {"application/dicom"}, DicomImageReader.class.getName(),
            new Class<?>[] {ImageInputStream.class}, null, false, null, null, null, null, false, null, null,
            null, null);
    }

    @Override
    public boolean canDecodeInput(Object source) throws IOException {
        if (!(source instanceof ImageInputStream)) {
            return false;
        }
        ImageInputStream in = (ImageInputStream) source;
        byte[] head = new byte[132];
        in.mark();
        try {
            int n = 0;
            while (n < head.length) {
                int count = in.read(head, n, head.length - n);
                if (count < 0) {
                    return false;
                }
                n += count;
            }
        } finally {
            in.reset();
        }
        return head[128] == 'D' && head[129] == 'I' && head[130] == 'C' && head[131] == 'M';
    }

    @Override
    public ImageReader createReaderInstance(Object extension) {
        return new DicomImageReader(this);
    }

    @Override
    public String getDescription(Locale locale) {
        return "DICOM image reader";
    }
}
