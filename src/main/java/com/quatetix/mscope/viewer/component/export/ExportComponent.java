/*
 * Lets users export images from slides. ExportComponent is the factory: createComponent builds an
 * ExportComponentInstance for a viewer context. The instance makes one task queue and registers
 * five named export actions. It also registers a SnapshotAllExporter on the window root and fills
 * a list of four ExportOperations that share the queue and one disabled flag. For each cell, an
 * ExportSlideComponent builds an ExportDisplayComponent for each page. That display runs every
 * operation's export against the page, collects the actions they add into a MyActionHolder, and
 * binds them as an ActionSet to the page in the shared provider.
 */
package com.quatetix.mscope.viewer.component.export;

import viewer.display.ActionExecutor;
import viewer.display.ActionModifier;
import viewer.display.Cell;
import viewer.display.ViewerContext;
import viewer.display.HighlightExportAction;
import viewer.display.NativeExportAction;
import viewer.display.Page;
import viewer.display.PrintScreenExportFactory;
import viewer.display.SnapshotAllExporter;
import viewer.display.SnapshotExportFactory;
import viewer.display.TaskQueue2;
import viewer.display.ViewerConfig;
import viewer.display.TaskQueue;
import viewer.display.ActionLookup;
import viewer.display.ActionSet;
import viewer.display.ActionGroupProvider;
import viewer.display.ActionEntry;
import viewer.display.BooleanValue;
import viewer.display.BoundProvider;

import com.quatetix.mscope.common.Destroyable;
import viewer.display.Action2;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayContext2;
import com.quatetix.mscope.viewer.ViewerWindow;
import com.quatetix.mscope.viewer.common.selection.SelectionContext;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProcedure;
import com.quatetix.mscope.viewer.context.application.impl.mediaset.MediaSetAction;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Defines the component that allows a user to export images from a slide.
 * 
 *
 */
public class ExportComponent extends ComponentBase {

  public static class ExportComponentInstance extends ModelBackedComponent {
    /**
     * Filled in the constructor in this order: snapshot, print screen, native, highlight. Each
     * display runs export in that same order.
     */
    private final List<ExportOperation> operations = new LinkedList<ExportOperation>();
    private final ActionExecutor executor;
    private final BoundProvider<SlideViewModel, ActionSet<ExportAction>> actions;
    private final Action2 mediaSet;
    /**
     * One procedure value is shared by the snapshot-all registration and every display's
     * operations.
     */
    private final ExportProcedure procedure = ExportProcedure.DEFAULT;

    /**
     * Instantiates a new export component instance.
     * 
     * @param c the component context
     * @param parent the owning export component
     */
    @SuppressWarnings("unchecked")
    ExportComponentInstance(ViewerContext c, ExportComponent parent) {
      super(c, parent);
      // Every export operation and the SnapshotAllExporter get this same executor.
      executor = track(parent.createTaskQueue());
      // Used only by the highlight export operation below.
      mediaSet = c.createMenuItem(MediaSetAction.MEDIA_SET);
      actions = c.createProvider(new ActionGroupProvider<ExportAction>(
          ExportAction.ALL));
      final ActionLookup<ExportAction> provider = actions
          .resolve(c);
      // Five ids are registered: snapshot, snapshotcb, printscreen, nativeexport and extraction.
      // Each maps to the matching ExportAction from the resolved provider.
      track(c.registerAction(
          "snapshot", provider.getAction(ExportAction.SNAPSHOT_TO_FILE)));
      track(c.registerAction(
          "snapshotcb", provider.getAction(ExportAction.SNAPSHOT_TO_CLIPBOARD)));
      track(c.registerAction(
          "printscreen", provider.getAction(ExportAction.PRINT_SCREEN)));
      track(c
          .registerAction("nativeexport",
                          provider.getAction(ExportAction.NATIVE)));
      track(c.registerAction(
          "extraction", provider.getAction(ExportAction.HIGHLIGHT)));
      final ViewerConfig config = c.getSelectionSource();
      // The inverse of isExportsEnabled, read once here. For example, if exports are enabled
      // (true), disabled starts as false. All operations get this one BooleanValue object.
      final BooleanValue disabled = new BooleanValue(
          !config.isExportsEnabled());
      // Registered once per instance against the root component from createRootComponent, not per
      // page.
      track(new SnapshotAllExporter(executor).register(c, parent
          .createRootComponent(), procedure, disabled));
      operations.add(new SnapshotExportFactory(executor,
                                               disabled));
      operations.add(new PrintScreenExportFactory(executor,
                                                  disabled));
      operations.add(new NativeExportAction(executor, disabled));
      // Unlike the others, this operation gets the media command, the menu item and the whole
      // config instead of the disabled flag.
      operations.add(new HighlightExportAction(c
          .getMediaCommand(), mediaSet, config, executor));
    }



