/*
 * Shows a map picture stretched to the label's size and overlays clickable shapes held in a
 * UIMapGrill, highlighting the shape under the mouse. Shape coordinates live on a 0–1000 scale:
 * mouse pixels are multiplied by the grill's panel ratios to reach that scale, and shape
 * coordinates are divided by them to get pixels. setShape adds shapes one at a time from XML
 * elements. paint draws the picture, the always-visible fills, images and texts, and then the
 * highlight. A click either records coordinates in edit mode, opens a popup on the right button,
 * or runs the shape's exec string; program calls block on iLock until
 * returnedAnswerFromProgramCall releases them.
 */
package Telbetix.smeui.uimap;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.CursorUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.ProgramCallEvent;
import Telbetix.smeui.uipopupmenu.UIPopupMenu;
import Telbetix.smeui.uiprogramcall.UIProgramCallListener;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import org.dom4j.Element;

@SuppressWarnings("unused")
public class UIMapLabelImage extends JLabel implements MouseMotionListener, MouseListener, UIProgramCallListener {

  /**
   * Size of the virtual coordinate space; dividing it by a width in pixels gives units per pixel,
   * e.g. a 500-pixel-wide module gets 2.0.
   */
  static final float MILLE = 1000f;

  UIMapModule iUImm; // modulo che contiene il componente
  UIMapGrill iUIMapGrill;
  String iImageString; // stringa contenente il path dell'immagine
  Image iImage; // immagine
  String iSectionName; // nome della sezione
  /**
   * Index of the shape under the mouse, or -1 when there is none; paint reads it to decide whether
   * to highlight a shape.
   */
  int iArea = -1;
  /**
   * Last area that caused a repaint, so mouseMoved repaints only when the mouse crosses into a
   * different shape.
   */
  int iOldArea = -1;
  MouseEvent iEvent;
  /**
   * Graphics of the current paint pass; the paint helpers all draw through it, so they rely on
   * paint having stored it first.
   */
  Graphics iG;
  /**
   * Paired with iLock as a handshake between mouseClicked and returnedAnswerFromProgramCall. The
   * flag is set before the call is posted, so an answer that arrives before the wait clears it and
   * the wait is skipped.
   */
  private boolean LOCKED = false;
  private Object iLock = new Object();

  /**
   * Registers itself for its own mouse and motion events, loads the picture before returning, and
   * starts with an empty grill.
   */
  @SuppressWarnings("unused")
  public UIMapLabelImage(UIMapModule aUImm, int aPanel, String aImageName, int aWidth, int aHeight) {
    addMouseMotionListener(this);
    addMouseListener(this);
    iUImm = aUImm;
    iImageString = aImageName;

    loadImage();

    iUIMapGrill = new UIMapGrill();
  }

