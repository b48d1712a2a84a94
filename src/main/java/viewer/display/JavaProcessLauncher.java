package viewer.display;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Starts a Java program (ImageJ, for example) in a JVM of its own.
 */
public final class JavaProcessLauncher {

    private static final Logger LOG = Logger.getLogger(JavaProcessLauncher.class);

    private JavaProcessLauncher() {
    }

    /**
     * Runs {@code <javaHome>/bin/java <jvmArgs> -cp <classPath> <mainClass> <programArgs>}; the program writes to
     * the output of this process.
     *
     * @param javaHome the Java installation to run
     * @param classPath the class path of the program
     * @param mainClass the class whose main method is run
     * @param jvmArgs the options of the JVM
     * @param programArgs the arguments of the program
     * @param waitForExit whether to wait until the program ends
     * @return the exit code of the program when waited for, 0 once it is started otherwise
     * @throws IOException when the program cannot be started
     * @throws InterruptedException when interrupted while waiting for the program
     */
    public static int runJava(String javaHome, String classPath, String mainClass, String[] jvmArgs,
            String[] programArgs, boolean waitForExit) throws IOException, InterruptedException {
        List<String> command = new ArrayList<String>();
        command.add(javaExecutable(javaHome));
        command.addAll(Arrays.asList(jvmArgs));
        command.add("-cp");
        command.add(classPath);
        command.add(mainClass);
        command.addAll(Arrays.asList(programArgs));
        if (LOG.isInfoEnabled()) {
            LOG.info("Starting " + command);
        }
        Process process = new ProcessBuilder(command).inheritIO().start();
        return waitForExit ? process.waitFor() : 0;
    }

    private static String javaExecutable(String javaHome) {
        File bin = new File(javaHome, "bin");
        File windows = new File(bin, "java.exe");
        return (windows.isFile() ? windows : new File(bin, "java")).getAbsolutePath();
    }
}
