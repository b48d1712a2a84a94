/*
 * Names the thumbnail map's tool actions and ties them to parameter state. Each of the three
 * constants has its own context object. The static group lists only toggle and hide. createActions
 * builds the group used with parameters: toggle gets a StateCondition on the visibility parameter,
 * hide gets a ParameterDefaultAction on visibility with Boolean.FALSE, and resize becomes a
 * generic group over image sizes handled by ResizeAction.
 */
package com.quatetix.mscope.viewer.component.thumbnailmap;

import viewer.display.ActionBase;
import viewer.display.ActionContext;
import viewer.display.ActionGroup;
import viewer.display.ActionEntry;
import viewer.display.GenericActionContext;
import viewer.display.GenericActionGroup;
import viewer.display.SimpleActionContext;
import viewer.display.EnumGenericContext;
import viewer.display.StateCondition;
import viewer.display.StateSource;
import viewer.display.ValueSource2;
import viewer.display.ParameterDefaultAction;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.media.ImageSize;

enum ThumbnailMapToolAction {

	TOGGLE, HIDE, RESIZE;

	public static final ActionContext<ThumbnailMapToolAction> toggleAction = new SimpleActionContext<ThumbnailMapToolAction>(TOGGLE);

	public static final ActionContext<ThumbnailMapToolAction> hideAction = new SimpleActionContext<ThumbnailMapToolAction>(HIDE);
	
	/**
	 * Unlike the two simple contexts above, resize carries an ImageSize argument.
	 */
	public static final GenericActionContext<ImageSize, ThumbnailMapToolAction> resizeAction = new EnumGenericContext<ImageSize, ThumbnailMapToolAction>(RESIZE);

	/**
	 * Holds entries only for toggle and hide; resize appears only in the group returned by
	 * createActions.
	 */
	public static final ActionGroup<ThumbnailMapToolAction> actions = new ActionGroup<ThumbnailMapToolAction>(Destroyable.NONE, 
			new ActionEntry<>(toggleAction),
			new ActionEntry<>(hideAction));
	
	public static ActionGroup<ThumbnailMapToolAction> createActions(final StateSource<ThumbnailMapParameter> parameters, 
			final ValueSource2<ImageSize> requestedSize) {
		return new ActionGroup<ThumbnailMapToolAction>( Destroyable.NONE,

				new ActionBase<ThumbnailMapToolAction>(toggleAction, new StateCondition(ThumbnailMapParameter.visibility, parameters)),
				
				new ActionBase<ThumbnailMapToolAction>(hideAction, new ParameterDefaultAction(ThumbnailMapParameter.visibility, Boolean.FALSE, parameters)),

				new GenericActionGroup<ImageSize, ThumbnailMapToolAction>(resizeAction, new ResizeAction(parameters, requestedSize)));

	}

}
