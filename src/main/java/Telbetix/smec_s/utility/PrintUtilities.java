/*
 * Prints one AWT component across as many pages as it needs. print() sets this object as the job's
 * Printable and starts the job only if the user confirms the print dialog. The job then calls
 * print(Graphics, PageFormat, int) with page indexes in turn until NO_SUCH_PAGE comes back. Each
 * call scales the component to the page's printable width and moves it up so that the page shows
 * the next slice of its height.
 */
package Telbetix.smec_s.utility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.RepaintManager;


public class PrintUtilities implements Printable
{
  private Component iComponentToBePrinted;

  public static void printComponent(Component aComponent)
  {
    new PrintUtilities(aComponent).print();
  }

  public PrintUtilities(Component aComponentToBePrinted)
  {
    this.iComponentToBePrinted = aComponentToBePrinted;
  }

  public void print()
  {
    PrinterJob vPrintJob = PrinterJob.getPrinterJob();
    vPrintJob.setPrintable(this);
    if (vPrintJob.printDialog())
    {
      try
      {
        vPrintJob.print();
      }
      catch (PrinterException exc)
      {}
    }
  }

  public int print(Graphics g, PageFormat aPageFormat, int aPageIndex)
  {
    int vResponse = NO_SUCH_PAGE;

    Graphics2D g2 = (Graphics2D)g;
    // Double buffering is turned off so that paint draws straight onto the printer graphics and
    // not into an off-screen buffer.
    disableDoubleBuffering(iComponentToBePrinted);
    Dimension vDimension = iComponentToBePrinted.getSize();
    double vPanelWidth = vDimension.width;
    double vPanelHeight = vDimension.height;
    double vPageHeight = aPageFormat.getImageableHeight();
    double vPageWidth = aPageFormat.getImageableWidth();
    double vScale = vPageWidth/vPanelWidth;
    // Pages are counted after scaling to the page width. For a 400x1000 panel on a 500x700
    // printable area the scale is 1.25, the height becomes 1250, and 1250/700 rounded up gives 2
    // pages.
    int vTotalNumPages = (int)Math.ceil(vScale*vPanelHeight/vPageHeight);
    if (aPageIndex >= vTotalNumPages)    {
      vResponse = NO_SUCH_PAGE;
    }
    else    {
      g2.translate(aPageFormat.getImageableX(), aPageFormat.getImageableY());
      // The offset is applied before scale, so it is in page units: page 1 moves the drawing up by
      // one full printable height.
      g2.translate(0f, -aPageIndex*vPageHeight);
      // One factor is used for both axes, so the component keeps its aspect ratio and its width
      // fills the page.
      g2.scale(vScale, vScale);
      iComponentToBePrinted.paint(g2);
      enableDoubleBuffering(iComponentToBePrinted);
      vResponse = Printable.PAGE_EXISTS;
    }
    return(vResponse);
  }

  public static void disableDoubleBuffering(Component aComponent)
  {
    RepaintManager currentManager = RepaintManager.currentManager(aComponent);
    currentManager.setDoubleBufferingEnabled(false);
  }

  public static void enableDoubleBuffering(Component c)
  {
    RepaintManager currentManager = RepaintManager.currentManager(c);
    currentManager.setDoubleBufferingEnabled(true);
  }
}
