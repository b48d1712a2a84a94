/*
 * Status-bar text model showing the zoom name and mode name of the painted position. It listens to
 * the position holder and notifies observers on every change, and the text is rebuilt on each
 * getValue. destroy detaches the listener.
 */
package viewer.display;

class MagnificationStatus extends BaseModel implements ValueListener<PaintedImagePosition>
{
  private final ObservableValue<PaintedImagePosition> modelHolder;

  MagnificationStatus(ObservableValue<PaintedImagePosition> modelHolder)
  {
    this.modelHolder = modelHolder;
    
    modelHolder.addListener(this);
  }

  @Override
  public void destroy()
  {
    try
    {
      modelHolder.removeListener(this);
    }
    finally
    {
      super.destroy();
    }
  }

  public String getText()
  {
    PaintedImagePosition model = modelHolder.getValue();
    // Produces "<magnification label>: <zoom name>, <rotation label>: <mode name>"; it needs a
    // non-null position with a layout.
    return String.format("%s: %s, %s: %s", Messages.get("viewer.magnification.short"), model
        .getLayout().getZoom().getName(), Messages.get("viewer.rotation.short"), model
        .getMode().getName());
  }

  @Override
  public void valueChanged(ObservableValue<PaintedImagePosition> value, PaintedImagePosition model)
  {
    notifyChanged();
  }

  @Override
  public Object getValue()
  {
    return getText();
  }
}
