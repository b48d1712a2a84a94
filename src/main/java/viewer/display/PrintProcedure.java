/*
 * Prints the current view. Inside a task run by the base procedure, it requests an image from the
 * source, copies it, paints the display overlay onto the copy for the print target, and hands the
 * result to a printer job once the user confirms the print dialog. The reporter sees working and a
 * prompt, then finished, cancelled or fail, and release is called in every case.
 */
package viewer.display;

import com.quatetix.mscope.common.execution.ExecutionTask;
import com.quatetix.mscope.commonviewer.common.basic.RenderingTarget;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImagePainter;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.viewer.component.export.common.procedure.AbstractExportProcedure;
import com.quatetix.mscope.viewer.component.export.common.procedure.ExportProgress;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;

class PrintProcedure extends AbstractExportProcedure
{
  private final PrintSource source;

  PrintProcedure(PrintSource source)
  {
    super(false, source);
    this.source = source;
  }

  @Override
  protected void perform(final ExportProgress reporter)
  {
    runTask(new ExecutionTask()
    {
      @Override
      protected void execute() throws Exception
      {
        try
        {
          reporter.working(Messages.get("viewer.export.printscreen.working.image"));
         
          // The printable is built from whatever the sink has placed in the holder by the time
          // requestImage returns.
          final ResultHolder<BufferedImage> holder = new ResultHolder<BufferedImage>();
          source.getImageSource().requestImage(new ImageProducer.Sink<PaintedImagePosition>()
          { 
            @Override
            public void accept(BufferedImage image, PaintedImagePosition position)
            {
              // Painting into a fresh image of the same size and type leaves the producer's image
              // without the overlay.
              BufferedImage outputImage = new BufferedImage(
                image.getWidth(), 
                image.getHeight(), 
                image.getType());
              image.copyData(outputImage.getRaster());
              
              Graphics2D g = outputImage.createGraphics();
              source.getImageDisplay().paint(
                g, 
                new ImageSize(image.getWidth(), image.getHeight()), 
                position, 
                RenderingTarget.PRINT);
              g.dispose();
              holder.set(outputImage);
            }
          });

          PrinterJob printJob = PrinterJob.getPrinterJob();
          printJob.setJobName(Messages.get("viewer.export.printscreen.jobtitle"));
          printJob.setPrintable(new ImagePrintable(holder.get()));
          
          boolean printOK = false;
          reporter.prompt(Messages.get("viewer.export.printscreen.userinput.printjob"));
          // printDialog returns false when the user cancels, which is reported as cancelled rather
          // than failed.
          printOK = printJob.printDialog();
  
          if (printOK)
          {
            reporter.working(Messages.get("viewer.export.printscreen.working.printing"));
            printJob.print();
            reporter.finished(Messages.get("viewer.export.printscreen.finished"));
          }
          else
          {
            reporter.cancelled(Messages.get("viewer.export.printscreen.cancel"));
          }
        }
        catch(Exception e)
        {
          // Any exception, whether from the image, the dialog or printing, is reported as the
          // print error.
          reporter.fail(Messages.get("viewer.export.printscreen.error"), e);
        }
        finally
        {
          release(reporter);
        }
      }
    }, reporter);
  }
  
  /**
   * Context the procedure needs: the producer of the on-screen image and the painter that draws
   * over it.
   */
  public interface PrintSource extends ExportProcedureContext
  {
    ImageProducer<PaintedImagePosition> getImageSource();
    
    ImagePainter getImageDisplay();
  }
}