  @Override
  public void paint(Graphics g) {
    iG = g;
    // Without a grill, the module ratios are rebuilt from the module size first, e.g. 800x600
    // pixels gives 1.25 and about 1.667 units per pixel.
    if (iUIMapGrill == null) {
      iUIMapGrill = new UIMapGrill();
      iUImm.setIXPercModule(MILLE / iUImm.getWidth());
      iUImm.setIYPercModule(MILLE / iUImm.getHeight());
      iUIMapGrill.setPerc(getWidth(), getHeight(), iUImm.getIXPercModule(), iUImm.getIYPercModule());
      iUIMapGrill.refreshShapes();
    }
    // A panel ratio outside the range 0 to 1000 is recomputed from the label's current size and
    // the module ratios.
    if ((iUIMapGrill.iXPercPanel <= 0) || (iUIMapGrill.iYPercPanel <= 0)
        || (iUIMapGrill.iXPercPanel > 1000) || (iUIMapGrill.iYPercPanel > 1000)) {
      iUIMapGrill.setPerc(getWidth(), getHeight(), iUImm.getIXPercModule(),
          iUImm.getIYPercModule());
    }

    // Out-of-range module ratios fall back to the main frame's active panel size and are copied
    // into the grill, so the grill and the module agree.
    if ((iUImm.getIXPercModule() <= 0) || (iUImm.getIYPercModule() <= 0)
        || (iUImm.getIXPercModule() > 1000) || (iUImm.getIYPercModule() > 1000)) {
      iUImm.setIXPercModule(
          MILLE / MainGuiFrame.getFramePrincipale().getActivePanel().getWidth());
      iUImm.setIYPercModule(
          MILLE / MainGuiFrame.getFramePrincipale().getActivePanel().getHeight());
      iUIMapGrill.iXPercModule = iUImm.getIXPercModule();
      iUIMapGrill.iYPercModule = iUImm.getIYPercModule();
    }

    // With no shapes yet, the module's reader is asked to build them.
    if (iUIMapGrill.getIShapes() == null) {
      iUImm.getIReader().setShapes();
    }

    // The picture is stretched over the whole label, with the module acting as image observer.
    g.drawImage(iImage, 0, 0, getWidth(), getHeight(), iUImm);

    // Filled shapes get only their fill; any other shape gets its linked image or text when these
    // are marked to be always visible.
    if (iUIMapGrill.getIShapes() != null) {
      for (int i = 0; i < iUIMapGrill.getIShapes().length; i++) {
        if (iUIMapGrill.getIShapes()[i].iFill.equals(UIMapPolyLine.ON)) {
          paintFillShape(i, iUIMapGrill.getIShapes()[i].iColorFill);
        } else {
          if (iUIMapGrill.getIShapes()[i].iImageOn.equals(UIMapPolyLine.VIEW_ALWAYS)) {
            paintImageOnShape(i);
          }
          if (iUIMapGrill.getIShapes()[i].iTxtOn.equals(UIMapPolyLine.VIEW_ALWAYS)) {
            paintTextOnShape(i);
          }
        }
      }
      // Without a hovered area, the tooltip is disabled and the default cursor comes back, undoing
      // what areaOn set.
      if (iArea != -1) {
        areaOn();
      } else {
        ToolTipManager.sharedInstance().setEnabled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
    }
    iEvent = null;
    try {
      MediaTracker vMediator = new MediaTracker(this);

      vMediator.waitForAll();
    } catch (Exception e) {
      LogManager.error(e);
    }

  }

  // definizione degli shape
  int setShape(Element aShape) {

    boolean ok;

    // The array grows by one element per call, copying the existing shapes, so loading n shapes
    // copies on the order of n squared references.
    if (iUIMapGrill.getIShapes() != null) {

      if (iUIMapGrill.getIShapes().length > 0) {
        // aggiungo un elemento all'array iShapes
        UIMapPolyLine[] vTemp = new UIMapPolyLine[iUIMapGrill.getIShapes().length + 1];
        System.arraycopy(iUIMapGrill.getIShapes(), 0, vTemp, 0, iUIMapGrill.getIShapes().length);
        vTemp[vTemp.length - 1] = new UIMapPolyLine(aShape, iUIMapGrill);
        iUIMapGrill.setIShapes(vTemp);

        ok = iUIMapGrill.getIShapes()[iUIMapGrill.getIShapes().length - 1].isCorrect();
      } else {
        // ho uno shape in aShape da settare nel vettore
        iUIMapGrill.getIShapes()[0] = new UIMapPolyLine(aShape, iUIMapGrill);
        ok = iUIMapGrill.getIShapes()[0].isCorrect();
      }
    } else {
      // primo shape
      iUIMapGrill.setIShapes(new UIMapPolyLine[1]);
      iUIMapGrill.getIShapes()[0] = new UIMapPolyLine(aShape, iUIMapGrill);
      ok = iUIMapGrill.getIShapes()[0].isCorrect();
    }

    // 0 when the new shape reports itself correct, -1 otherwise; in both cases the shape stays in
    // the array.
    if (ok) {
      return 0;
    } else {
      return -1;
    }
  }

  // disegna la shape
  void paintShape(int aNum) {
    // The outline is always blue: an ellipse is drawn as an arc from its corner, size and angles,
    // anything else as a polygon from its point arrays.
    iG.setColor(Color.blue);
    if (iUIMapGrill.getIShapes()[aNum].iPolyLine instanceof Ellipse2D.Double) {
      iG.drawArc(iUIMapGrill.getIShapes()[aNum].getXCorner(),
          iUIMapGrill.getIShapes()[aNum].getYCorner(),
          iUIMapGrill.getIShapes()[aNum].getArcWidth(),
          iUIMapGrill.getIShapes()[aNum].getArcHeight(),
          iUIMapGrill.getIShapes()[aNum].getArcStart(),
          iUIMapGrill.getIShapes()[aNum].getArcAngle());

    } else {
      iG.drawPolygon(iUIMapGrill.getIShapes()[aNum].getAPoints(),
          iUIMapGrill.getIShapes()[aNum].getBPoints(), iUIMapGrill.getIShapes()[aNum].getNPoints());
    }
  }

  // scrive il testo associato
  void paintTextOnShape(int aNum) {
    try {
      // The text position is "x,y" or "x,y,h,w" in 0–1000 units; dividing by the panel ratios
      // gives pixels, e.g. "500,250" with ratios 2.0 and 2.5 gives x 250 and y 100.
      String[] vTxtCoords = iUIMapGrill.getIShapes()[aNum].iTextCrd.split(",");
      int vRiquadroX = 0;
      int vRiquadroY = 0;
      int vRiquadroHeight = 0;
      int vRiquadroWidth = 0;
      // The parsed value is discarded; a non-numeric dimension throws here, and the catch below
      // logs it, so no text is drawn.
      Integer.parseInt(iUIMapGrill.getIShapes()[aNum].getITextDim());

      Font vStringFont = iUIMapGrill.getIShapes()[aNum].getITxtFont();

      int vFontHeight = vStringFont.getSize();

      String vTxtString = iUIMapGrill.getIShapes()[aNum].getITextString();

      // Default box size: number of characters times the font size plus 4 wide, twice the font
      // size high, e.g. 5 characters at size 12 give 64 by 24.
      vRiquadroWidth = iUIMapGrill.getIShapes()[aNum].getITextString().length() * vFontHeight + 4;
      vRiquadroHeight = vFontHeight * 2;

      if (vTxtCoords.length == 2) {
        vRiquadroX = (int) (Integer.parseInt(vTxtCoords[0]) / iUIMapGrill.iXPercPanel);
        vRiquadroY = (int) (Integer.parseInt(vTxtCoords[1]) / iUIMapGrill.iYPercPanel);
      } else if (vTxtCoords.length == 4) {
        vRiquadroX = (int) (Integer.parseInt(vTxtCoords[0]) / iUIMapGrill.iXPercPanel);
        vRiquadroY = (int) (Integer.parseInt(vTxtCoords[1]) / iUIMapGrill.iYPercPanel);
        vRiquadroHeight = (int) (Integer.parseInt(vTxtCoords[2]) / iUIMapGrill.iYPercPanel);
        vRiquadroWidth = (int) (Integer.parseInt(vTxtCoords[3]) / iUIMapGrill.iYPercPanel);
      }

      Color vTmpColor = iUIMapGrill.getIShapes()[aNum].getIBgdColor();
      iG.setFont(vStringFont);

      Color vTextColor = iUIMapGrill.getIShapes()[aNum].iTextColor;

      // Fonts under size 20 shrink by 5 only for the vertical offsets below; the font already set
      // on the Graphics keeps its size.
      if (vFontHeight < 20) {
        vFontHeight = vFontHeight - 5;
      }

      // The space test skips the first two characters of the trimmed text, so "AB CD" checks " CD"
      // and goes multi-line; text shorter than two characters throws and is logged.
      if (StringUtility.isNotEmptyString(vTxtString)
          && StringUtility.contains(vTxtString.trim().substring(2), " ")) {

        // una riga per ogni parola
        StringTokenizer vTxtzString = new StringTokenizer(vTxtString);
        int lenToken = vTxtzString.countTokens();

        while (vTxtzString.hasMoreTokens()) {

          // Each word moves down by 20 plus the adjusted font height, e.g. 27 pixels per line at
          // font size 12.
          vRiquadroY = vRiquadroY + 20 + vFontHeight;

          iG.setColor(vTmpColor);
          // Within 10 pixels of the left or top edge, a small box as many pixels wide as the text
          // has characters is drawn; otherwise a box 29 pixels to the right, its width split among
          // the words minus 20.
          if ((vRiquadroX < 10) || (vRiquadroY < 10)) {
            if (vRiquadroX < 10) {
              iG.fillRect(vRiquadroX, vRiquadroY - 20 - vFontHeight, vTxtString.length(), 10);
            } else {
              iG.fillRect(vRiquadroX - 30, vRiquadroY - 20, vTxtString.length(), 10);
            }
          } else {
            iG.fillRect(vRiquadroX + 29, vRiquadroY - 20 - vFontHeight, vRiquadroWidth / lenToken - 20,
                vRiquadroHeight);
          }

          iG.setColor(vTextColor);
          // Each word is drawn 30 pixels right of the position and 10 pixels above its line step.
          iG.drawString(vTxtzString.nextToken(), vRiquadroX + 30, vRiquadroY - 10);
        }
      } else {

        iG.setColor(vTmpColor);
        if ((vRiquadroX < 10) || (vRiquadroY < 10)) {
          if (vRiquadroX < 10) {
            iG.fillRect(vRiquadroX, vRiquadroY, vTxtString.length(), 10);
          } else {
            iG.fillRect(vRiquadroX, vRiquadroY, vTxtString.length(), 10);
          }
        } else {
          iG.fillRect(vRiquadroX + 29, vRiquadroY, vRiquadroWidth, vRiquadroHeight);
        }

        iG.setColor(vTextColor);
        // A single line sits 10 pixels plus the adjusted font height below the box top.
        iG.drawString(vTxtString, vRiquadroX + 30, vRiquadroY + 10 + vFontHeight);
      }

    } catch (Exception ex) {
      LogManager.error(ex);
    }

  }

  // scrive l'immagine associata
  void paintImageOnShape(int aNum) {
    try {
      int[] vA, vB;
      vA = iUIMapGrill.getIShapes()[aNum].getAPoints();
      vB = iUIMapGrill.getIShapes()[aNum].getBPoints();

      // Clipping to the shape's outline keeps the linked image inside it; the image is anchored at
      // the first vertex and sized to the clip bounds, with blue behind transparent pixels.
      iG.setClip(iUIMapGrill.getIShapes()[aNum].iPolyLine);
      iG.drawImage(iUIMapGrill.getIShapes()[aNum].iLinkedImage, vA[0], vB[0],
          (int) iG.getClip().getBounds().getWidth(), (int) iG.getClip().getBounds().getHeight(),
          Color.blue, iUImm);
      // The clip is reset to the full label so later drawing in the same pass is not cut to this
      // shape.
      iG.setClip(0, 0, this.getWidth(), this.getHeight());

    } catch (Exception ex) {
      LogManager.error(ex);
    }

  }

  // riempie la shape del medesimo colore in fill
  void paintFillShape(int aNum, String aColor) {

    Color vColor;
    // aColor is "r,g,b", drawn with alpha 100 of 255 so the picture shows through, e.g. "255, 0,
    // 0" gives translucent red. A missing or bad component, or a value Color rejects, falls back
    // to translucent blue.
    String[] rgb = aColor.split(",");

    try {
      int r = Integer.parseInt(rgb[0].trim());
      int g = Integer.parseInt(rgb[1].trim());
      int b = Integer.parseInt(rgb[2].trim());
      vColor = new Color(r, g, b, 100);
    } catch (Exception e) {
      vColor = new Color(0, 0, 255, 100);
    }

    iG.setColor(vColor);

    if (iUIMapGrill.getIShapes()[aNum].iPolyLine instanceof Ellipse2D.Double) {
      iG.fillArc(iUIMapGrill.getIShapes()[aNum].getXCorner(),
          iUIMapGrill.getIShapes()[aNum].getYCorner(),
          iUIMapGrill.getIShapes()[aNum].getArcWidth(),
          iUIMapGrill.getIShapes()[aNum].getArcHeight(),
          iUIMapGrill.getIShapes()[aNum].getArcStart(),
          iUIMapGrill.getIShapes()[aNum].getArcAngle());

    } else {
      iG.fillPolygon(iUIMapGrill.getIShapes()[aNum].getAPoints(),
          iUIMapGrill.getIShapes()[aNum].getBPoints(), iUIMapGrill.getIShapes()[aNum].getNPoints());
    }

    try {
      MediaTracker vMediator = new MediaTracker(this);
      vMediator.waitForAll();
    } catch (Exception e) {
      LogManager.error(e);
    }

  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // In edit mode, a click becomes an "x,y" pair in 0–1000 units added to the text area in the
    // drawing tool's first panel, e.g. a click at (100,50) with ratios 2.0 gives "200,100".
    if (iUImm.isIEdit()) {
      JTextArea vArea = (JTextArea) ((JPanel) iUImm.getIDrawTool().getContentPane()
          .getComponent(0)).getComponent(0);
      String oldText = vArea.getText();
      String newText = (int) (e.getX() * iUIMapGrill.iXPercPanel) + ","
          + (int) (e.getY() * iUIMapGrill.iYPercPanel);

      // aggiungo le coord
      if (newText.length() + oldText.length() > 90) {
        // Past 90 characters in total, the length after the last newline decides whether to start
        // a new line; text with no newline yet always breaks.
        int vIndex = oldText.lastIndexOf("\n");
        if (vIndex != -1) {
          if (newText.length() + (oldText.length() - vIndex) > 90) {
            vArea.setText(oldText + ",\n" + newText);
          } else {
            vArea.setText(oldText + "," + newText);
          }
        } else {
          vArea.setText(oldText + ",\n" + newText);
        }
      } else {
        // The first pair gets no leading comma.
        if (!vArea.getText().trim().equals("")) {
          vArea.setText(oldText + "," + newText);
        } else {
          vArea.setText(newText);
        }
      }
    } else {
      // Outside edit mode, the click selects the shape under the mouse, if any.
      iEvent = e;

      if ((e.getX() != -1) && (e.getY() != -1)) {
        iArea = iUIMapGrill.contains(e.getX(), e.getY());
        if (iArea != -1) {
          // Button 3 opens a popup for an Oggetto built from the shape's type, parameter and code,
          // but only when all three are non-empty.
          if (iEvent.getButton() == 3) {
            Oggetto vObj = new Oggetto(iUIMapGrill.getIShapes()[iArea].iTipo,
                iUIMapGrill.getIShapes()[iArea].iParametro, iUIMapGrill.getIShapes()[iArea].iCodice,
                "");
            if (!iUIMapGrill.getIShapes()[iArea].iTipo.equals("")
                && !iUIMapGrill.getIShapes()[iArea].iParametro.equals("")
                && !iUIMapGrill.getIShapes()[iArea].iCodice.equals("")) {

              UIPopupMenu vPopup = new UIPopupMenu(iUImm.getMainFrame(), iUImm.getMainFrame(), this,
                  MainGuiFrame.getServerSessionID(), (vObj));
              CursorUtility.setDefaultCursor(iUImm.getMainFrame());
              vPopup.show(this, iEvent.getX(), iEvent.getY());
            }
          } else {
            // The exec string can hold several commands separated by '|', run one after another in
            // the order written.
            if (!iUIMapGrill.getIShapes()[iArea].iExec.trim().equalsIgnoreCase("")) {

              String[] vFunctions;
              if (iUIMapGrill.getIShapes()[iArea].iExec.trim().indexOf("|") != -1) {
                StringTokenizer t =
                    new StringTokenizer(iUIMapGrill.getIShapes()[iArea].iExec.trim(), "|");
                vFunctions = new String[t.countTokens()];
                int q = 0;
                while (t.hasMoreTokens()) {
                  vFunctions[q] = t.nextToken();
                  q++;
                }
              } else {
                vFunctions = new String[1];
                vFunctions[0] = iUIMapGrill.getIShapes()[iArea].iExec.trim();
              }

              for (int i = 0; i < vFunctions.length; i++) {

                // gestione degli eventi intercettati sulla mappa di sensibilità
                if (vFunctions[i].charAt(0) == 'F') { // se funzione
                  // A command starting with 'F' is decoded into a GUI event and handed to the main
                  // frame; any other command is built into a program call below.
                  GenericGuiEvent vGevent =
                      new FunctionToGuiEventDecoder(this).getGuiEvent(vFunctions[i]);
                  iUImm.getMainFrame().guiActionRequested(vGevent);
                } else {
                  // After its first character, a program-call command is a series of bracketed
                  // groups: first "(program;function;method)", then up to five
                  // "(type;parameter;code)".
                  UIFunInputStructure vFun = new UIFunInputStructure();
                  vFun.setMessaggio("FUN");

                  String vFunTemp = vFunctions[i].trim().substring(1);
                  // scarto le parentesi senza informazioni e "spezzo" la stringa
                  // nelle sue parti (up, oggetto1 ... oggetto5)

                  // riconosce il numero di parentesi
                  int[] vIndiciParentesi = new int[12];
                  // Records the index of each '(' and the index just after each ')'; twelve slots
                  // cover six groups.
                  int vP = 0;
                  for (int c = 0; c < vFunTemp.length(); c++) {
                    switch (vFunTemp.charAt(c)) {
                      case '(':
                        vIndiciParentesi[vP] = c;
                        vP++;
                        break;
                      case ')':
                        vIndiciParentesi[vP] = c + 1;
                        vP++;
                        break;
                      default:
                        break;
                    }
                  }

                  String[] vTemp = new String[6];
                  int count = 0;
                  // Takes the text between each pair of consecutive recorded indices. A
                  // one-character piece does not advance count and is overwritten, e.g.
                  // "(P;F),(T;A;C)" keeps "(P;F)" and "(T;A;C)" and drops ",".
                  for (int g = 0; g < vP - 1; g++) {
                    vTemp[count] =
                        vFunTemp.substring(vIndiciParentesi[g], vIndiciParentesi[g + 1]);
                    if (vTemp[count].length() != 1) {
                      count++;
                    }
                  }

                  // UP
                  // tronco le parentesi nella stringa
                  String v0 = vTemp[0].substring(1, vTemp[0].length() - 1);
                  // Program and function come from the first group with its brackets removed.
                  String[] v00 = v0.split(";");
                  if (v00[0] != null) {
                    vFun.setProgramma(v00[0]);
                  }
                  if (v00[1] != null) {
                    vFun.setFunzione(v00[1]);
                  }
                  // The method is optional: if there is no third entry, the exception is
                  // swallowed.
                  try {
                    if (v00[2] != null) {
                      vFun.setMetodo(v00[2]);
                    }
                  } catch (Exception e1) {
                  }

                  // O1
                  if (vTemp[1] != null) {
                    // Each entry of an object group has its own catch, so "(T;A)" sets only the
                    // type and the parameter.
                    String v1 = vTemp[1].substring(1, vTemp[1].length() - 1);
                    String[] v10 = v1.split(";");
                    try {
                      if (v10[0] != null) {
                        vFun.setTipoOggetto1(v10[0]);
                      }
                    } catch (Exception e1) {
                    }
                    try {
                      if (v10[1] != null) {
                        vFun.setParametroOggetto1(v10[1]);
                      }
                    } catch (Exception e1) {
                    }
                    try {
                      if (v10[2] != null) {
                        vFun.setCodiceOggetto1(v10[2]);
                      }
                    } catch (Exception e1) {
                    }
                  }

                  // O2
                  if (vTemp[2] != null) {
                    String v2 = vTemp[2].substring(1, vTemp[2].length() - 1);
                    String[] v20 = v2.split(";");
                    try {
                      if (v20[0] != null) {
                        vFun.setTipoOggetto2(v20[0]);
                      }
                    } catch (Exception e1) {
                    }
                    try {
                      if (v20[1] != null) {
                        vFun.setParametroOggetto2(v20[1]);
                      }
                    } catch (Exception e1) {
                    }
                    try {
                      if (v20[2] != null) {
                        vFun.setCodiceOggetto2(v20[2]);
                      }
                    } catch (Exception e1) {
                    }
                  }

                  // O3
                  if (vTemp[3] != null) {
                    String v3 = vTemp[3].substring(1, vTemp[3].length() - 1);
                    String[] v30 = v3.split(";");
                    try {
                      if (v30[0] != null) {
                        vFun.setTipoOggetto3(v30[0]);
                      }
                    } catch (Exception e1) {
                    }
                    try {
                      if (v30[1] != null) {
                        vFun.setParametroOggetto3(v30[1]);
                      }
                    } catch (Exception e1) {
                    }
                    try {
                      if (v30[2] != null) {
                        vFun.setCodiceOggetto3(v30[2]);
                      }
                    } catch (Exception e1) {
                    }
                  }

                  // O4
                  if (vTemp[4] != null) {
                    String v4 = vTemp[4].substring(1, vTemp[4].length() - 1);
                    String[] v40 = v4.split(";");
                    try {
                      if (v40[0] != null) {
                        vFun.setTipoOggetto4(v40[0]);
                      }
                    } catch (Exception e1) {
                    }
                    try {
                      if (v40[1] != null) {
                        vFun.setParametroOggetto4(v40[1]);
                      }
                    } catch (Exception e1) {
                    }
                    try {
                      if (v40[2] != null) {
                        vFun.setCodiceOggetto4(v40[2]);
                      }
                    } catch (Exception e1) {
                    }
                  }
                  // O5
                  if (vTemp[5] != null) {
                    String v5 = vTemp[5].substring(1, vTemp[5].length() - 1);
                    String[] v50 = v5.split(";");
                    try {
                      if (v50[0] != null) {
                        vFun.setTipoOggetto5(v50[0]);
                      }
                    } catch (Exception e1) {
                    }
                    try {
                      if (v50[1] != null) {
                        vFun.setParametroOggetto5(v50[1]);
                      }
                    } catch (Exception e1) {
                    }
                    try {
                      if (v50[2] != null) {
                        vFun.setCodiceOggetto5(v50[2]);
                      }
                    } catch (Exception e1) {
                    }
                  }

                  // The flag is raised before the call is posted, so an answer that arrives at
                  // once still clears it before the check below.
                  LOCKED = true;
                  ProgramCallEvent vPgmCall = new ProgramCallEvent(this, vFun, false, null);
                  iUImm.getMainFrame().guiActionRequested(vPgmCall);

                  // LOCK
                  try {
                    synchronized (iLock) {
                      if (LOCKED) {
                        // Only logs a warning when the wait happens on the event dispatch thread;
                        // the wait still follows.
                        if (SwingUtilities.isEventDispatchThread()) {
                          LogManager.error("WARNING: lock in an event dispatch thread into "
                              + "UIMapLabelImage.mouseClicked()");
                        }
                        // Blocks until returnedAnswerFromProgramCall notifies, one command at a
                        // time.
                        iLock.wait();
                      }
                    }
                  } catch (InterruptedException e1) {
                    ;
                  }
                }
              }
            }
          }
        }
      } else {
        // A position of -1 on either axis counts as no shape.
        iArea = -1;
      }
      // The repaint shows the highlight for the new area, or removes it.
      repaint();
    }
  }

  @Override
  public void returnedAnswerFromProgramCall(String aAnswer) {
    // The flag is cleared before notifying, so a click that has not reached its check yet skips
    // the wait.
    LOCKED = false;
    synchronized (iLock) {
      iLock.notify();
    }

  }

  @Override
  public void mousePressed(MouseEvent e) {}

  // evidenzia l'area sotto il mouse
  void areaOn() {

    // Highlight order: image shown on mouse-over, then the blue outline, then text shown on
    // mouse-over, then a tooltip after 150 ms and a hand cursor.
    if (iUIMapGrill.getIShapes()[iArea].iImageOn.equals(UIMapPolyLine.VIEW_MOUSEON)) {
      paintImageOnShape(iArea);
    }
    paintShape(iArea);

    if (iUIMapGrill.getIShapes()[iArea].iTxtOn.equals(UIMapPolyLine.VIEW_MOUSEON)) {
      paintTextOnShape(iArea);
    }

    ToolTipManager.sharedInstance().setInitialDelay(150);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    ToolTipManager.sharedInstance().setEnabled(true);
    setToolTipText(iUIMapGrill.getIShapes()[iArea].iTps);

  }

  Image getImage() {
    if (iImage == null) {
      return getImage();
    } else {
      return iImage;
    }
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    // The grill check guards events that arrive before the grill exists.
    if (iUIMapGrill != null) {
      iArea = iUIMapGrill.contains(e.getX(), e.getY());
      repaint();
    }
  }

  @Override
  public void mouseExited(MouseEvent e) {
    // Leaving the label clears the highlight.
    iArea = -1;
    repaint();
  }

  @Override
  public void mouseReleased(MouseEvent e) {}

  @Override
  public void mouseDragged(MouseEvent e) {}

  @Override
  public void mouseMoved(MouseEvent e) {
    // The position is converted to 0–1000 units and passed, with the event converted into the
    // module's coordinates, to the module's own handler.
    int x = (int) (e.getX() * iUIMapGrill.iXPercPanel);
    int y = (int) (e.getY() * iUIMapGrill.iYPercPanel);
    iUImm.mouseMoved(SwingUtilities.convertMouseEvent(this, e, iUImm), x, y);

    iEvent = e;
    if (iUIMapGrill != null) {
      if ((e.getX() != -1) && (e.getY() != -1)) {
        iArea = iUIMapGrill.contains(e.getX(), e.getY());
      } else {
        iArea = -1;
      }
    }
    // Repaints only when the shape under the mouse changes, not on every pixel of movement.
    if (iArea != iOldArea) {
      iOldArea = iArea;
      repaint();
    }
  }

  void loadImage() {
    // Toolkit.getImage loads in the background; registering the image with the tracker under ID 0
    // and waiting makes loading finish before the method returns. Errors while waiting are logged.
    MediaTracker vTracker = new MediaTracker(this);
    iImage = Toolkit.getDefaultToolkit().getImage(iImageString);
    vTracker.addImage(iImage, 0);
    try {
      vTracker.waitForAll();
    } catch (Exception e) {
      LogManager.error(e);
    }
  }

  void setPerc() {
    // Syncs the grill's ratios with the label's current size and the module's ratios.
    iUIMapGrill.setPerc(getWidth(), getHeight(), iUImm.getIXPercModule(), iUImm.getIYPercModule());
  }

}
