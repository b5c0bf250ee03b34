package Telbetix.smec_s.utility;

import com.l2fprod.gui.nativeskin.NativeSkin;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Classe finestra
 */
public class FrameUtilites {

    public FrameUtilites() {
    }

    /**
     * On Windows the topmost flag is set through NativeSkin; on any other system nothing changes
     * and only a console line is printed.
     */
    public static void alwaysOnTop(Window aWindow, boolean aState) {
        if (SystemUtils.IS_OS_WINDOWS) {
            NativeSkin.getInstance().setAlwaysOnTop(aWindow, aState);
        } else {
            System.out.println("FrameUtilities.alwaysOnTop non implementato su questo sistema operativo");
        }
    }

    /**
     * Porta una finestra sempre in primo piano, poi la riporta nello stato
     * normale
     * @param aWindow
     */
    public static void onTop(Window aWindow) {
        // Setting topmost and clearing it at once brings the window to the front without leaving
        // it pinned above others; on systems other than Windows the call does nothing.
        if (SystemUtils.IS_OS_WINDOWS) {
            NativeSkin.getInstance().setAlwaysOnTop(aWindow, true);
            NativeSkin.getInstance().setAlwaysOnTop(aWindow, false);
        }
    }
/**
     * Ritorna l'area di lavoro come un oggetto di tipo rettangolo
     *  (nelle coordinate assolute dello schermo)
     * 
     * @return
     */
    public static java.awt.Rectangle getWorkArea() {
         GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();

        // The bounds come from the local graphics environment and leave out areas it reserves,
        // such as a task bar, so x and y can be non-zero.
        return graphicsEnvironment.getMaximumWindowBounds();
    }

    /**
     * Ritorna l'origine dell'area di lavoro (nelle coordinate assolute dello
     * schermo)
     * @return
     */
    public static java.awt.Point getWorkAreaOrigin() {
         Rectangle r = getWorkArea();
         return new Point(r.x,r.y);
    }

    /**
     * Ritorna la dimensione dell'area di lavoro
     * @return
     */
    public static java.awt.Dimension getWorkAreaSize() {
        Rectangle r = getWorkArea();
        // The size is width minus x and height minus y, not the plain width and height: for bounds
        // (0,40,1920,1040) this gives 1920x1000. Every centring method below relies on this value,
        // so changing it moves all of them.
        return new Dimension(r.width-r.x,r.height-r.y);
    }

    /**
     * Centra la finestra sulla'area di lavoro
     * @param aFrame
     */
    public static void centraFinestra(Window aFrame) {
        // The window keeps its current size; only its location changes. A window larger than the
        // area gets a negative offset from the origin.
        Dimension vScreenSize = getWorkAreaSize();
        Point vOrigin = getWorkAreaOrigin();
        Dimension vFrameSize = aFrame.getSize();
        // Example: origin (0,40), area 1920x1000, window 800x600 gives location (560, 240).
        aFrame.setLocation(new Point(vOrigin.x+(vScreenSize.width - vFrameSize.width) / 2, vOrigin.y+(vScreenSize.height - vFrameSize.height) / 2));
    }

    /**
     * Centra la finestra sullo schermo
     * @param aFrame
     */
    public static void centraFinestra_OLD(Window aFrame) {
        Dimension vScreenSize = aFrame.getToolkit().getScreenSize();
        Dimension vFrameSize = aFrame.getSize();
        aFrame.setLocation(new Point((vScreenSize.width - vFrameSize.width) / 2, (vScreenSize.height - vFrameSize.height) / 2));
    }

    /**
     * Centra la finestra sulla'area di lavoro
     * @param aFrame
     * @param aWidth
     * @param aHeight
     */
    public static void centraFinestra(Window aFrame,int aWidth,int aHeight) {
        Dimension vScreenSize = getWorkAreaSize();
        Point vOrigin = getWorkAreaOrigin();
        // The size is read back after setSize, so the centring uses whatever size the window
        // actually accepted rather than the requested one.
        aFrame.setSize(aWidth,aHeight);
        Dimension vFrameSize = aFrame.getSize();
        aFrame.setLocation(new Point(vOrigin.x+(vScreenSize.width - vFrameSize.width) / 2, vOrigin.y+(vScreenSize.height - vFrameSize.height) / 2));
    }

