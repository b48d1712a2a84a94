/*
 * Hosts the viewer as a Swing applet. init installs the applet as the viewer window, turns off the
 * default cookie handler on Linux and logs version and system details. It then builds a lifecycle,
 * gives its context a translator that answers parameter lookups from the applet's own parameters,
 * and starts it. destroy reverses this in order: stop, dispose, clear the translator, drop both
 * fields and dispose the window. It then strips child components before the applet's own destroy
 * runs. shutdown routes straight to destroy.
 */
package com.quatetix.mscope.viewer;

import viewer.display.ViewerUtils;

import com.quatetix.mscope.viewer.context.application.impl.ViewerController;
import com.quatetix.mscope.viewer.lifecycle.LifecycleContext;
import com.quatetix.mscope.viewer.lifecycle.LifecycleFactory;
import com.quatetix.mscope.viewer.lifecycle.Translator;
import com.quatetix.mscope.viewer.lifecycle.ViewerLifecycle;

import java.awt.Container;
import java.net.CookieHandler;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;

import org.apache.log4j.Logger;

public class Viewer2Applet extends JApplet implements ViewerHost {

  private static final Logger LOG = Logger.getLogger(Viewer2Applet.class);

  private ViewerLifecycle lifecycleManager;
  private LifecycleContext dataExchange;

  @Override
  public void init() {

    ViewerWindow.install(this);
    disableCookieManager();
    LOG.info(ViewerUtils.getVersion());
    LOG.info(ViewerUtils.getSystemInfo());

    try {
      // Any exception from creation, context lookup or start is caught below and shown in an error
      // dialog; if create itself throws, both fields stay null.
      lifecycleManager = LifecycleFactory.create(false);
      dataExchange = lifecycleManager.getContext();

      dataExchange.setTranslator(new Translator() {
        @Override
        public String getParameter(String name) {
          return Viewer2Applet.this.getParameter(name);
        }
      });

      // start runs only after the translator is set, so parameter lookups made while starting
      // already reach the applet's parameters.
      lifecycleManager.start();

    } catch (Exception e) {
      LOG.error("Error while initializing viewer", e);
      StringBuffer sb = new StringBuffer("An error occurred while starting the viewer:\n");
      sb.append(e.getMessage());
      JOptionPane.showMessageDialog(this, sb, "ERROR", JOptionPane.ERROR_MESSAGE);
    }
  }

  @Override
  public void destroy() {
    try {
      // A field left null by a failed init throws here and lands in the catch below, so the
      // finally block still clears the fields and disposes the window.
      lifecycleManager.stop();
      lifecycleManager.dispose();
      dataExchange.setTranslator((Translator) null);

    } catch (Throwable t) {
      LOG.error("Error while shutting down lifecycle manager", t);

    } finally {
      dataExchange = null;
      lifecycleManager = null;
      ViewerWindow.getInstance().dispose();
    }
    // The finally guarantees JApplet's own destroy runs even if removing components throws.
    try {
      // Try to remove associated leftovers
      if (getParent() != null) {
        getParent().removeAll();
      }

      setLayout(null);
      RepaintManager.setCurrentManager(null);
      removeAll();

    } finally {
      super.destroy();
    }
  }

  @Override
  public void shutdown() {
    destroy();
  }

  @Override
  public Container getComponentInstance() {
    return this;
  }

  @Override
  public JComponent getViewerRootPane() {
    return getRootPane();
  }

  public String getShutdownBlockReasonIfAny() {
    // Valid only between a successful init and destroy, while dataExchange is set; returns null
    // when the context holds no application controller.
    ViewerController applicationContext = dataExchange.getApplicationContext();
    return applicationContext != null ? applicationContext.getShutdownBlockMessage() : null;
  }

  /**
   * Unsets the default cookie handler when running on Linux.
   */
  public void disableCookieManager() {
    if (isLinux()) {
      LOG.info("Linux OS detected, deactivating cookie manager.");
      try {
        // Runs the handler change with the applet code's own privileges rather than those of its
        // callers; any failure, inside or around the block, is only logged so init carries on.
        AccessController.doPrivileged(new PrivilegedAction() {
          @Override
          public Object run() {
            try {
              CookieHandler.setDefault(null);
            } catch (Throwable t) {
              LOG.info("Error while trying to unset cookie handler: " + t);
            }
            return null;
          }
        });
      } catch (Throwable t) {
        LOG.info("Error while trying to unset cookie handler: " + t);
      }
    }
  }

  private static boolean isLinux() {
    // Matches "linux" anywhere in the lowercased os.name, so "Linux" gives true and "Mac OS X"
    // gives false.
    return System.getProperty("os.name").toLowerCase().indexOf("linux") > -1;
  }
}
