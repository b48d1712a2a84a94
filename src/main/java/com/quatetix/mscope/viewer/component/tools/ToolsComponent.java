/*
 * Provides the "tools" component, which offers image tools and export per page. Each viewer
 * context gets an ImageJToolsView, which creates a shared task queue and registers the
 * context-level "imagej" action. It sets up export with a disable flag taken from the viewer
 * config, and holds a list of tool providers. For each page, ImageJImageView asks every provider
 * to create its tool and collects the actions they register into a MyActionHolder. It then wraps
 * the collected actions in an ActionGroup and binds that group to the page through the context's
 * action binding.
 */
package com.quatetix.mscope.viewer.component.tools;

import viewer.display.ActionExecutor;
import viewer.display.ActionGroup;
import viewer.display.ActionEntry;
import viewer.display.ActionLookup;
import viewer.display.ActionGroupProvider;
import viewer.display.ActionModifier;
import viewer.display.ActionSet;
import viewer.display.BooleanValue;
import viewer.display.Cell;
import viewer.display.ViewerContext;
import viewer.display.ExportProcedureFactory;
import viewer.display.ModelBinding;
import viewer.display.Page;
import viewer.display.TaskQueue2;
import viewer.display.TaskQueue;
import viewer.display.ToolsComponentFactory;
import viewer.display.ViewerConfig;

import com.quatetix.mscope.common.Destroyable;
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

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

public class ToolsComponent extends ComponentBase {

   public ToolsComponent.ImageJToolsView newView(ViewerContext ctx) {
      return new ToolsComponent.ImageJToolsView(ctx, this);
   }

   @Override
   public String getName() {
      return "tools";
   }

   /**
    * Protected hook called once per view; the queue it returns is shared by the export setup and
    * the tool factory.
    */
   protected TaskQueue createTitle() {
      return new TaskQueue2(1, "Image Tools");
   }

   /**
    * Parent component for export dialogs: the singleton viewer window's root component.
    */
   protected JComponent createToolComponent() {
      return ViewerWindow.getInstance().getRootComponent();
   }

   @Override
   public ViewerComponent createComponent(ViewerContext ctx) {
      return this.newView(ctx);
   }

   public static class ImageJToolsView extends ModelBackedComponent {
      /**
       * Filled only in the view constructor and iterated once per page; list order fixes the order
       * of the collected actions.
       */
      private final List<ToolsActionProvider> tools = new LinkedList();
      private final ActionExecutor toolGroup;
      private final ModelBinding<SlideViewModel, ActionSet<ToolsAction>> actionBinding;
      /**
       * Shared by the export setup and every createTool call.
       */
      private final ExportProcedure exportProcedure;

      ImageJToolsView(ViewerContext ctx, ToolsComponent factory) {
         super(ctx, factory);
         this.exportProcedure = ExportProcedure.DEFAULT;
         this.toolGroup = this.manage(factory.createTitle());
         this.actionBinding = ctx.createProvider(new ActionGroupProvider<ToolsAction>(ToolsAction.toolsAction));
         // Only fileAction is registered, under "imagej"; allFilesAction is not registered here.
         this.manage(ctx.registerAction("imagej", ((ActionLookup<ToolsAction>)this.actionBinding.resolve(ctx)).getAction(ToolsAction.fileAction)));
         ViewerConfig config = ctx.getSelectionSource();
         // Inverts the config flag; the same BooleanValue instance goes to both the export and the
         // tool factory.
         BooleanValue disableExport = new BooleanValue(!config.isExportsEnabled());
         this.manage((new ExportProcedureFactory(this.toolGroup)).createExport(ctx, factory.createToolComponent(), this.exportProcedure, disableExport));
         // The only provider added, so each page gets the actions this factory registers.
         this.tools.add(new ToolsComponentFactory(this.toolGroup, disableExport));
      }

      protected ImageJToolsView.ImageJSlideView createSlideView(Cell cell) {
         return new ImageJToolsView.ImageJSlideView(cell);
      }

      @Override
      protected ComponentHandler buildComponent(Cell cell) {
         return this.createSlideView(cell);
      }

      public class ImageJSlideView extends ImageDisplayComponent {
         ImageJSlideView(Cell cell) {
            super(cell, ImageJToolsView.this);
         }

         protected ImageJToolsView.ImageJSlideView.ImageJImageView createImageView(Page page) {
            return new ImageJToolsView.ImageJSlideView.ImageJImageView(page);
         }

         @Override
         protected ViewComponent buildRenderer(Page page) {
            return this.createImageView(page);
         }

         public class ImageJImageView extends ManagedComponent {
            private final ActionGroup<ToolsAction> actionSet;

            ImageJImageView(Page page) {
               super(page, ImageJSlideView.this);
               SelectionContext selection = page.getSelectionState();
               JComponent component = page.getWindowState().getComponent();
               // Collects the actions providers register, keeping the order they are added.
               MyActionHolder hiddenProxy = new MyActionHolder();
               ActionModifier actionModifier = this.manage(new ImageDisplayContext2(page.getState()));
               Iterator iterator = ImageJToolsView.this.tools.iterator();

               // Each provider's result is managed, so the tools it creates are owned by this page
               // view.
               while(iterator.hasNext()) {
                  ToolsActionProvider provider = (ToolsActionProvider)iterator.next();
                  this.manage(provider.createTool(page, selection, hiddenProxy, actionModifier, ImageJToolsView.this.exportProcedure, component));
               }

               // The array is sized to the exact count, so the group holds exactly the registered
               // entries in insertion order.
               this.actionSet = this.manage(new ActionGroup(Destroyable.NONE, hiddenProxy.toArray(new ActionEntry[hiddenProxy.size()])));
               // Binds this page's group to the context-level binding behind the registered
               // "imagej" action.
               this.manage(ImageJToolsView.this.actionBinding.bind(page, this.actionSet));
            }
         }
      }
   }

   /**
    * Action registry backed by a LinkedList; duplicates are kept.
    */
   private static class MyActionHolder extends LinkedList<ActionEntry> implements ToolsActionProvider.ActionRegistry {
      @Override
      public boolean removeAction(ActionEntry action) {
         // Removes only the first equal entry and returns false if there is none.
         return super.remove(action);
      }

      @Override
      public boolean addAction(ActionEntry action) {
         // LinkedList.add always returns true, so a registration is never refused.
         return super.add(action);
      }
   }
}