    /**
     * Centra la finestra sullo schermo
     * @param aFrame
     * @param aWidth
     * @param aHeight
     */
    public static void centraFinestra_OLD(Window aFrame,int aWidth,int aHeight) {
        Dimension vScreenSize = aFrame.getToolkit().getScreenSize();
        aFrame.setSize(aWidth,aHeight);
        Dimension vFrameSize = aFrame.getSize();
        aFrame.setLocation(new Point((vScreenSize.width - vFrameSize.width) / 2, (vScreenSize.height - vFrameSize.height) / 2));
    }

    /**
     *
     * Ridimensiona la finestra sottraendo delle offset x e y e la centra
     * sull'area di lavoro
     *
     * @param aFrame
     * @param aXGap  -   (solo positivi) 0 = larghezza area di lavoro
     * @param aYGap  -   (solo positivi) 0 = altezza area di lavoro
     */
    public static void centraFinestraConGap(Window aFrame, int aXGap, int aYGap) {
        Dimension vScreenSize = getWorkAreaSize();
        Point vOrigin = getWorkAreaOrigin();
        // A gap of 0 makes the window as large as the work area; a gap larger than the area gives
        // a zero or negative requested size.
        aFrame.setSize(vScreenSize.width - aXGap, vScreenSize.height - aYGap);

        Dimension vFrameSize = aFrame.getSize();
        aFrame.setLocation(new Point(vOrigin.x+(vScreenSize.width - vFrameSize.width) / 2, vOrigin.y+(vScreenSize.height - vFrameSize.height) / 2));
    }

    /**
     *
     * Ridimensiona la finestra sottraendo delle offset x e y e la centra
     * sullo schermo
     *
     * @param aFrame
     * @param aXGap
     * @param aYGap
     */
    public static void centraFinestraConGap_OLD(Window aFrame, int aXGap, int aYGap) {
        Dimension vScreenSize = aFrame.getToolkit().getScreenSize();
        aFrame.setSize(vScreenSize.width - aXGap, vScreenSize.height - aYGap);

        Dimension vFrameSize = aFrame.getSize();
        aFrame.setLocation(new Point((vScreenSize.width - vFrameSize.width) / 2, (vScreenSize.height - vFrameSize.height) / 2));
    }

        /**
         *
         * Ridimensiona e centra la finestra
         * sull'area di lavoro con un offset dalla larghezza dello schermo
         *
         * @param aFrame
         * @param aXGap  -   (solo positivi) =0 allora vScreenSize.width
         * @param aHeight  -   (solo positivi)
         */
        public static void centraFinestraConXGap(Window aFrame, int aXGap, int aHeight) {
            Dimension vScreenSize = getWorkAreaSize();
            Point vOrigin = getWorkAreaOrigin();
            // Only the width is derived from the gap; the height is taken as given and is still
            // centred vertically.
            aFrame.setSize(vScreenSize.width - aXGap, aHeight);

            Dimension vFrameSize = aFrame.getSize();
            aFrame.setLocation(new Point(vOrigin.x+(vScreenSize.width - vFrameSize.width) / 2, vOrigin.y+(vScreenSize.height - vFrameSize.height) / 2));
        }

    /**
     *
     * Ridimensiona e centra la finestra
     * sullo schermo con un offset dalla larghezza dello schermo
     *
     * @param aFrame
     * @param aXGap
     * @param aHeight
     */
    public static void centraFinestraConXGap_OLD(Window aFrame, int aXGap, int aHeight) {
        Dimension vScreenSize = aFrame.getToolkit().getScreenSize();
        aFrame.setSize(vScreenSize.width - aXGap, aHeight);

        Dimension vFrameSize = aFrame.getSize();
        aFrame.setLocation(new Point((vScreenSize.width - vFrameSize.width) / 2, (vScreenSize.height - vFrameSize.height) / 2));
    }

