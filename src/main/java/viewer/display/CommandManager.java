package viewer.display;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.util.lifecycle.DisposalRegistry;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the registered commands of the directory scanner with the launch parameters, reports on the registered
 * message buses, and stops the programs still running when it is disposed of.
 */
public class CommandManager implements Destroyable {

    private static final String SOURCE = "commands";

    private final List<MessageBus> buses = new CopyOnWriteArrayList<MessageBus>();
    private final List<DefaultCommands> commands = new CopyOnWriteArrayList<DefaultCommands>();
    private final List<Process> running = new CopyOnWriteArrayList<Process>();

    public CommandManager(DisposalRegistry registry) {
        registry.register(this);
    }

    public void register(MessageBus bus) {
        buses.add(bus);
    }

    public void register(DefaultCommands commandSet) {
        commands.add(commandSet);
    }

    /**
     * Runs the commands with the parameters.
     *
     * @throws IOException when a program cannot be started (also reported)
     */
    public void execute(Map<?, ?> parameters) throws IOException {
        for (DefaultCommands commandSet : commands) {
            Process process;
            try {
                process = commandSet.start(parameters);
            } catch (IOException e) {
                for (MessageBus bus : buses) {
                    bus.error(SOURCE, "Could not start " + parameters.get(DefaultCommands.PROGRAM_ON_INIT) + ": "
                        + e.getMessage());
                }
                throw e;
            }
            if (process != null) {
                running.add(process);
                for (MessageBus bus : buses) {
                    bus.info(SOURCE, "Started " + parameters.get(DefaultCommands.PROGRAM_ON_INIT));
                }
            }
        }
    }

    /**
     * Stops the programs started that are still running.
     */
    @Override
    public void destroy() {
        for (Process process : running) {
            process.destroy();
        }
        running.clear();
    }
}
