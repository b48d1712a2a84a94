/*
 * Builds the directory scanner screen and starts a scan of one resolved path. The constructor runs
 * init, which creates the shared services (app context, action host, media model, disposal
 * registry, message bus and command manager) and then a scan session rooted at the scan path. It
 * adds a tree view and a media selection view to DirectoryScannerUI, starts the scan, and builds
 * the UI last. The order matters: the command manager and session must exist before the views and
 * the scan, because those read them. The selection panel's components stay disabled while the
 * selection state is MediaSetItem.EMPTY.
 */
package com.quatetix.mscope.viewer.context.directoryscanner.impl;

import viewer.display.ActionHost;
import viewer.display.AppContext;
import viewer.display.CommandManager;
import viewer.display.DefaultActionHost;
import viewer.display.DefaultAppContext;
import viewer.display.DefaultCommands;
import viewer.display.MediaModel;
import viewer.display.MediaModelImpl;
import viewer.display.MessageBus;
import viewer.display.MessageSource;
import viewer.display.PathResolver;
import viewer.display.ScanLauncher;
import viewer.display.ScanPipeline;
import viewer.display.ScanSession;
import viewer.display.ScanSessionFactory;
import viewer.display.SelectionUtil;
import viewer.display.SlideScanner;
import viewer.display.Timeouts;
import viewer.display.TreeState;
import viewer.display.ViewImageAction;
import viewer.display.ViewerRegistry;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.mediaset.MediaSetItem;
import com.quatetix.mscope.common.util.lifecycle.DisposalRegistry;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.model.event.ModelEvent2;
import com.quatetix.mscope.commonviewer.view.directory.TreeMainView;
import com.quatetix.mscope.viewer.context.directoryscanner.impl.ui.MediaSelectionView;
import com.quatetix.mscope.viewer.context.directoryscanner.impl.ui.ViewImageButtonPanel;

import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DirectoryScannerController {
	/**
	 * Views are added to this UI during init, and build() runs only after all of them have been
	 * added.
	 */
	private final DirectoryScannerUI scannerUi = new DirectoryScannerUI();
	private String scanPath;
	/**
	 * Assigned in init, so it is set by the time the constructor returns and getViewerContext is
	 * called.
	 */
	private ScanSession viewerContext;
	
	private CommandManager commandManager;
	private MediaModel mediaModel;
	private MessageBus messageBus;
	private DisposalRegistry disposalRegistry;
	private AppContext eventBus;
	private ActionHost actionProvider;
	private final ActionGroup<MediaSetItem> mediaSetProvider;
	
	public DirectoryScannerController(final ActionGroup<MediaSetItem> mediaSetProvider) throws Exception
	{
		this.mediaSetProvider = mediaSetProvider;
		init();
	}
	
	private void init() throws Exception
	{
		this.eventBus = new DefaultAppContext(false);
		this.actionProvider = new DefaultActionHost(eventBus,mediaSetProvider);
		// Maps an action name to its action and is passed to the session factory; the key is the
		// same string ViewImageButtonPanel asks the action host for.
		final Map displayActions = new HashMap();
		displayActions.put("viewimageAction", new ViewImageAction(eventBus,actionProvider));
		// This one path is the root File of the session, the tree view's path and the "dirToScan"
		// launch parameter.
		this.scanPath = PathResolver.resolve(null);
		Timeouts.set(30);
		mediaModel = new MediaModelImpl();
		disposalRegistry = new DisposalRegistry();
		MessageSource messageSource = new MessageSource();
		messageBus = new MessageBus(messageSource);
		// Must run after disposalRegistry and messageBus are assigned, because the command manager
		// is built from both.
		initCommandManager();
		
		viewerContext = (ScanSession) ScanSessionFactory.create(mediaModel,eventBus,new File(scanPath),displayActions).session;
		ViewerRegistry.getInstance().register(viewerContext.getMediaRoot());
		
		// The views are added before the scan starts, and build() follows the last add.
		addTreeView();
		addMediaSelectionView();
		startScan();
		scannerUi.build();
	}
	
	public ScanSession getViewerContext()
	{
		return viewerContext;
	}
	
	
	/**
	 * The slide scanner is wired to the bus and command manager, and a failure while executing
	 * commands or starting it is printed and swallowed, so the launcher is still created, wired to
	 * the bus, scanner and command manager, and launched.
	 */
	private void startScan() throws Exception
	{
		SlideScanner slideScanner = new SlideScanner(disposalRegistry);
		slideScanner.register(messageBus);
		slideScanner.register(commandManager);
		try{
			// Executes with an empty parameter map.
			commandManager.execute(new HashMap());
			slideScanner.start();
		}catch (Exception ex){
			ex.printStackTrace();
		}
		ScanLauncher launcher = ScanLauncher.create(disposalRegistry);
		launcher.register(messageBus);
		launcher.register(slideScanner);
		launcher.register(commandManager);
		// Built for its wiring of launcher, model, bus and media root; the instance is not kept.
		new ScanPipeline(launcher, mediaModel, messageBus,viewerContext.getMediaRoot());
		// Only the directory carries a value; the other three parameters are empty strings.
		final Map map = new HashMap();
		map.put("dirToScan", scanPath);
		map.put("ProgramToExecuteOnInit","");
		map.put("ScanAboveDate","");
		map.put("ScanDateFormat","");
		launcher.launch(map);
		
	}
	
	
	private void addMediaSelectionView()
	{
		ViewImageButtonPanel panel = new ViewImageButtonPanel(viewerContext,actionProvider);
		// A separate ViewImageAction from the one placed in displayActions during init.
		final ViewImageAction viewImageAction = new ViewImageAction(eventBus, this.actionProvider);
		final MediaSelectionView view = new MediaSelectionView(viewerContext,panel,viewImageAction);
		scannerUi.add(view);
		bindSelectionView(panel);
	}
	
	private void bindSelectionView(final ViewImageButtonPanel panel)
	{
		// The components start disabled and change only when the first model event arrives.
		setComponentsEnabled(panel.getLayoutComponents(),false);
		viewerContext.getEventBus().addListener(new AppContext.Listener() {
			
			@Override
			public void onModelEvent(ModelEvent2 modelEvent) {
				// Re-evaluated on every model event, so the panel follows the current selection
				// rather than the event's content.
				final boolean enabled = SelectionUtil.getSelectionState(viewerContext.getEventBus()) != MediaSetItem.EMPTY;
				setComponentsEnabled(panel.getLayoutComponents(),enabled);
			}
		});
	}
	
	private void setComponentsEnabled(final Iterable<Component> components,final boolean enabled)
	{
		for(Component component : components)
		{
			component.setEnabled(enabled);
		}
	}
	
	private void addTreeView() throws MScopeException
	{
		final TreeState treeState = TreeState.create();
		final TreeMainView view = new TreeMainView(mediaModel,viewerContext.getEventBus(),scanPath, treeState);
		scannerUi.add(view);
	}
	
	/**
	 * The bus is registered before DefaultCommands, and the disposal registry owns the manager.
	 */
	private void initCommandManager()
	{
		DefaultCommands commands = new DefaultCommands();
		commandManager = new CommandManager(disposalRegistry);
		commandManager.register(messageBus);
		commandManager.register(commands);
		
	}
	
	public DirectoryScannerUI getScannerUi()
	{
		return scannerUi;
	}
}
