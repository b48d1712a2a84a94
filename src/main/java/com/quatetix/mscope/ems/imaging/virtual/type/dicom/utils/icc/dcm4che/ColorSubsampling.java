/*
 * Names two YBR chroma subsampling layouts, 4:2:2 and 4:2:0; the constants carry no behavior.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.dicom.utils.icc.dcm4che;

public enum ColorSubsampling {
    /** YBR 4:2:2 subsampling */
    YBR_XXX_422 {
    },
    /** YBR 4:2:0 subsampling */
    YBR_XXX_420 {
    };
}
