package viewer.display;

public interface ViewerSource extends WindowedViewContext, SlideEventListener {

	/**
	 * Get the viewer for the window.
	 * @return the viewer
	 */
	public ViewerContext2 getViewer2();
	
	/**
	 * Implementers supply only getViewer2; this default routes getViewer to it.
	 */
	@Override
	default ViewerContext getViewer() {
		return getViewer2();
	}
}
