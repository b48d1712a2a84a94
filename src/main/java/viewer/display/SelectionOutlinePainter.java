/*
 * Draws the current selection as a cyan dashed rectangle over the image. The painter registers on
 * the observed selection when constructed and repaints whenever it fires. It unregisters in
 * destroy. Nothing is drawn while the selection has no area.
 */
package viewer.display;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.viewer.common.selection.ObservableSelection;

class SelectionOutlinePainter extends ImageLayerBase implements
    ChangeListener4<ObservableSelection, Bounds>
{

  /**
   * Two-unit-wide line with square caps and mitred joins (miter limit 10). It is dashed 16 on and
   * 20 off, starting at phase 0.
   */
  private final static Stroke outlineStroke = new BasicStroke(2f,
                                                              BasicStroke.CAP_SQUARE,
                                                              BasicStroke.JOIN_MITER,
                                                              10.0f,
                                                              new float[]
                                                              { 16.0f, 20.0f },
                                                              0.0f);
  private final ObservableSelection source;

  SelectionOutlinePainter(ObservableSelection source) {
    super();
    this.source = source;
    source.addListener(this);
  }

  @Override
  public void destroy() {
    try {
      source.removeListener(this);
    } finally {
      super.destroy();
    }
  }

  @Override
  public void paint(Graphics2D overlayGraphics,
                Graphics2D pageImageGraphics,
                Graphics2D panelGraphics,
                SlideContext2 ctx)
  {
    // Skips drawing when there is no area, for example right after a start and before any extend.
    if (source.hasArea()) {
      // Draws on a copy of the overlay graphics, so the color and stroke changes do not carry over
      // to other painters. The copy is disposed once drawn.
      Graphics2D sg = (Graphics2D) overlayGraphics.create();
      sg.setColor(Color.CYAN);
      sg.setStroke(outlineStroke);
      // The selection bounds are combined with the displayed image's size to get the x, y, width
      // and height passed to drawRect.
      MediaScale scaling =
          new MediaScale(source.currentSelection(), ctx.getImage().getSize());
      sg.drawRect(scaling.getX(), scaling.getY(), scaling.getWidth(), scaling.getHeight());
      sg.dispose();
    }

  }

  @Override
  public String getName() {
    return "selection";
  }

  @Override
  public void changed(ObservableSelection value, Bounds oldValue) {
    // Any selection change, including a reset to empty bounds, repaints the layer, and paint then
    // re-reads the selection.
    repaint();

  }

}
