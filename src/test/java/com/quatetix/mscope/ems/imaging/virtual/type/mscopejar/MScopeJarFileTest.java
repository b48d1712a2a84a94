package com.quatetix.mscope.ems.imaging.virtual.type.mscopejar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MScopeJarFileTest {

    /** "1.0" is part of the text of "11.0", yet is a quality of its own. */
    @Test
    void aQualityWhoseTextIsPartOfAnotherGetsItsOwnLayers() {
        MScopeJarFile jar = new MScopeJarFile();
        jar.addQuality(11.0f);
        jar.addQuality(1.0f);
        jar.addLayer(1.0f, 1, 512, 256, 256, 256);
        assertEquals(1, jar.getLayers(1.0f).length);
        assertEquals(0, jar.getLayers(11.0f).length);
    }
}
