/*
 * Launches ImageJ as a separate Java process, using an ImageJ file whose path is stored as the
 * current id in RecentFilesRegistry. The directory, plugin-path and JVM-argument helpers all
 * derive from getImageJFile, so a file must be set first, since getImageJFile returns null when no
 * id is stored.
 */
package com.quatetix.mscope.viewer.component.tools;

import viewer.display.JavaProcessLauncher;
import viewer.display.MasterIndexResult;
import viewer.display.RecentFilesRegistry;

import com.quatetix.mscope.common.OS;

import java.io.File;
import java.io.IOException;

public final class ImageJLauncher {
   /**
    * The running JVM's home, handed to the process launcher.
    */
   private static final String javaHome = System.getProperty("java.home");

   public static File getImageJFile() {
      MasterIndexResult<String> command = RecentFilesRegistry.getInstance().getCurrentId();
      if (command.isPresent()) {
         String filepath = (String)command.get();
         return new File(filepath);
      } else {
         return null;
      }
   }

   public static void setImageJFile(File imagejFile) {
      RecentFilesRegistry.getInstance().setCurrentId(imagejFile.getAbsolutePath());
   }

   private static String getImageJDir() {
      return getImageJFile().getParent();
   }

   private static String[] buildJvmArgs() {
      switch(OS.current()) {
      case MACOS:
         // For an ImageJ file at /apps/ImageJ/ij.jar this yields
         // -Xdock:icon=/apps/ImageJ/ImageJ.icns, -Xdock:name=ImageJ and
         // -Dplugins.dir=/apps/ImageJ/plugins.
         return new String[]{"-Xdock:icon=" + getImageJDir() + File.separator + "ImageJ.icns", "-Xdock:name=ImageJ", "-Dplugins.dir=" + getPluginsDir()};
      default:
         return new String[]{"-Dplugins.dir=" + getPluginsDir()};
      }
   }

   private static String getPluginsDir() {
      return getImageJDir() + File.separator + "plugins";
   }

   public static int runImageJ(String classPath) throws IOException, InterruptedException {
      String[] imageArgs = buildJvmArgs();
      String[] programArgs = new String[]{classPath};
      // The classPath argument becomes ImageJ's only program argument, while the stored file's
      // absolute path goes in the launcher's second argument; main class is ij.ImageJ.
      int exitCode = JavaProcessLauncher.runJava(javaHome, getImageJFile().getAbsolutePath(), "ij.ImageJ", imageArgs, programArgs, false);
      return exitCode;
   }

   public static File getImageJJar(String dir) {
      // Only builds the path dir/ij.jar; it does not check whether the file exists.
      File jarFile = new File(dir, "ij.jar");
      return jarFile;
   }
}
