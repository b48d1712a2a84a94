/*
 * Contract for plug-in tools: createTool builds a tool for one page and adds its actions through
 * the registry passed in. ToolsComponent collects those actions into each page's action group.
 */
package com.quatetix.mscope.viewer.component.tools;

import viewer.display.ActionEntry;
import viewer.display.ActionModifier;
import viewer.display.Page;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.viewer.common.selection.SelectionContext;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProcedure;

import javax.swing.JComponent;

public interface ToolsActionProvider {
   ActionResult createTool(Page page, SelectionContext selection, ToolsActionProvider.ActionRegistry registry, ActionModifier actionModifier, ExportProcedure exportProcedure, JComponent component);

   public interface ActionRegistry {
      /**
       * Returns whether the registry changed.
       */
      boolean addAction(ActionEntry action);

      boolean removeAction(ActionEntry action);
   }
}
