/*
 * Persists DICOM metadata as JSON through one shared Jackson mapper that ignores unknown
 * properties and has custom serializers for ICC color spaces, ICC profiles and File values.
 * Per-layer metadata lives in a dcmmetadata file beside its source DICOM file. It is reused when
 * readable and at version 3 or higher, otherwise rebuilt from the source and written back. A
 * dcmindex file is produced by feeding layers into a new DicomVirtualImageMetaData, which decides
 * which layers belong, and then writing it. Each reader is given the directory of the file being
 * read as an injectable value.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom.metadata;

import viewer.display.FileDeserializer;
import viewer.display.FileSerializer;
import viewer.display.ColorSpaceDeserializer;
import viewer.display.ColorSpaceSerializer;
import viewer.display.ProfileDeserializer;
import viewer.display.ProfileSerializer;
import viewer.display.MasterIndexResult;

import com.quatetix.mscope.ems.imaging.virtual.type.dicom.MalformedDicomFileException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.InjectableValues;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * Reads and writes DICOM meta data to JSON files.
 */
public class DicomMetaDataStore {

    private static final Logger LOGGER = Logger.getLogger(DicomMetaDataStore.class);

    /**
     * Built once during class initialisation and shared by every method; readers and writers are
     * derived from it per call, so the module is registered only once.
     */
    private static final ObjectMapper MAPPER = createMapper();

