/*
 * Exports the selected ROI at a native resolution: the user picks a zoom level from those the ROI
 * filter accepts, then a target file, and a background task requests a TIFF built from the
 * presentation URL and streams the response to that file. The request carries the ROI in screen
 * coordinates, the chosen layer, the current level and the encoded target name as query
 * parameters. The progress handle is released when setup ends cancelled, or at the end of the
 * download task.
 */
package viewer.display;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import com.quatetix.mscope.common.execution.BackgroundTask;
import com.quatetix.mscope.common.http.UrlParams;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.CollectionUtils;
import com.quatetix.mscope.common.util.FileUtils2;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.commonviewer.common.basic.DisplayedSlideDescription;
import com.quatetix.mscope.imaging.util.ImageSelection;
import com.quatetix.mscope.viewer.component.export.common.procedure.AbstractRoiExportProcedure;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProgress;

/**
 * Native export procedure
 */
class NativeExportProcedure extends AbstractRoiExportProcedure {
	/**
	 * Captured once at construction; the render mode name seeds the suggested file name and the
	 * presentation URL is the base of the request.
	 */
	private final DisplayedSlideDescription slideDescription;


    public interface NativeExportContext extends RoiProcedureContext {
		ValueSource2<DisplayedSlideDescription> getSlideSource();
	}


	NativeExportProcedure(SelectionHandler selectionHandler, NativeExportContext context) {
        super(selectionHandler, true, context);
		slideDescription = context.getSlideSource().getValue();
    }

	@Override
	protected void exportRoi(Bounds roi, final PaintedImagePosition pos, final ExportProgress progress) {
		DownloadTask task = null;
		try {
			progress.prompt(Messages.get("viewer.export.default.userinput.magselection"));
            // The cast requires the painted layout to be a SlideViewport.
            SlideViewport vp = (SlideViewport) pos.getLayout();
            
			// Only zoom levels whose layer passes roiFilter are offered.
			ResolutionPicker magnificationPicker = DialogFactories.resolutionPicker(new DefaultItemResolver(roiFilter), getComponent());

			ZoomLevel selectedResolution = magnificationPicker.pick(roi, pos);

			// A null pick means no resolution was available or the user cancelled; the finally
			// block then releases the cancelled progress.
			if (selectedResolution == null){
				progress.cancelled(Messages.get("viewer.export.default.cancelling"));
				return;
			}

			progress.prompt(Messages.get("viewer.export.default.userinput.fileselection"));

			String selectedFileName = DialogFactories.namedPathChooser(getComponent())
                    .resolve(slideDescription.getRenderMode().getName(), new RequestedImagePositionImpl(vp, roi.getLocation(), new ImageSize(roi, vp.getSize())),
                            ImageSelection.ALL_IMAGE_SELECTION, new NativeFileConverter());

			// The emptiness check runs on the sanitized name, which is also the path the download
			// writes to.
			selectedFileName = FileUtils2.sanitize(selectedFileName);

            if (TextUtils.isEmpty(selectedFileName)){
				progress.cancelled(Messages.get("viewer.export.default.cancelling"));
				return;
			}

            Bounds screenBounds = PositionUtils.toScreenView(roi, pos);

            StringBuilder paramBuilder = new StringBuilder(slideDescription.getPresentation().getUrl().toExternalForm());
            // The layer is the tile index of the first image in the viewport zoomed to the chosen
            // resolution, while zlevel is the current viewport's resolution index.
            paramBuilder.append('&').append("roi.x").append('=').append(String.valueOf(screenBounds.getX()))
                    .append('&').append("roi.y").append('=').append(String.valueOf(screenBounds.getY()))
                    .append('&').append("roi.width").append('=').append(String.valueOf(screenBounds.getWidth()))
                    .append('&').append("roi.height").append('=').append(String.valueOf(screenBounds.getHeight()))
                    .append('&').append("layer").append('=').append(((SlideViewport) vp.selectZoom(selectedResolution)).getImages().iterator().next().getTile().getIndex())
                    .append('&').append("zlevel").append('=').append(vp.getResolution().getIndex())
                    .append("&generateTiff=true")
		    .append("&targetFileName=").append(UrlParams.urlEncodeOrDefault(selectedFileName, selectedFileName));
            
            progress.working(Messages.get("viewer.export.nativeexport.working.downloading"));
            // The task is only built here and runs after the finally block; it stays null on both
            // cancellation returns.
            task = new DownloadTask(selectedFileName, paramBuilder.toString(), progress);

		} finally {
            if(progress.isCancelled())
                release(progress);
		}
        if(null != task)
            runTask(task, progress);
    }

