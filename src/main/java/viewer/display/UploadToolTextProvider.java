package viewer.display;

import java.util.ResourceBundle;

import com.quatetix.mscope.common.util.MessageFormatter;
import com.quatetix.mscope.common.util.MessageUtils;

/**
 * The texts of the upload tool, from the bundle {@code uploadToolResources}.
 */
public final class UploadToolTextProvider implements MessageFormatter {

    private static final UploadToolTextProvider INSTANCE = new UploadToolTextProvider();

    private final ResourceBundle bundle = ResourceBundle.getBundle("uploadToolResources");

    private UploadToolTextProvider() {
    }

    public static UploadToolTextProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public String format(String key, Object... params) {
        return MessageUtils.format(bundle, key, params);
    }
}