    /**
     * Centra la finestra sull'area di lavoro ridimensionando l'altezza con un offset dall'altezza dell'area di lavoro
     *
     * @param aFrame
     * @param aWidth    - (solo positivi)
     * @param aYGap    - (solo positivi)
     */
    public static void centraFinestraConYGap(Window aFrame, int aWidth, int aYGap) {
        Dimension vScreenSize = getWorkAreaSize();
        Point vOrigin = getWorkAreaOrigin();
        // Only the height is derived from the gap; the width is taken as given.
        aFrame.setSize(aWidth, vScreenSize.height - aYGap);

        Dimension vFrameSize = aFrame.getSize();
        aFrame.setLocation(new Point(vOrigin.x+(vScreenSize.width - vFrameSize.width) / 2, vOrigin.y+(vScreenSize.height - vFrameSize.height) / 2));
    }

    /**
     * Centra la finestra sullo schermo ridimensionando l'altezza con un offset dall'altezza dello schermo
     *
     * @param aFrame
     * @param aWidth
     * @param aYGap
     */
    public static void centraFinestraConYGap_OLD(Window aFrame, int aWidth, int aYGap) {
        Dimension vScreenSize = aFrame.getToolkit().getScreenSize();
        aFrame.setSize(aWidth, vScreenSize.height - aYGap);

        Dimension vFrameSize = aFrame.getSize();
        aFrame.setLocation(new Point((vScreenSize.width - vFrameSize.width) / 2, (vScreenSize.height - vFrameSize.height) / 2));
    }

    /**
     * (evita che la barra superiore della finestra sfori l'area di lavoro)
     *
     * Centra la finestra sull'area di lavoro ridimensionandola, limitando
     * l'altezza con un offset dall'altezza dell'area di lavoro
     *
     * @param aFrame
     * @param aWidth - (solo positivi)
     * @param aHeight - (solo positivi)
     * @param aYGap - (solo positivi)
     */
    public static void ridimensionaCentraFinestraConYGap(Window aFrame, int aWidth, int aHeight, int aYGap) {
        Dimension vScreenSize = getWorkAreaSize();
        Point vOrigin = getWorkAreaOrigin();

        // The height is capped at the area height minus the gap and minus the origin y, so a top
        // reserved area is subtracted once more. Example: area height 1000, origin y 40, gap 20,
        // requested 1200 gives 940.
        int vHeight = Math.min(aHeight,  vScreenSize.height - aYGap - vOrigin.y);
        aFrame.setSize(aWidth, vHeight);
        // The location uses the requested width and the capped height directly, without reading
        // the size back from the window.
        aFrame.setLocation(new Point(vOrigin.x+(vScreenSize.width - aWidth) / 2, vOrigin.y+(vScreenSize.height - vHeight) / 2));
    }

    /**
     * (evita che la barra superiore della finestra sfori lo schermo)
     *
     * Centra la finestra sullo schermo ridimensionandola, limitando
     * l'altezza con un offset dall'altezza dello schermo
     *
     * @param aFrame
     * @param aWidth
     * @param aHeight
     * @param aYGap
     */
    public static void ridimensionaCentraFinestraConYGap_OLD(Window aFrame, int aWidth, int aHeight, int aYGap) {
        Dimension vScreenSize = aFrame.getToolkit().getScreenSize();
        // Here only the gap is subtracted from the screen height, since the screen origin is
        // always (0,0).
        int vHeight = Math.min(aHeight,  vScreenSize.height - aYGap);
        aFrame.setSize(aWidth, vHeight);
        aFrame.setLocation(new Point((vScreenSize.width - aWidth) / 2, (vScreenSize.height - vHeight) / 2));
    }

    /**
     * Centra una finestra sull'area di lavoro a rispetto alle coordinate com
     *
     * @param win
     * @param com  - componente di riferimento se null sullo schermo
     * @param constrain - true = non consente di disegnare fuori dallo schermo
     */
    public static void centraFinestraSuComponente(Window win, Component com, boolean constrain) {

        Dimension wSize = win.getSize();
        // With a null component the window is centred on the work area; otherwise on the
        // component's bounds on screen.
        Dimension cSize = (com == null ? getWorkAreaSize() : com.getSize());
        Point vOrigin = getWorkAreaOrigin();
        // getLocationOnScreen needs the component to be showing, so this is called only with a
        // displayed component or null.
        Point cPos = (com == null ? vOrigin : com.getLocationOnScreen());
        int x = cPos.x + (cSize.width-wSize.width)/2;
        int y = cPos.y + (cSize.height-wSize.height)/2;

        if (constrain) {
            Dimension sSize = getWorkAreaSize();
            // The clamp keeps the window inside the work area: the lower bound is the origin and
            // the upper bound is the area size minus the window size. If the window is larger than
            // the area, the origin wins.
            x = Math.max(vOrigin.x, Math.min(x, sSize.width-wSize.width));
            y = Math.max(vOrigin.y, Math.min(y, sSize.height-wSize.height));
        }

        win.setLocation(x, y);
    }

