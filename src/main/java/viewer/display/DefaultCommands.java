package viewer.display;

import java.io.IOException;
import java.util.Map;

/**
 * The commands that the directory scanner runs through its {@link CommandManager}: the program named by the
 * launch parameter {@value #PROGRAM_ON_INIT}, when the parameters name one.
 */
public class DefaultCommands {

    static final String PROGRAM_ON_INIT = "ProgramToExecuteOnInit";

    /**
     * @return the program started for the parameters, or null when they name none
     * @throws IOException when the program cannot be started
     */
    Process start(Map<?, ?> parameters) throws IOException {
        Object program = parameters.get(PROGRAM_ON_INIT);
        if (program == null || program.toString().trim().length() == 0) {
            return null;
        }
        return new ProcessBuilder(program.toString().trim().split("\\s+")).inheritIO().start();
    }
}
