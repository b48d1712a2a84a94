/*
 * Names the two ImageJ tool actions and wraps each constant in an action context. toolsAction
 * groups entries for both contexts, in declaration order, for binding by ToolsComponent.
 */
package com.quatetix.mscope.viewer.component.tools;

import viewer.display.ActionContext;
import viewer.display.ActionEntry;
import viewer.display.ActionGroup;
import viewer.display.ActionSet;
import viewer.display.EnumActionContext;

import com.quatetix.mscope.common.Destroyable;

public enum ToolsAction {
   IMAGEJ_ALL_FILE,
   IMAGEJ_FILE;

   public static final ActionContext<ToolsAction> allFilesAction;
   public static final ActionContext<ToolsAction> fileAction;
   static final ActionSet<ToolsAction> toolsAction;

   static {
      allFilesAction = new EnumActionContext(IMAGEJ_ALL_FILE);
      fileAction = new EnumActionContext(IMAGEJ_FILE);
      toolsAction = new ActionGroup(Destroyable.NONE, new ActionEntry[]{new ActionEntry(allFilesAction), new ActionEntry(fileAction)});
   }
}