    /**
     * Centra una finestra sullo schermo a rispetto alle coordinate com
     *
     * @param win
     * @param com  -componente di riferimento
     * @param constrain - true = non consente di disegnare fuori dallo schermo
     */
    public static void centraFinestraSuComponente_OLD(Window win, Component com, boolean constrain) {
        Dimension wSize = win.getSize();
        Dimension cSize = (com == null ? win.getToolkit().getScreenSize() : com.getSize());
        Point cPos = (com == null ? new Point(0, 0) : com.getLocationOnScreen());
        int x = cPos.x + (cSize.width-wSize.width)/2;
        int y = cPos.y + (cSize.height-wSize.height)/2;

        if (constrain) {
            Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();
            x = Math.max(0, Math.min(x, sSize.width-wSize.width));
            y = Math.max(0, Math.min(y, sSize.height-wSize.height));
        }

        win.setLocation(x, y);
    }

    /**
         * Apre una finestra sull'area di lavoro spostata leggermente a rispetto alle coordinate com
         * nelle coordinate assolute dello schermo
         * @param win
         * @param com
         */
        public static void apriSpostataInBassoADestra(Window win, Component com) {

            Dimension wSize = win.getSize();
            Point vOrigin = getWorkAreaOrigin();
            Point cPos = (com == null ? vOrigin : com.getLocationOnScreen());

            // The window is offset 30 pixels right and down from the component, or from the work
            // area origin when the component is null.
            int x = cPos.x + 30;
            int y = cPos.y + 30;

            Dimension sSize = getWorkAreaSize();
            // The window is always clamped to the work area here, regardless of size.
            x = Math.max(vOrigin.x, Math.min(x, sSize.width-wSize.width));
            y = Math.max(vOrigin.y, Math.min(y, sSize.height-wSize.height));


            win.setLocation(x, y);

        }

        /**
         * Apre una finestra sullo schermo spostata leggermente a rispetto alle coordinate com
         *
         * @param win
         * @param com
         */
        public static void apriSpostataInBassoADestra_OLD(Window win, Component com) {

            Dimension wSize = win.getSize();
            Point cPos = (com == null ? new Point(0, 0) : com.getLocationOnScreen());

            int x = cPos.x + 30;
            int y = cPos.y + 30;

            Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();
            x = Math.max(0, Math.min(x, sSize.width-wSize.width));
            y = Math.max(0, Math.min(y, sSize.height-wSize.height));


            win.setLocation(x, y);

        }

