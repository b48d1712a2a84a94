/*
 * Reads one multipart tile response incrementally, one tile per parse call, for a single
 * MultiTileRequest. Each tile arrives as a boundary line, then a text/plain part with key=value
 * tile fields, then an image part whose Content-Length gives the body size. The parser stops at
 * the closing boundary or once the shared request holder no longer holds this request. Any parse
 * failure sets a flag, so later calls return null. Progress is marked as soon as a tile's identity
 * is known.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import viewer.display.Holder;
import viewer.display.PhysicalImage3;
import viewer.display.RawResponse;

import com.quatetix.mscope.common.util.ObjectUtils;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.imaging.download.incremental.IncrementalStreamParser;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;
import com.quatetix.mscope.imaging.tile.TileCoordinate;
import com.quatetix.mscope.imaging.tile.TileIndex;
import com.quatetix.mscope.imaging.tile.TileLayerKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

class MultiTileDownloadParser implements IncrementalStreamParser<MultiTileRequest, RawResponse<DownloadedTileTag>> {
	private static final Logger LOG = Logger.getLogger(MultiTileDownloadParser.class);
	/**
	 * Every part begins with a line starting with this marker; the same marker followed by "--"
	 * closes the stream.
	 */
	private static final String BOUNDARY = "--abracadabra";
	private static final String HEADER_CONTENT_TYPE = "Content-Type";
	private static final String HEADER_CONTENT_LENGTH = "Content-Length";
	private static final String TILE_TAG_X = "x";
	private static final String TILE_TAG_Y = "y";
	private static final String TILE_TAG_IMAGE = "image";
	private static final String TILE_TAG_LAYER = "layer";
	private static final String TILE_TAG_ZOOM = "zlevel";
	private static final String TILE_TAG_ZONE = "absX";
	private static final String TILE_TAG_HEIGHT = "absY";
	/**
	 * Holds the current request; a response whose request is no longer current stops being read.
	 */
	private final Holder<MultiTileRequest> requests;
	private final TileDownloadProgressTracker progressTracker;

	MultiTileDownloadParser(Holder<MultiTileRequest> requests, TileDownloadProgressTracker progressTracker) {
		this.requests = requests;
		this.progressTracker = progressTracker;
	}

	@Override
	public PartParser<RawResponse<DownloadedTileTag>> createPartParser(InputStream response, MultiTileRequest request) {
		return new TileParser(response, request);
	}

	private class TileParser implements PartParser {
		private final InputStream response;
		private final MultiTileRequest request;
		private boolean hasProblems;

		private TileParser(InputStream response, MultiTileRequest request) {
			this.hasProblems = false;
			this.response = response;
			this.request = request;
		}

		/**
		 * Reads at most the boundary length plus 10 characters of the boundary line. Returns
		 * false, and keeps returning false, for a closing boundary, a non-boundary line, an
		 * IOException or a superseded request.
		 */
		private boolean hasNextPart() {
			if (hasProblems) {
				return false;
			}
			boolean validBoundary = false;
			if (ObjectUtils.equalsSafe(request, requests.get())) {
				try {
					String boundary = readLineLimited(response, BOUNDARY.length()+10);
					validBoundary = boundary.startsWith(BOUNDARY) && !boundary.startsWith(BOUNDARY + "--");
				} catch (IOException io) {
					if (LOG.isDebugEnabled()) {
						LOG.warn(io);
					}
				}
			}
			if (!validBoundary) {
				hasProblems = true;
			}
			return validBoundary;
		}

		/**
		 * Order matters: the text headers, then the tag, which also consumes the image part's
		 * boundary, then the image headers and body. Any exception marks the parser as failed and
		 * yields null.
		 */
		public RawResponse<DownloadedTileTag> readNextTile() {
			if (!hasNextPart()) {
				return null;
			}
			try {
				readPartHeaders("text/plain");
				DownloadedTileTag tag = readTileTag();
				progressTracker.markInProgress(tag.getTileId());
				int expectedLength = readPartHeaders("image/");
				byte[] data = readBody(expectedLength);
				return new RawResponse<DownloadedTileTag>(data, tag);
			} catch (Exception e) {
				LOG.warn(e.getMessage());
				hasProblems = true;
				return null;
			}
		}

		/**
		 * Reads header lines up to the first empty line. Lines without a colon and unknown keys
		 * are skipped, and a missing Content-Length leaves 0.
		 */
		private int readPartHeaders(String expectedContentType) throws IOException {
			String line;
			int contentLength = 0;
			do {
				line = readLine(response);
				if (line.length() > 0) {
					String[] pair = TextUtils.splitOnce(line, ':');
					if (pair.length == 2) {
						String key = pair[0];
						String value = pair[1];
						if (HEADER_CONTENT_TYPE.equalsIgnoreCase(key)) {
							if (!value.toLowerCase().startsWith(expectedContentType.toLowerCase())) {
								throw new RuntimeException("Expected Content-Type of " + expectedContentType + ", got " + value);
							}
						} else if (HEADER_CONTENT_LENGTH.equalsIgnoreCase(key)) {
							// A value that is not a number throws NumberFormatException, which
							// readNextTile catches like any other failure.
							contentLength = Integer.valueOf(value.trim());
							if (contentLength < 0) {
								throw new RuntimeException("Invalid Content-Length: " + value);
							}
						} else {
							if (LOG.isDebugEnabled()) {
								LOG.debug("Received unknown header: " + line);
							}
						}
					}
				}
			} while (line.length() > 0);
			return contentLength;
		}

		/**
		 * The line ending that follows the body is consumed so the next boundary line starts
		 * cleanly.
		 */
		private byte[] readBody(int bytesToRead) throws IOException {
			byte[] data = readBytes(response, bytesToRead);
			skipLine(response);
			return data;
		}

		private byte[] readBytes(InputStream in, int bytesToRead) throws IOException {
			// Reads in chunks of up to 8192 bytes until the declared count is reached, throwing if
			// the stream ends first. For example, 20000 bytes take reads of 8192, 8192 and 3616
			// when each read fills the request.
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(bytesToRead, 8192));
			byte[] buffer = new byte[8192];
			int remaining = bytesToRead;
			while (remaining > 0) {
				int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
				if (n < 0) {
					throw new IOException("Unexpected end of input stream");
				}
				out.write(buffer, 0, n);
				remaining -= n;
			}
			return out.toByteArray();
		}

		/**
		 * The text part ends at the next line starting with "--", which is consumed here, so the
		 * image part's headers follow directly. Fields never sent stay -1.
		 */
		private DownloadedTileTag readTileTag() throws IOException {
			String line;
			boolean done;
			int x=-1, y=-1, image=-1, layer=-1, zoom=-1, zone=-1, height=-1;
			do {
				line = readLine(response);
				done = line.startsWith("--");
				if (!TextUtils.isBlank(line) && !done) {
					// Without an '=' the index is -1, so the whole trimmed line is parsed as the
					// value.
					int eq = line.indexOf('=');
					String value = line.substring(eq+1).trim();
					if (line.startsWith(TILE_TAG_X)) {
						x = Integer.valueOf(value);
					} else if (line.startsWith(TILE_TAG_Y)) {
						y = Integer.valueOf(value);
					} else if (line.startsWith(TILE_TAG_IMAGE)) {
						image = Integer.valueOf(value);
					} else if (line.startsWith(TILE_TAG_LAYER)) {
						layer = Integer.valueOf(value);
					} else if (line.startsWith(TILE_TAG_ZOOM)) {
						zoom = Integer.valueOf(value);
					} else if (line.startsWith(TILE_TAG_ZONE)) {
						zone = Integer.valueOf(value);
					} else if (line.startsWith(TILE_TAG_HEIGHT)) {
						height = Integer.valueOf(value);
					}
				}
			} while (!done);
			TileIndex index = new TileIndex(TileLayerKey.of(image, layer, zoom), new TileCoordinate(x, y));
			return new DownloadedTileTag(zone, height, new TileTag(index, findRequestedTile(image, layer, zoom)));
		}

		/**
		 * Returns the first requested image whose slide index, image index and z-level all match,
		 * or null when none does.
		 */
		private PhysicalImage3 findRequestedTile(int image, int layer, int zoom) {
			for (PhysicalImage3 requested : request.getRequestedPosition().getLayout().getImages()) {
				PhysicalSlide phyTile = requested.getTile();
				if (phyTile.getIndex() == layer && phyTile.getImage().getIndex() == image) {
					if (requested.getTileSource().getZLevelId() == zoom) {
						return requested;
					}
				}
			}
			return null;
		}


		private String readLine(InputStream response) throws IOException {
			return readLineLimited(response, -1);

		}

		/**
		 * Collects characters up to a carriage return, then drops the byte after it. A negative
		 * limit means no limit. The end of the stream throws a RuntimeException, which
		 * readNextTile catches but hasNextPart does not.
		 */
		private String readLineLimited(InputStream response, int limit) throws IOException {
			StringBuilder line = new StringBuilder(32);
			int c = response.read();
			while (c != '\r' && c >= 0 && (limit < 0 || line.length() < limit)) {
				line.append((char) c);
				c = response.read();
			}
			if (c == '\r') {
				// Consume next character
				c = response.read();
			}
			if (c < 0) {
				throw new RuntimeException("Unexpected end of input stream");
			}
			return line.toString();
		}

		private void skipLine(InputStream response) throws IOException {
			int c = response.read();
			while (c != '\r' && c >= 0) {
				c = response.read();
			}
			if (c == '\r') {
				// Consume next character
				c = response.read();
			}
			if (c < 0) {
				throw new RuntimeException("Unexpected end of input stream");
			}
		}

		@Override
		public Object parse() throws ParserException {
			return readNextTile();
		}

	}

}
