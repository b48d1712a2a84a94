/*
 * Adds a colour panel and colour tools to slide displays, with one object per layer.
 * ColourComponent is the factory: createComponent goes through createInstance to build a
 * ColourComponentInstance for a viewer context. That instance resolves one ColourParameter model,
 * which the control view and the ColourTool share, and shows them in a title window with hide and
 * toggle actions. For each cell, buildComponent makes a ColourSlideComponent, and for each of that
 * cell's pages buildRenderer makes a ColourDisplayComponent. Each display binds its own
 * ColourActions into the instance-wide action provider and adds mouse listeners for selection and
 * brightness on its page.
 */
package com.quatetix.mscope.viewer.component.colour;

import viewer.display.ActionContext;
import viewer.display.ActionContextImpl;
import viewer.display.ActionModifier;
import viewer.display.Cell;
import viewer.display.ViewerContext;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import viewer.display.Page;
import viewer.display.PanelComponent;
import viewer.display.ParameterEditor;
import viewer.display.ParameterModel;
import viewer.display.ParameterTransaction;
import viewer.display.Pair;
import viewer.display.ActionLookup;
import viewer.display.ActionSet;
import viewer.display.ActionGroupProvider;
import viewer.display.ModelSource;
import viewer.display.BoundProvider;
import viewer.display.ListenerState;
import viewer.display.SlideItem;

import com.quatetix.mscope.common.ActionResult;
import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.ValueHolder;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.commonviewer.common.basic.SlideViewModel;
import com.quatetix.mscope.commonviewer.common.view.ActionView;
import com.quatetix.mscope.commonviewer.common.view.HideActionView;
import com.quatetix.mscope.commonviewer.common.view.ToggleControl;
import com.quatetix.mscope.commonviewer.common.view.windows.TitleWindow;
import com.quatetix.mscope.viewer.component.ComponentBase;
import com.quatetix.mscope.viewer.component.ComponentHandler;
import com.quatetix.mscope.viewer.component.ComponentSpec;
import com.quatetix.mscope.viewer.component.ComponentSpecBuilder;
import com.quatetix.mscope.viewer.component.ImageDisplayComponent;
import com.quatetix.mscope.viewer.component.ManagedComponent;
import com.quatetix.mscope.viewer.component.ModelBackedComponent;
import com.quatetix.mscope.viewer.component.NoDataParameter;
import com.quatetix.mscope.viewer.component.ViewComponent;
import com.quatetix.mscope.viewer.component.ViewerComponent;

/**
 * Viewer component that adds colour controls and a colour tool to slide displays.
 */
public class ColourComponent extends ComponentBase {

  /**
   * Tags the two window actions, so the hide view and the toggle view each carry a distinct action
   * context.
   */
  private static enum WindowAction {
    TOGGLE, HIDE
  }

  /**
   * Static, so every instance pairs the same TOGGLE context with its ActionView when it registers
   * the toggle action.
   */
  private static final ActionContext<WindowAction> toggleAction = new ActionContextImpl<WindowAction>(WindowAction.TOGGLE);
  private static final ActionContext<WindowAction> hideAction = new ActionContextImpl<WindowAction>(WindowAction.HIDE);