        /**
             * Apre una finestra sull'area di lavoro spostata leggermente a rispetto alle coordinate com
             * una volta ridimensionata con una larghezza limitata all'area di lavoro, un'altezza ridotta da aYGap
             * e posizionata dopo un offset da aGap
             *
             * @param win
             * @param com
             * @param aWidth
             * @param aHeight
             * @param aGap
             * @param aYGap
             */
            public static void apriSpostataInBassoADestra(Window win, Component com,int aWidth , int aHeight ,int aGap, int aYGap) {
                Dimension wSize = new Dimension(aWidth, aHeight);
                Dimension cSize = (com == null ? getWorkAreaSize() : com.getSize());
                Point cPos = null;
                try{
                    // A component that is not showing makes getLocationOnScreen fail; the error is
                    // logged and the method falls back to centring as if no component were given.
                    cPos = (com != null ? com.getLocationOnScreen() : null);
                }
                catch(IllegalStateException exc){
                    LogManager.error(exc);
                }

                Dimension sSize = getWorkAreaSize();

                if (cPos == null) {
                    // With no usable position the height is capped at the area height minus the
                    // gap and the window is centred at the requested width.
                    aHeight = Math.min(aHeight,  sSize.height - aYGap );
                    centraFinestra(win, aWidth, aHeight);
                }
                else {
                    int vWidth  = Math.min(aWidth,  sSize.width);
                    int vHeight = Math.min(aHeight, sSize.height - aYGap );
                    // If 40% of the capped height is larger than the component's height, the
                    // window is centred with the vertical gap instead of being placed by the
                    // component. Example: capped height 900 with a component 300 high gives 360 >
                    // 300.
                    if(vHeight*0.4 > cSize.getHeight()){
                        centraFinestraConYGap(win, aWidth, aYGap);

                    }  else{
                      int x = cPos.x + aGap ;
                      int y = cPos.y + aGap ;

                        vWidth  = Math.min(vWidth,  sSize.width);
                        vHeight = Math.min(vHeight, sSize.height - aYGap );

                        // if it does not fit, it is placed at the work area origin
                        if((vWidth + x > sSize.width) || (vHeight + y  > sSize.height)){
                              Point p = getWorkAreaOrigin();
                              x = p.x;
                              y = p.y;
                        }

                            win.setSize(vWidth , vHeight );
                            win.setLocation(x, y);
                    }
                }
            }

        /**
         * Apre una finestra sullo schermo spostata leggermente a rispetto alle coordinate com
         * una volta ridimensionata con una larghezza limitata allo schermo, un'altezza ridotta da aYGap
         * e posizionata lasciando un margine minimo da aGap
         *
         * @param win
         * @param com
         * @param aWidth
         * @param aHeight
         * @param aGap
         * @param aYGap
         */
        public static void apriSpostataInBassoADestra_OLD(Window win, Component com,int aWidth , int aHeight ,int aGap, int aYGap)
        {
            Dimension wSize = new Dimension(aWidth, aHeight);
            Dimension cSize = (com == null ? win.getToolkit().getScreenSize() : com.getSize());

            Point cPos = null;
            try{
                cPos = (com != null ? com.getLocationOnScreen() : null);
            }
            catch(IllegalStateException exc){
                LogManager.error(exc);
            }

                Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();
                if (cPos == null)
                {
                    aHeight = Math.min(aHeight,  sSize.height - aYGap );
                    centraFinestra(win, aWidth, aHeight);
                }
                else
                        {
                    int vWidth  = Math.min(aWidth,  sSize.width);
                    int vHeight = Math.min(aHeight, sSize.height - aYGap );
                    win.setSize(vWidth , vHeight );

                    // The branches depend on the requested window height against the component's
                    // height: centred on the component when it is more than 60% taller than the
                    // window, centred with the gap when the window is clearly taller, otherwise
                    // clamped near the component.
                    if(cSize.getHeight()*0.6 > wSize.getHeight()){
                        centraFinestraSuComponente(win, com, true);
                    }
                    else{
                      if(wSize.getHeight()*0.6 > cSize.getHeight()){
                        centraFinestraConYGap(win, aWidth, aYGap);
                      }
                     else{
                        int x = cPos.x ;
                        int y = cPos.y ;

                        x = Math.max(aGap , Math.min(x, sSize.width - wSize.width));

                        // The top margin is the gap plus the vertical gap, so the window never
                        // goes above aGap + aYGap.
                        y = Math.max(aGap + aYGap, Math.min(y, sSize.height - wSize.height));

                        win.setLocation(x, y);
                       }
                      }
                   }
              }

        /**
         * Apre una finestra spostata rispetto alle coordinate pos
         * @param win
         * @param pos
         */
        public static void apriSpostataInBassoADestra(Window win, Point pos) {

            if (pos != null) {
                Dimension wSize = win.getSize();
                int x = pos.x + 30;
                int y = pos.y + 30;
                Dimension sSize = getWorkAreaSize();
                // This overload clamps to 0 rather than to the work area origin, so it can overlap
                // a top or left reserved area.
                x = Math.max(0, Math.min(x, sSize.width-wSize.width));
                y = Math.max(0, Math.min(y, sSize.height-wSize.height));
                win.setLocation(x, y);
            }
            else {
                // A null position falls back to centring at the current size.
                centraFinestra(win);
            }
        }

