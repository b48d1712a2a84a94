package com.quatetix.mscope.emi;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Prepares the ingester server process before its services are created: sets up the logging from
 * {@code conf/log4j.properties} in the working directory (the directory of the other configuration files), or logs
 * to the console (the {@code log4j.properties} of the classpath) when there is no such file.
 */
public class Bootstrap {

    private static final String LOG_CONFIG = "conf" + File.separator + "log4j.properties";

    public Bootstrap() {
        File logConfig = new File(LOG_CONFIG);
        if (logConfig.isFile()) {
            PropertyConfigurator.configure(logConfig.getAbsolutePath());
        }
        Logger.getLogger(Bootstrap.class).info("Ingester server starting in "
                + new File("").getAbsolutePath()
                + (logConfig.isFile() ? ", logging configured by " + LOG_CONFIG : ", logging to the console"));
    }
}
