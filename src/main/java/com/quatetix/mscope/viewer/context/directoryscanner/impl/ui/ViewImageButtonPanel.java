/*
 * Swing panel holding one button that runs the action the ActionHost returns for
 * "viewimageAction". A listener on the scan session's event bus refreshes the button on each model
 * event and enables it only while the bus count is non-zero. The button is handed out read-only
 * through getLayoutComponents, and destroy detaches the listener.
 */
package com.quatetix.mscope.viewer.context.directoryscanner.impl.ui;

import viewer.display.ActionHost;
import viewer.display.AppContext;
import viewer.display.Messages;
import viewer.display.ScanSession;
import viewer.display.ViewBorders;

import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.common.view.ViewPanelBase;
import com.quatetix.mscope.commonviewer.common.view.ModelEventHandler;
import com.quatetix.mscope.commonviewer.view.EhpButton;
import com.quatetix.mscope.commonviewer.view.SimpleActionButton;
import com.quatetix.mscope.commonviewer.view.layout.ComponentLayout;

import java.awt.Component;
import java.awt.Font;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ViewImageButtonPanel extends ViewPanelBase implements ComponentLayout
{
	private final List<Component> components;
	private final ScanSession viewerContext;
	private final ActionHost actionProvider;
	private EhpButton viewImageButton;
	private AppContext.Listener updateListener;
	
	public ViewImageButtonPanel(final ScanSession viewerContext,final ActionHost actionProvider)
	{
		this.components = new LinkedList<Component>();
		// Created before initButton, which registers it; each event first refreshes the button,
		// then runs the base class's model-change handling.
		this.updateListener = new AppContext.Listener() {
			@Override
			public void onModelEvent(final ModelEvent2 modelEvent) {
				ViewImageButtonPanel.this.refresh();
				ViewImageButtonPanel.this.onModelChanged(modelEvent);
			}
		};
	
		// Both fields must be set before initButton, which reads them.
		this.viewerContext = viewerContext;
		this.actionProvider = actionProvider;
		initButton();
	}
	
	private void initButton()
	{
		viewerContext.getEventBus().addListener(updateListener);
		viewImageButton = new SimpleActionButton(actionProvider.getAction("viewimageAction"));
		viewImageButton.setBorder(ViewBorders.BUTTON);
		Font font = viewImageButton.getFont();
		// Keeps the current font family but sets plain style and size 25.
		viewImageButton.setFont(new Font(font.getName(), Font.PLAIN, 25));
		viewImageButton.setText(Messages.get("viewer.action.viewimage", new Object[0]));
		components.add(viewImageButton);
	}
	
	@Override
	public Iterable<Component> getLayoutComponents() 
	{
		// Read-only view, so callers can toggle the button's enabled state but cannot add or
		// remove components.
		return Collections.unmodifiableList(components);
	}
	
	@Override

	public void refresh()
	{
		// A count of 0 disables the button; any other count enables it.
		if(viewerContext.getEventBus().getCount() == 0)
		{
			viewImageButton.setEnabled(false);
		}
		else
		{
			viewImageButton.setEnabled(true);
		}
	}
	
	@Override
	public Iterable<Component> getAdditionalComponents() {
		return Collections.emptyList();
	}
	
	@Override
	public void destroy() {
		viewerContext.getEventBus().removeListener(updateListener);
		// Once cleared, the panel receives no further model events.
		updateListener = null;
	}
	
	@Override
	public void addViewUpdate(ModelEventHandler viewUpdate) {
		super.addUpdate(viewUpdate);
	}
	
	@Override
	public void removeViewUpdate(ModelEventHandler viewUpdate) {
		super.removeUpdate(viewUpdate);
	}
	
}