        /**
         * Apre una finestra spostata rispetto alle coordinate pos
         * @param win
         * @param pos
         */
        public static void apriSpostataInBassoADestra_OLD(Window win, Point pos) {

            if (pos != null) {
                Dimension wSize = win.getSize();
                int x = pos.x + 30;
                int y = pos.y + 30;
                Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();
                x = Math.max(0, Math.min(x, sSize.width-wSize.width));
                y = Math.max(0, Math.min(y, sSize.height-wSize.height));
                win.setLocation(x, y);
            }
            else {
                centraFinestra(win);
            }
        }


        /**
                 * Apre una finestra  spostata a rispetto alle coordinate pos ridimensionandola
                 * @param win
                 * @param pos
                 * @param aWidth
                 * @param aHeight
                 */
                public static void apriSpostataInBassoADestra(Window win, Point pos, int aWidth , int aHeight ) {

                    if (pos != null) {
                        win.setSize(aWidth , aHeight);

                        int x = pos.x + 30;
                        int y = pos.y + 30;
                        Dimension sSize = getWorkAreaSize();
                        Point vOrigin = getWorkAreaOrigin();
                        // The requested size is used for the clamp, and the lower bound is the
                        // work area origin.
                        x = Math.max(vOrigin.x, Math.min(x, sSize.width - aWidth));
                        y = Math.max(vOrigin.y, Math.min(y, sSize.height - aHeight));
                        win.setLocation(x, y);
                    } else
                    {
                        centraFinestra(win, aWidth, aHeight);
                    }
                }

        /**
         * Apre una finestra  spostata a rispetto alle coordinate pos ridimensionandola
         * @param win
         * @param pos
         * @param aWidth
         * @param aHeight
         */
        public static void apriSpostataInBassoADestra_OLD(Window win, Point pos, int aWidth , int aHeight ) {

            if (pos != null) {
                win.setSize(aWidth , aHeight );

                int x = pos.x + 30;
                int y = pos.y + 30;
                Dimension sSize = Toolkit.getDefaultToolkit().getScreenSize();
                x = Math.max(0, Math.min(x, sSize.width - aWidth));
                y = Math.max(0, Math.min(y, sSize.height - aHeight));
                win.setLocation(x, y);
            } else
            {
                centraFinestra(win, aWidth, aHeight);
            }
        }

        /**
         * La finestra si chiude quando si preme escape
         */

        public static void closeOnEscape(final Window aWindows) {


            aWindows.addKeyListener
                    (new KeyAdapter()
                {
                    @Override
                    public void keyPressed(KeyEvent e)
                    {
                        // Only a bare Escape closes the window; an Escape with any modifier is
                        // ignored.
                        if((e.getKeyCode() == KeyEvent.VK_ESCAPE)  &&  (e.getModifiers() == 0)){
                            // Posting WINDOW_CLOSING, instead of calling dispose, lets the
                            // window's own close handling and default close operation run.
                            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(aWindows, WindowEvent.WINDOW_CLOSING));
                            e.consume();
                        }

                    }
                });

            // Key listeners on the window only fire when the window itself has focus. Registering
            // on the root pane also catches Escape while a child component has focus. This applies
            // only to JFrame and JDialog.
            JRootPane root = null;
              if (aWindows instanceof JFrame)    root = ((JFrame) aWindows).getRootPane();
              if (aWindows instanceof JDialog)   root = ((JDialog) aWindows).getRootPane();

