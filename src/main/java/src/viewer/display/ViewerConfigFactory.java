package viewer.display;

import com.quatetix.mscope.viewer.lifecycle.Translator;

public final class ViewerConfigFactory {

    /**
     * Creates a new instance of class {@link ViewerConfig}.
     */
    public static ViewerConfig create(Translator translator) {
        // Each call builds a new config and reads every parameter again.
        return new ViewerConfig(translator);
    }
}
