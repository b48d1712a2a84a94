/*
 * Reads and rewrites a stored, uncompressed jar holding one text entry per metadata item, plus a
 * META-INF/properties entry that lists each group's entry paths. Opening loads those properties,
 * and readItems parses the listed entries as JSON into a group. writeJar closes the open JarFile,
 * rewrites the whole file from the groups and reopens it. A file that does not exist yet still
 * counts as open, with no entries and empty properties.
 */
package com.quatetix.mscope.ems.service.metadata;

import viewer.display.MetaDataItem;

import com.quatetix.mscope.common.media.JsonBeanMapper;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.ems.imaging.virtual.CloseableImage;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;

class MetaDataJarFile implements CloseableImage {
    private JarFile jar;
    private final File file;
    private final Properties properties = new Properties();
    /**
     * Set by open even when no file exists, so isOpen reports whether open ran, not whether a
     * JarFile is held.
     */
    private boolean loaded = false;
    
    public MetaDataJarFile(final File file) throws IOException {
        this.file = file;
        open();
    }
    
    @Override
    public synchronized void open() throws IOException {
        openJarFile();
        loadProperties();
        loaded = true;
    }

    @Override
    public synchronized boolean isOpen() {
        return loaded;
    }

    @Override
    public synchronized void close() throws IOException {
        if (jar != null) {
            jar.close();
        }
        loaded = false;
    }

    private synchronized void openJarFile() throws IOException {
        // The null check keeps a repeated open from replacing a JarFile that is already held.
        if (file.exists() && jar == null) {
            jar = new JarFile(file);
        }
    }

    private synchronized void loadProperties() throws IOException {
        if (jar != null) {
            final JarEntry entry = jar.getJarEntry("META-INF/properties");
            if (entry != null) {
                this.properties.load(jar.getInputStream(entry));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <I extends MetaDataItem> void readItems(MetaDataGroup<I> group) throws MScopeJarException {
        // The property holds entry paths that each end in ";", e.g. "a/x3.txt;a/x4.txt;", which
        // splits into two paths; the default ";" splits into an empty array, so a group with no
        // listing reads nothing.
        final String idList = properties.getProperty(group.getKey().getName(), ";");
        final String[] split = idList.split(";");
        for (String id : split) {
            try {
                if (!TextUtils.isBlank(id)) {
                    group.add((I)JsonBeanMapper.parseObject(new String(readBytes(id))));
                }
            } catch (Exception e) {
                // The first entry that fails to parse stops the loop; items already added stay in
                // the group.
                throw new MScopeJarException("Could not parse item", e);
            }
        }
    }

    public synchronized byte[] readBytes(String filePath) throws MScopeJarException {
        InputStream in = null;
        try {
            if (jar != null) {
                final JarEntry jarEntry = jar.getJarEntry(filePath);

                // The buffer is sized from the entry's recorded size, which writeEntry sets for
                // every entry it writes.
                final byte[] buffer = new byte[(int) jarEntry.getSize()];
                in = jar.getInputStream(jarEntry);
                new BufferedInputStream(in).read(buffer);
                return buffer;
            }
            throw new MScopeJarException("Jar does not exist data could not be retrieved.");
        } catch (IOException ex) {
            throw new MScopeJarException("Could not retrieve bytes for path: " + filePath, ex);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public synchronized void writeJar(Collection<MetaDataGroup<?>> groups) throws IOException {
    // An empty collection leaves both the file and the open JarFile untouched.
    if (groups.size() > 0) {
        if (jar != null) {
            // The open JarFile is released before a new FileOutputStream truncates the same file.
            jar.close();
            jar = null;
        }
        final JarOutputStream out = new JarOutputStream(new FileOutputStream(file));
        out.setMethod(JarOutputStream.STORED);
        // Each passed group's listing is replaced in the loaded properties; keys of groups not
        // passed keep their old values.
        MetaDataSerializer.writeGroups(properties, groups);
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        properties.store(bOut, null);
        writeEntry(out, new JarEntryData(bOut.toByteArray(), "META-INF/properties", null));
            for (MetaDataGroup<?> group : groups) {
                final Iterable<? extends MetaDataItem> list = group.getItems();
                for (JarEntryData entry : MetaDataSerializer.serialize(list)) {
                    writeEntry(out, entry);
                }
            }
            out.close();
            // Reopens on the new file so that readBytes sees the entries just written.
            openJarFile();
        }
    }

    private synchronized void writeEntry(JarOutputStream out, JarEntryData entry) throws IOException {
        final String entryPath = entry.getPath();
        final byte[] data = entry.getData();
		// Stored (uncompressed) entries need size and CRC before they are written
		final JarEntry jarEntry = new JarEntry(entryPath);
		jarEntry.setSize(data.length);
		jarEntry.setCompressedSize(data.length);
        final CRC32 crc = new CRC32();
        crc.update(data);
		jarEntry.setCrc(crc.getValue());

        out.putNextEntry(jarEntry);
		out.write(data);
		out.closeEntry();
	}
}