              if (root != null){
                  ActionListener al = new ActionListener() {
                      @Override
                      public void actionPerformed(ActionEvent e)
                          {                   Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(aWindows, WindowEvent.WINDOW_CLOSING));}
                  };
                    root.registerKeyboardAction(al, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
                          JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
              }

        } // closeOnEscape


    public static void packResizeCenterDialog(JDialog aDialog, int aMinWidth) {
        Dimension vOldDim = aDialog.getSize();
        // The size before pack is kept so the result never shrinks below it.
        aDialog.pack();
        Dimension vDim = aDialog.getSize();
        Dimension vScreenSize = aDialog.getToolkit().getScreenSize();

        int vY = -1;
        int vX = aMinWidth;

        int vExtraWidth = 0;
        // Dialogs that fit with 150 pixels to spare get 50 pixels of extra height. Taller ones are
        // reduced by 150 and widened by 50, as if to leave room for a scroll bar.
        if ((vDim.getHeight() + 150) < vScreenSize.getHeight()) {
            vY = (int) (vDim.getHeight() + 50);
        } else {
            vY = (int) (vDim.getHeight() - 150);
            vExtraWidth = 50;
        }
        if (vDim.getWidth() < aMinWidth) {
            vX = aMinWidth + vExtraWidth;
        } else {
            vX = (int) vDim.getWidth() + vExtraWidth;
        }

        // Example: old size 400x300, packed 350x200, minimum width 500, screen 1080 high gives
        // 500x300.
        vX = (int) Math.max(vOldDim.getWidth(), vX);
        vY = (int) Math.max(vOldDim.getHeight(), vY);

        // This calls FrameUtilities, a different class name from this one.
        FrameUtilities.centraFinestra(aDialog, vX, vY);
    }


    /**
     * Returns the Frame or Dialog that will be the parent of a message dialog
     * created by one of the <code>showXXXDialog()</code> methods if their
     * <code>parentComponent</code> argument is <code>parentComponent</code>.
     * There are three approaches to choosing parent frame.
     * 
     *   If the <code>parentComponent</code> is null,
     *     then the root frame (<code>JOptionPane.getRootFrame()</code>) is returned.
     *   If the <code>parentComponent</code> is a frame or a dialog
     *     (<code>parentComponent instanceof Frame</code> or <code>Dialog</code>),
     *     then the <code>parentComponent</code> is returned.
     *   Otherwise the search starts with
     *     <code>parentComponent.getParent()</code>
     *     and continues until a Frame or Dialog is found.
     * 
     * @param aParentComponent the parentComponent argument to the above
     *                         show  methods
     * @return the Frame or Dialog that is the parent of the dialog
     * @throws HeadlessException if GraphicsEnvironment.isHeadless() returns
     *                           true
     */
    public static Window getWindowForComponent(Component aParentComponent)
            throws HeadlessException {
        // The search climbs the parent chain recursively until a Frame or Dialog is found. A
        // component with no such ancestor reaches null and returns the root frame.
        if (aParentComponent == null) {
            return JOptionPane.getRootFrame();
        }
        if (aParentComponent instanceof Frame) {
            return (Frame)aParentComponent;
        }
        if (aParentComponent instanceof Dialog) {
            return (Dialog)aParentComponent;

        }
        return getWindowForComponent(aParentComponent.getParent());
    }

    /**
     * Create a JPG file containing the image of a window object
     * 
     * @param aWindow     - the window to capture
     * @param aOutputFile - dove salvare il file, se e' null viene creato in un temp file
     */
    public static File getWindowsAsJPGImageFile(Window aWindow, File aOutputFile){
        File vTmpFile = null;
        if (aOutputFile != null)
            vTmpFile = aOutputFile;
        else{
            // The current time in milliseconds is used as the temporary file prefix.
            String vFileName = "" + GregorianCalendar.getInstance().getTimeInMillis();
            try {
                vTmpFile = File.createTempFile(vFileName,".jpg");
            } catch (IOException vExc) {
                return null;
            }
        }
        // On any capture or write failure null is returned, even when the caller supplied the
        // file.
        try {
            ImageUtilities.createImage(aWindow,vTmpFile.getAbsolutePath());
        } catch (AWTException vExc) {
            vTmpFile = null;
        } catch (IOException vExc) {
            vTmpFile = null;
        }
        return vTmpFile;
    }
    
    public static Dimension getScreenSize(){
         return Toolkit.getDefaultToolkit().getScreenSize();
    }

     /**
      * This is a manual demo: it shows a small frame, captures it to a file in the working
      * directory and opens that file.
      */
     public static void main(String[] args) {
         JFrame vFrame = new JFrame("0-0");
         vFrame.setSize(new Dimension(100,100));
         vFrame.getContentPane().add(new JButton("Pippo"));
         vFrame.setVisible(true);
         vFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
         File vImgFile = FrameUtilites.getWindowsAsJPGImageFile(vFrame,new File("pippo.jpg"));
         FileOpener.openFile(vImgFile);
    }
  }