  /**
   * Holds one per-context set of window, tool and provider. The ColourParameter type argument is
   * the only real parameter type, matching PARAMETERS.
   */
  private static class ColourComponentInstance
                                             extends
                                             ModelBackedComponent<NoDataParameter, NoDataParameter, NoDataParameter, NoDataParameter, ColourParameter> {
    /**
     * Resolved once in the constructor for the control view, and bound per page in
     * ColourDisplayComponent. This provider is where the panel's actions meet each page's
     * ColourActions.
     */
    private final BoundProvider<SlideViewModel, ActionSet<ColourAction>> actions;

    private ColourComponentInstance(ViewerContext c,
                                    ColourComponent parent) {
      super(PARAMETERS, c, parent);
      actions = c.createProvider(new ActionGroupProvider<ColourAction>(
          ColourAction.ALL));
      // The same model object goes to the control view and to ColourTool, so edits in the panel
      // and the tool's active state work on one parameter state.
      final ParameterModel<ColourParameter> model = getMediaDisplayStateObservable()
          .resolve(c);
      final ColourControlToolView view = track(parent
          .createControlView(model, actions.resolve(c)));
      // Runs before the view is passed to showWindow, so the window gets an initialized view.
      view.initialize();
      final PanelComponent tool = track(new ColourTool(model));
      final TitleWindow window = track(new TitleWindow(tool.getName()));
      // Uses tool.getId() as the key, and the toggle action below is registered under the same
      // key, so both refer to one window.
      track(c.showWindow(tool.getId(), view, window,
          track(new HideActionView<WindowAction>(hideAction, window))));
      track(c.registerToggleAction(tool.getId(),
          track(new ActionView<WindowAction>(toggleAction, window)), track(new ToggleControl(window))));
    }
    
    
    //媒体有图层时设置默认参数
    @Override
	protected Pair<ModelSource<ColourParameter>, Destroyable> createMediaDisplayStateFactory( final Pair<MediaIdentifier, SlideViewModel> sources) {
      // The superclass builds the model source. This override only hooks a callback onto it and
      // returns the same pair unchanged.
      final Pair<ModelSource<ColourParameter>, Destroyable> options = super.createMediaDisplayStateFactory(sources);
      //为该媒体注册描述回调
      showMedia(sources.first, new ValueHolder<DisplayedSlideDescription>() {
        // A null descriptor would throw a NullPointerException at getFormat(). With a level count
        // of zero, the gamma is left as it was.
        @Override
        public void set(DisplayedSlideDescription descriptor) {
          //如果该媒体有图层
          if (descriptor.getFormat().getLevelCount() > 0) {
        	  //将伽马参数设为1.8
              options.first.update(new ParameterTransaction<ColourParameter>() {
                  // The change goes through a transaction on options.first, the model source
                  // returned below, rather than by setting the value directly.
                  @Override
                  public void apply(ParameterEditor<ColourParameter> editor) {
                    editor.set(ColourParameter.GAMMA, Float.valueOf(1.8f));
                  }
                });
          }
        }
      });
      // Callers get the superclass pair, whose model source may later receive the gamma update
      // once the callback fires.
      return options;
    }

    @Override
    protected ComponentHandler buildComponent(Cell cell) {
      // Delegates to createSlide, so overriding createSlide changes what every cell gets.
      return createSlide(cell);
    }
    
    protected ColourSlideComponent createSlide(Cell c) {
      return new ColourSlideComponent(c);
    }

    /**
     * An inner class that reaches the enclosing instance through ColourComponentInstance.this,
     * which is also its owner in the super call.
     */
    private class ColourSlideComponent
                                      extends
                                      ImageDisplayComponent<NoDataParameter, NoDataParameter, NoDataParameter, NoDataParameter, ColourParameter> {
      private ColourSlideComponent(Cell c) {
        super(c, ColourComponentInstance.this);
      }

      @Override
      public ViewComponent buildRenderer(Page p) {
        // Called once per page of the cell, and each call gives a new display component for that
        // page.
        return createDisplay(p);
      }
      
      public ColourDisplayComponent createDisplay(Page p) {
        return new ColourDisplayComponent(p);
      }

      /**
       * Ties one page to the shared colour state. Its three fields live as long as the component,
       * through manage.
       */
      private class ColourDisplayComponent
                                        extends
                                        ManagedComponent<NoDataParameter, NoDataParameter, NoDataParameter, NoDataParameter, ColourParameter> {
        private final ColourActions colours;
        private final ColourSelectionTool selectionTool;
        private final ColourBrightnessTool brightnessTool;

        private ColourDisplayComponent(Page p) {
          super(PARAMETERS, p, ColourSlideComponent.this);
          // Built from this page's media display model and the page itself. These are the actions
          // bound into the shared provider below.
          colours = manage(ColourActions.create(getMediaDisplayModel(),
                                                  p));
          selectionTool = manage(new ColourSelectionTool(
                                                                       getMediaDisplayModel()));
          brightnessTool = manage(new ColourBrightnessTool(
                                                                           getMediaDisplayModel()));
          // Binds the page to this page's colours, so the provider resolved in the instance
          // constructor can reach this page's actions.
          manage(actions
                       .bind(p, colours));
          // Both tools read the same media display model and are added to the same page. Selection
          // is added first, then brightness.
          manage(p
                       .addImageMouseListener(selectionTool));
          manage(p
                       .addImageMouseListener(brightnessTool));
        }

        /**
         * The name is ignored, so every named task on this display runs colours.execute with the
         * given modifier.
         */
        @Override
        protected ActionResult buildNamedTask(final String name,
                                                        ActionModifier state) {
          return colours
              .execute(state);
        }

        /**
         * Registers one ColourTask per call with the listener state, and passes it through manage
         * first.
         */
        @Override
        protected ActionResult buildTask(ListenerState<SlideItem> c) {
          return c.register(manage(new ColourTask(
              getMediaDisplayModel())));
        }
      }

    
    }
  }

  /**
   * Instantiates a new colour component.
   */
  public ColourComponent() {
  }

  /**
   * Instantiates the component
   */
  public ColourComponentInstance createInstance(ViewerContext c) {
    // Each call makes a new instance with its own window, tool and provider.
    return new ColourComponentInstance(c, this);
  }

  @Override
  public String getName() {
    // The same string as ColourTool.getId().
    return "colour";
  }

  /**
   * Instantiates the input control view
   */
  protected ColourControlToolView createControlView(ParameterModel<ColourParameter> mediaDisplayState,
                                                                ActionLookup<ColourAction> provider) {
    // A protected hook. The constructor of ColourComponentInstance calls it before initialize().
    return new ColourControlToolView(
        mediaDisplayState, provider);
  }

  /**
   * A static final that is set during class initialization, so it is ready before any instance is
   * built. It declares ColourParameter.ALL as media display state and ColourHandler as its codec.
   */
  private static final ComponentSpec<NoDataParameter, NoDataParameter, NoDataParameter, NoDataParameter, ColourParameter> PARAMETERS = new ComponentSpecBuilder<NoDataParameter, NoDataParameter, NoDataParameter, NoDataParameter, ColourParameter>()
                                                                                                                   .mediaDisplayState(ColourParameter.ALL)
                                                                                                                   .mediaDisplayCodec(new ColourHandler())
                                                                                                                   .build();


	/**
	 * The factory entry point, which only delegates to createInstance.
	 */
	@Override
	public ViewerComponent createComponent(ViewerContext c) {
		return createInstance(c);
	}
}
