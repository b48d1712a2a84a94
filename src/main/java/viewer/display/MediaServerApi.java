package viewer.display;

import com.quatetix.mscope.emapiclient.remoteplugin.persistence.RemotePluginDto;
import com.quatetix.mscope.emapiclient.remoteplugin.persistence.exceptions.QueueRequestAlreadyExistsException;
import com.quatetix.mscope.emapiclient.remoteplugin.persistence.exceptions.QueueServiceNotAvailableException;

import java.util.List;

/**
 * The media server's queue of plugin runs (thumbnail generation ...), to have work done on the server; its
 * implementation is a bean of the server's application context.
 */
public interface MediaServerApi {

    /**
     * Queues plugin runs on the server.
     *
     * @param priority the priority of the runs
     * @param requests the plugin runs, each with its name and parameters
     */
    void queueRequest(int priority, List<RemotePluginDto> requests)
            throws QueueServiceNotAvailableException, QueueRequestAlreadyExistsException;
}
