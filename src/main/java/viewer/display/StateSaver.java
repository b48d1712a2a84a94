/*
 * Builds an action that captures the current viewer as two serialized protobuf messages and stores
 * them, wrapped in a SaveStateData, in the supplied holder. The application message records the
 * grid's column and row counts and each component's layout bytes. The media message records the
 * media set id, one media entry per grid cell and each component's options bytes. Components are
 * keyed by name in both messages.
 */
package viewer.display;

import com.quatetix.mscope.common.ValueHolder;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.ApplicationDataMsg;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.ComponentApplicationSerializationMsg;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.ComponentMediaSerializationMsg;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.MediaDataMsg;
import com.quatetix.mscope.media.comm.service.viewer.SaveStateProtos.MediaSetSerializationMsg;
import com.quatetix.mscope.viewer.component.ApplicationState;
import com.quatetix.mscope.viewer.component.MediaState;
import com.quatetix.mscope.viewer.component.ViewerComponent;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;
import com.quatetix.mscope.viewer.context.application.impl.SaveStateData;
import com.google.protobuf.ByteString;

public class StateSaver implements ActionFactory<ValueHolder<com.quatetix.mscope.viewer.context.application.impl.ApplicationState>> {

	/**
	 * Supplies the open media set; only its id is saved.
	 */
	private final ValueSource2<MediaSetHolder> mediaSetProvider;
	/**
	 * Supplies the current cell grid, which gives the saved size and each cell's media identifier.
	 */
	private final ValueSource2<CellGrid> viewerProvider;
	/**
	 * Supplies the components whose layout and options are saved.
	 */
	private final ComponentProvider<ViewerComponent> componentProvider;
	
	public StateSaver(final ValueSource2<MediaSetHolder> mediaSetProvider, final ValueSource2<CellGrid> viewerProvider, final ComponentProvider<ViewerComponent> componentProvider) {
		this.mediaSetProvider = mediaSetProvider;
		this.viewerProvider = viewerProvider;
		this.componentProvider = componentProvider;
	}

	@Override
	public Action2 createAction(final ValueHolder<com.quatetix.mscope.viewer.context.application.impl.ApplicationState> state, final String description) {
		return new Action2() {
			
			@Override
			public void run() throws Exception {
				ApplicationDataMsg.Builder applicationBuilder = ApplicationDataMsg.newBuilder();
				MediaDataMsg.Builder mediaBuilder = MediaDataMsg.newBuilder();
				final CellGrid grid = viewerProvider.get();
				applicationBuilder.setWidth(grid.getColumnCount()).setHeight(grid.getRowCount());
				mediaBuilder.setMediaSet(MediaSetSerializationMsg.newBuilder().setMediaSetId(mediaSetProvider.get().getId().toString()));
				// One media entry is added per cell in the grid's iteration order, so an entry's
				// position in the list matches its cell's position in that order.
				for(Cell cell : grid) {
					mediaBuilder.addMedia(MediaCodec.toMessage(cell.getMediaSets().get().getLayer().getMediaIdentifier()));
				}
				
				for(ViewerComponent component : componentProvider.get()) {
					ApplicationState appState = component.getLayout();
					// A null layout or the EMPTY sentinel leaves the component out of the
					// application message.
					if(appState != null && appState != ApplicationState.EMPTY) {
						applicationBuilder.addComponent(
								ComponentApplicationSerializationMsg.newBuilder()
								.setComponentId(component.getName())
								.setVersion(appState.version())
								.setData(ByteString.copyFrom(appState.data())));
					}
					// Options are checked on their own, so a component can appear in the media
					// message without appearing in the application message, or the other way
					// round.
					MediaState mediaState = component.getOptions();
					if(mediaState != null && mediaState != MediaState.EMPTY) {
						mediaBuilder.addComponent(
								ComponentMediaSerializationMsg.newBuilder()
								.setComponentId(component.getName())
								.setVersion(mediaState.version())
								.setData(ByteString.copyFrom(mediaState.data())));
					}
				}
				
				// The holder is set only after every cell and component has been serialized, so an
				// exception in any earlier step leaves it unchanged.
				state.set(new SaveStateData(1, applicationBuilder.build().toByteArray(), 1, mediaBuilder.build().toByteArray()));
			}
		};
	}
}
