/*
 * Small static helpers for Hamamatsu capture data. FloatSentinels tests a float against zero, -1
 * and -2. CaptureModeMapper turns a numeric capture mode into an ImageType, falling back to bright
 * field with a logged warning for unknown or out-of-range values.
 */
package com.quatetix.mscope.ems.imaging.virtual.type.hamamatsutif;

import com.quatetix.mscope.imaging.slides.physical.ImageType;

import org.apache.log4j.Logger;

/**
 * Utility class for carrying out basic conversion tasks for Hamamatsu capture mode.
 *
 */
public class HamamatsuCaptureUtils {

    private static final Logger LOGGER = Logger.getLogger(HamamatsuCaptureUtils.class);

    public static final class FloatSentinels {
        public static boolean isPositive(float value) {
            // NaN and zero both give false, since neither compares greater than 0.0f.
            return value > 0.0f;
        }

        public static boolean isMinusOne(float value) {
            return value == -1.0f;
        }

        public static boolean isMinusTwo(float value) {
            return value == -2.0f;
        }

    }

    public static final class CaptureModeMapper {
        public static ImageType fromCaptureMode(long value) {
            try {
                // Math.toIntExact throws ArithmeticException for values outside the int range,
                // which the catch below turns into the bright-field default. Example: 16 gives
                // HR_BRIGHT_FIELD, 13 gives HR_FLUORESCENCE, and 3 logs a warning and gives
                // HR_BRIGHT_FIELD.
                switch (Math.toIntExact(value)) {
                    case 0:
                    case 16:
                        return ImageType.HR_BRIGHT_FIELD;
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 13:
                    case 14:
                    case 17:
                    case 18:
                        return ImageType.HR_FLUORESCENCE;
                    default:
                        LOGGER.warn("Unsupported capture mode detected: "
                                        + value + ". Defaulting to BrightField");
                        return ImageType.HR_BRIGHT_FIELD;
                }
            } catch (ArithmeticException e) {
                LOGGER.warn("Capture mode value overflowed integer boundaries: "
                                + value + ". Defaulting to BrightField");
                return ImageType.HR_BRIGHT_FIELD;
            }
        }
    }
}