    private static ObjectMapper createMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
        SimpleModule module = new SimpleModule("DicomCustomModule",
                new Version(1, 0, 0, null, null, null));
        module.addDeserializer(ICC_ColorSpace.class, new ColorSpaceDeserializer());
        module.addSerializer(ICC_ColorSpace.class, new ColorSpaceSerializer());
        module.addDeserializer(ICC_Profile.class, new ProfileDeserializer());
        module.addSerializer(ICC_Profile.class, new ProfileSerializer());
        module.addDeserializer(File.class, new FileDeserializer());
        module.addSerializer(File.class, new FileSerializer());
        mapper.registerModule(module);
        return mapper;
    }

    private static ObjectWriter prettyWriter() {
        return MAPPER.writerWithDefaultPrettyPrinter();
    }

    private static File writeMetaData(DicomMetaData metadata) throws IOException {
        File f = metadata.deriveMetaDataFile();
        // A failed delete is only logged. Files.newOutputStream with no options truncates an
        // existing file, so the write below still replaces its contents.
        if (f.exists() && !f.delete()) {
            LOGGER.warn("Could not delete stale metadata file: " + f);
        }
        try (OutputStream os = Files.newOutputStream(f.toPath())) {
            prettyWriter().writeValue(os, metadata);
        }
        return f;
    }

    public static SortedSet<DicomLayerMetaData> readLayers(SortedSet<File> layers) throws IOException {
        // The TreeSet orders layers by their natural ordering and drops any that compare equal to
        // one already added. Layers whose file yields no object are skipped, while an IOException
        // from any layer aborts the whole read.
        SortedSet<DicomLayerMetaData> list = new TreeSet<>();
        for (File layer : layers) {
            MasterIndexResult<DicomLayerMetaData> item = readLayerMetaData(layer);
            if (item.isPresent()) {
                list.add(item.get());
            }
        }
        return list;
    }

    /**
     * Reads the meta-data for an individual data layer.
     *
     * @param f The dcmmetadata file.
     * @return The data
     * @throws IOException            If there is a reading error
     */
    public static MasterIndexResult<DicomLayerMetaData> readLayerMetaData(File f) throws IOException {
        try {
            DicomLayerMetaData metadata = createReader(DicomLayerMetaData.class, f.getParentFile()).readValue(f);
            if (metadata != null) {
                // Records the file the layer was loaded from on the object. A JSON literal null
                // gives no object, so the result is then empty.
                metadata.setMetaDataFile(f);
            }
            return MasterIndexResult.ofNullable(metadata);
        } catch (JsonProcessingException jsonExc) {
            // JsonProcessingException is itself an IOException; rewrapping adds the file path to
            // the message, while other read failures propagate unchanged.
            throw new IOException("Error while reading Meta Data from file " + f.getAbsolutePath() + " : Invalid file format. " + jsonExc.getMessage());
        }
    }

    private static <T> ObjectReader createReader(Class<T> staticClass, File directory) {
        // Deserializers and injected properties can look up the directory of the file being read
        // under the key dicom.file.directory.
        InjectableValues.Std inject = new InjectableValues.Std()
                .addValue("dicom.file.directory", directory);
        return MAPPER.readerFor(staticClass).with(inject);
    }

    public static MasterIndexResult<DicomVirtualImageMetaData> readVirtualImageMetaData(File file) throws IOException {
        File f = file;
        File folder = f.getParentFile();
        try {
            DicomVirtualImageMetaData metaData = createReader(DicomVirtualImageMetaData.class, folder).readValue(f);
            if (metaData == null) {
                return MasterIndexResult.empty();
            }
            // The directory of the file actually read replaces any stored path, so
            // deriveMetaDataFile and the rewrite below target that folder.
            metaData.setDirectoryPath(folder.getAbsolutePath());

            // An index older than version 3 is stamped 3 and rewritten at once. The rewrite goes
            // to the name derived from the series UID, which need not be f itself.
            if (metaData.getDcmIndexVersion() < 3) {
                LOGGER.debug("Stale dcmindex (version " + metaData.getDcmIndexVersion()
                        + ") for " + f.getName() + ", regenerating.");
                metaData.setDcmIndexVersion(3);
                writeVirtualImageMetaData(metaData);
            }

            return MasterIndexResult.of(metaData);
        } catch (JsonProcessingException jsonExc) {
            throw new IOException("Error while reading master index from file " + f.getAbsolutePath() + " : Invalid file format. "
                + jsonExc.getMessage());
        }
    }

    /**
     * Writes meta-data to a file.
     *
     * @param meta Metadata object.
     */
    public static File writeVirtualImageMetaData(DicomVirtualImageMetaData meta) throws IOException {
        return writeMetaData(meta);
    }

    public static DicomLayerMetaData loadLayerMetaData(File f) throws IOException, MalformedDicomFileException {
        // Only the last extension is replaced, so /data/slide.dcm maps to /data/slide.dcmmetadata.
        File metaDataFile = appendExtension(f, "dcmmetadata");
        if (metaDataFile.exists()) {
            MasterIndexResult<DicomLayerMetaData> optmeta = readLayerMetaData(metaDataFile);
            if (optmeta.isPresent()) {
                DicomLayerMetaData meta = optmeta.get();
                // Metadata below version 3 is not returned; control falls through to regeneration
                // from the source DICOM file.
                if (meta.getDcmMetadataVersion() >= 3) {
                    return meta;
                }
                // Stale version — regenerate from source DICOM below.
                LOGGER.debug("Stale dcmmetadata (version " + meta.getDcmMetadataVersion()
                        + ") for " + f.getName() + ", regenerating.");
            } else {
                LOGGER.warn("Failed to read existing dcmmetadata for " + f.getName()
                        + ", regenerating.");
            }
        }
        // Reached when the metadata file is missing, yields no object, or is stale. A metadata
        // file with invalid JSON instead throws from readLayerMetaData and never gets here.
        return generateLayerMetaData(f);
    }

    public static void writeLayerMetaData(File directory, DicomLayerMetaData metaData) throws IOException {
        SortedSet<DicomLayerMetaData> list = new TreeSet<>();
        list.add(metaData);
        // The single layer goes through the same index building as a batch, so it appears in the
        // written index only if DicomVirtualImageMetaData.addLayer accepts it.
        writeVirtualImageIndex(directory, list);
    }

    /**
     * Generates DICOM virtual image meta data from the collected layers
     * and writes it to the file system.
     *
     * @param directory The directory in which the master file will be written.
     * @param layers   The layers
     */
    public static void writeVirtualImageIndex(File directory, SortedSet<DicomLayerMetaData> layers)
            throws IOException {
        DicomVirtualImageMetaData image = new DicomVirtualImageMetaData(directory);
        for (DicomLayerMetaData layer : layers) {
            // Iteration follows the set's ordering. This matters because the first accepted
            // non-secondary layer fixes the series UID and frame of reference that later layers
            // are checked against.
            image.addLayer(layer);
        }
        LOGGER.debug("Writing dcmindex file in " + image.deriveMetaDataFile());
        DicomMetaDataStore.writeVirtualImageMetaData(image);
    }

    public static DicomLayerMetaData newLayerMetaData(File f) throws IOException, MalformedDicomFileException {
        return new DicomLayerMetaData(f);
    }

    private static DicomLayerMetaData generateLayerMetaData(File f) throws IOException, MalformedDicomFileException {
        DicomLayerMetaData metadata = newLayerMetaData(f);
        LOGGER.debug("Writing dcm metadata file named " + f.getAbsolutePath());
        // The freshly built metadata is written to its derived file before being returned, so a
        // write failure surfaces as IOException even though the object was built.
        writeMetaData(metadata);
        return metadata;
    }

    public static File appendExtension(File file, String ext) {
        // A path with no extension simply gets the new one appended, so /data/slide becomes
        // /data/slide.dcmmetadata.
        return new File(FilenameUtils.removeExtension(file.getAbsolutePath()) + "." + ext);
    }

}