	/**
	 * Runs the download off the calling thread, reports finished unless cancelled, deletes the
	 * partial file after cancellation and releases progress in its finally block.
	 */
	private static class DownloadTask extends BackgroundTask {
		private final String filePath;
		private final String url;
		private final ExportProgress procedureContext;

		private DownloadTask(String filePath, String url, ExportProgress procedureContext) {
			this.filePath = filePath;
			this.url = url;
			this.procedureContext = procedureContext;
		}

		@Override
		protected void execute() throws Exception {
	        try {
		        // A MalformedURLException from parsing the normalized string is reported as a
		        // failure with its own message.
		        URL requestUrl = new URL(UrlParams.normalizeQuery(url));

		        download(filePath, requestUrl, procedureContext);

		        if (!procedureContext.isCancelled()) {
			        procedureContext.finished(Messages.get("viewer.export.nativeexport.finished", filePath));
		        }
	        } catch (MalformedURLException e) {
		        procedureContext.fail(e.getLocalizedMessage(), e);
	        } catch (UnsupportedEncodingException e) {
		        procedureContext.fail(e.getLocalizedMessage(), e);
	        } catch (Exception e) {
		        procedureContext.fail(Messages.get("viewer.native.download.error"), e);
	        } finally {
				if(procedureContext.isCancelled()) {
	                File file = new File(filePath);
	                if (file.exists())
	                    file.delete();
	            }
		        NativeExportProcedure.release(procedureContext);
	        }
        }
	}

	/**
	 * Streams the response to fileName in 4 KB chunks with percentage progress; I/O errors and the
	 * unsupported-operation response are reported as failures instead of being thrown.
	 */
	private static void download(String fileName, URL requestUrl, ExportProgress progress) {
        OutputStream fileOutput = null;
        InputStream urlInput = null;
        try {
            URLConnection connection = requestUrl.openConnection();
	        // A read timeout of zero waits indefinitely for data.
	        connection.setReadTimeout(0);
	        connection.connect();

            urlInput = connection.getInputStream();
            fileOutput = new FileOutputStream(fileName);

	        double downloadedSize = 0;

	        final String downloadStatusCode = "NativeExportStatus";

	        String code = connection.getHeaderField(downloadStatusCode);

	        // A missing NativeExportStatus header counts as success; the value 501 closes and
	        // deletes the just-created file and throws UnsupportedOperationException, caught
	        // below.
	        boolean successful = code == null || Integer.parseInt(code) != 501;
	        if(!successful) {
		        IoUtils.closeQuietly(fileOutput);
		        new File(fileName).delete();
		        throw new UnsupportedOperationException("Not yet implemented");
	        }

	        double sourceFileSize = connection.getContentLength();
            byte[] buffer = new byte[1024 * 4];
            int read;
	        if(!progress.isCancelled()) {
		        String progressMsg = Messages.get("viewer.export.nativeexport.working.downloading");
		        progress.progress(progressMsg, 0);
		        // The loop also stops once progress reports cancellation, leaving a partial file
		        // for the task to delete.
		        while ((read = urlInput.read(buffer)) > 0 && !progress.isCancelled()) {
			        fileOutput.write(buffer, 0, read);
			        downloadedSize += read;
			        // Percentage is bytes downloaded over content length, e.g. 4096 of 16384 bytes
			        // gives 25.
			        progress.progress(progressMsg, (int) Math.round(100.0 * downloadedSize / sourceFileSize));
		        }
		        progress.progress(progressMsg, 1);
	        }

        } catch (IOException e) {
	        progress.fail(Messages.get("viewer.native.download.error"), e);
        } catch (UnsupportedOperationException e) {
	        progress.fail(Messages.get("viewer.native.download.error"), e);
        } finally {
	        IoUtils.closeQuietly(fileOutput);
	        IoUtils.closeQuietly((Closeable) urlInput);

        }
    }

	/**
	 * Accepts a layer only when it holds exactly one image, drawn at scale 1.0 from a native-layer
	 * tile.
	 */
	private static final ImageExportFilter roiFilter = new ImageExportFilter() {
		@Override
		public boolean accepts(ImageLayer viewPort, ImageSize size) {
		    if (viewPort.getImageCount() != 1)
			    return false;

		    PhysicalImage3 image = CollectionUtils.first(viewPort.getImages());
		    
		    return (image.getScale() == 1.0) && (image.getTile().isNativeLayer());
		}
	};
}