    /**
     * Creates the export component for a slide cell.
     * 
     * @param cell the cell that "hosts" the slide export component
     */
    protected ExportSlideComponent createSlide(Cell cell) {
      return new ExportSlideComponent(cell);
    }



    @Override
    protected ComponentHandler buildComponent(Cell c) {
      // Every cell's component comes from createSlide, so overriding createSlide changes them all.
      return createSlide(c);
    }

    /**
     * Defines the actual export component for a slide cell.
     * 
     *
     */
    public class ExportSlideComponent extends ImageDisplayComponent {
      ExportSlideComponent(Cell cell) {
        super(cell, ExportComponentInstance.this);
      }

      protected ExportDisplayComponent createDisplay(Page p) {
        return new ExportDisplayComponent(p);
      }

      @Override
      protected ViewComponent buildRenderer(Page p) {
        // Called for each page of the cell, and each call makes a new display component.
        return createDisplay(p);
      }

      /**
       * Export display component for a slide cell.
       * 
       *
       */
      public class ExportDisplayComponent extends ManagedComponent {
        /**
         * The actions this page's operations contributed, held for the life of the display.
         */
        private final ActionSet<ExportAction> action;

        /**
         * Instantiates a new export display component for the slide cell.
         * 
         * @param p the slide cell's display
         */
        ExportDisplayComponent(Page p) {
          super(p, ExportSlideComponent.this);
          final SelectionContext state = p.getSelectionState();
          // The window root of the page is passed to every operation as its parent component.
          final JComponent root = p.getWindowState()
              .getComponent();
          // A new holder for each display, so the actions of one page never mix with another's.
          final MyActionHolder actions = new MyActionHolder();
          // One modifier per page, built from the page state, shared by all of this page's
          // operations and destroyed through manage.
          final ActionModifier ctx = manage(new ImageDisplayContext2(
              p.getState()));
          // Each operation may add or remove entries in the holder. The ActionResult each one
          // returns is passed to manage.
          for (final ExportOperation operation : operations)
            manage(operation.export(p,
                                                  state,
                                                  actions,
                                                  ctx,
                                                  procedure,
                                                  root));
          // The array is sized from the holder after all operations have run, so it holds exactly
          // the entries left at that point.
          action = manage(new ActionSet<ExportAction>(
              Destroyable.NONE,
              actions.toArray(new ActionEntry[actions.size()])));
          // Binds this page's ActionSet into the instance provider whose actions were registered
          // by name in the constructor.
          manage(ExportComponentInstance.this
              .actions
              .bind(p, action));
        }

      }

    }
  }

  /**
   * Instantiates a new slide export component factory.
   */
  public ExportComponent() {}

  /**
   * Instantiates the slide export component.
   * 
   * @param c the component context within which the component operates
   * @return the slide export component instance
   */
  public ExportComponentInstance createInstance(ViewerContext c) {
    // Each call makes a new instance with its own task queue and operations.
    return new ExportComponentInstance(c, this);
  }

  @Override
  public String getName() {
    return "export";
  }



  /**
   * Builds the task queue that processes image exports.
   * 
   * @return the task queue
   */
  protected TaskQueue createTaskQueue() {
    // A protected hook, called once per instance in its constructor.
    return new TaskQueue2(1, "Image Export");
  }


  protected JComponent createRootComponent() {
    // Reads the root component from the ViewerWindow singleton.
    return ViewerWindow.getInstance()
        .getRootComponent();
  }

  @Override
  public ViewerComponent createComponent(ViewerContext c) {
    // The factory entry point, which only delegates to createInstance.
    return createInstance(c);
  }

  /**
   * Collects the actions contributed by the export operations of a display.
   */
  private static class MyActionHolder extends
                                     LinkedList<ActionEntry>
                                              implements
                                              ExportOperation.ExportActionCollection {

    @Override
    public boolean removeAction(ActionEntry a) {
      // Removes the first equal entry and returns false if there is none.
      return remove(a);
    }

    @Override
    public boolean addAction(ActionEntry a) {
      // A LinkedList add always returns true and accepts duplicates.
      return add(a);
    }
  }
}
