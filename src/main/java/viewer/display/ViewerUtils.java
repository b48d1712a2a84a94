package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.ResourceLoader;
import com.quatetix.mscope.viewer.context.application.impl.CellGrid;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * collection of static utilities for use by view/viewer.
 */
public class ViewerUtils {
	private static final Logger LOG = Logger.getLogger(ViewerUtils.class);

	public static String getVersion() {
		String title = "mScope Viewer";
		String version = "4.2.undefined"; // default version if the properties can't be read
		try {
			Properties props = new Properties();
			InputStream in = ResourceLoader.getResourceAsStream("version.properties");
			props.load(in);

			String vno = props.getProperty("version.number");
			String build = props.getProperty("build.number");
			// A build number that already starts with the trimmed version number is used alone.
			// Otherwise both are joined with " - ".
			if (build.startsWith(vno.trim())) {
				version = build;
			}
			else {
				version = vno + " - " + build;
			}
		}
		catch (Exception ex) {
			// Any failure, including a missing resource or property, keeps the default version.
			LOG.warn("Version number unavailable", ex);
		}
		return title + " / " + version;
	}

	public static String getSystemInfo() {
		StringBuilder buf = new StringBuilder();
		buf.append("OS: ").append(System.getProperty("os.name"));
		buf.append(" [").append(System.getProperty("os.version")).append("]");
		// A missing property is appended as the text "null".
		buf.append(" on ").append(System.getProperty("os.arch")).append(" ").append(System.getProperty("sun.arch.data.model")).append("bit");
		buf.append(", Java: ").append(System.getProperty("java.version"));
		buf.append(" by ").append(System.getProperty("java.vendor"));
		return buf.toString();
	}
	
	public static BufferedImage renderMontage(Holder<CellGrid> gridHolder, int renderImageSize) throws IOException {
		final CellGrid cellGrid = gridHolder.get();
		final int cols = cellGrid.getColumnCount();
		final int rows = cellGrid.getRowCount();
		
		// An empty grid gives null instead of an image.
		if (rows == 0 || cols == 0) {
			return null; 
		}

		// need to get the size for our cells
		final Cell tlCell = cellGrid.getCell(0, 0);
		final ImageSize tlCellSize = (ImageSize) tlCell.getMediaValue().get();

		// need to do math to find out the rough size of our cells
		final int cellWidth = renderImageSize > 0 ? (renderImageSize - ((cols - 1) * 3)) / cols : tlCellSize.getWidth();
		final int cellHeight = renderImageSize > 0 ? (renderImageSize - ((rows - 1) * 3)) / rows : tlCellSize.getHeight();
		
		// our image will be the width of our cells plus a little buffer between each cell
		final int theWidth = (cellWidth * cols) + (3 * (cols - 1));
		final int theHeight = (cellHeight * rows) + (3 * (rows - 1));
		final BufferedImage bi = new BufferedImage(theWidth, theHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D mainG = (Graphics2D) bi.createGraphics();
		
		// fill the background with white
		mainG.setColor(Color.WHITE);
		mainG.fillRect(0, 0, bi.getWidth(), bi.getHeight());

		// accumulate all the images
		for (int x = 0; x < cols; x++) {
			for (int y = 0; y < rows; y++) {
				// getCell takes the row first, then the column.
				final Cell cell = cellGrid.getCell(y, x);
				// need the x and y location for our buffered image of the image
				final int mctpLocX = (x * (cellWidth + 3));
				final int mctpLocY = (y * (cellHeight + 3));
					
				final ImageDisplayContext imageCtx = cell.getImageContext();
				
				// closure for ImageListener
				imageCtx.getImageProducer().requestImage(new ImageSupplier.ImageListener() {

					@Override
					public void onImage(BufferedImage image) {
						
						final BufferedImage cellImage = new BufferedImage(cellWidth, cellHeight, BufferedImage.TYPE_INT_RGB);
						final Graphics2D cellG2 = cellImage.createGraphics();
						// fill the background with white
						cellG2.setColor(Color.WHITE);
						cellG2.fillRect(0, 0, cellWidth, cellHeight);
												
						// downscale the image if it is larger than the cell
							cellG2.setColor(Color.BLACK);
							BufferedImage dsImage = image;
							// Only images larger than the cell by more than one pixel are shrunk.
							// Smaller ones are centred, not enlarged.
							if (image.getWidth() > cellWidth + 1 || image.getHeight() > cellHeight + 1) {
								dsImage = ImageScaler.downscaleToFit(cellWidth, cellHeight, image);
							}
							// draw the centered scaled image
							cellG2.drawImage(dsImage, (cellWidth - dsImage.getWidth()) / 2, (cellHeight - dsImage.getHeight()) / 2, null);
							
							imageCtx.getImagePainter().paint(cellG2, new ImageSize(cellWidth, cellHeight), (PaintedImagePosition) imageCtx.getImagePositionProvider().get(), RenderingTarget.EXPORT_ALL);
							
						
												
						cellG2.dispose();
						mainG.drawImage(cellImage, mctpLocX, mctpLocY, null);
					}
					
				});
			}
		}
		
		// draw the lines in the gaps between the cells
		mainG.setColor(Color.GRAY);
		for (int c = 1; c < cols; c++) {
			// c * (cellWidth + 3) - 2 is the middle pixel of the gap before column c.
			int location = (c * cellWidth) + (c * 3) - 2;
			mainG.drawLine(location, 0, location, theHeight);
		}
		for (int r = 1; r < rows; r++) {
			int location = (r * cellHeight) + (r * 3) - 2;
			mainG.drawLine(0, location, theWidth, location);
		}

		mainG.dispose();
		return bi;
	}
}
