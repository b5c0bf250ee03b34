package Telbetix.smec_s.utility;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * La classe rappresenta un menu utilizzato per impostare il L&F.
 */
public class LAFMenu
        extends JMenu{
    /** Component parent della barra dei menu in cui il menu si trova */
    private Component parent;

    /**
     * Costruisce un nuovo menu per l'impostazione del L&F.
     * 
     * @param parent Component parent della barra dei menu in cui si trova il menu
     */
    public LAFMenu(Component parent){
        super("Cambia L&F");
        this.parent = parent;
        addItems();
    }

    /**
     * Costruisce un nuovo menu per l'impostazione del L&F con il titolo indicato.
     * 
     * @param title String
     * @param parent Component
     */
    public LAFMenu(String title,
            Component parent){
        super(title);
        this.parent = parent;
        addItems();
    }

    /**
     * Aggiunge un nuovo elemento al menu, non fa altro che eseguire la add
     * standard della classe JMenu solo dopo aver impostato per il parametro
     * parent dell'item il valore del parent della JMenuBar.
     * 
     * @param item LAFMenuItem
     * @return LAFMenuItem
     */
    private LAFMenuItem add(LAFMenuItem item){
        // The item is added first and its parent set straight after, so it never stays without a
        // parent once the menu is built.
        super.add(item);
        item.setParent(parent);
        return item;
    }

    /**
     * Genera gli elementi (Item) del menu, uno per ogni L&F installato.
     */
    private void addItems(){
        UIManager.LookAndFeelInfo[] lf = UIManager.getInstalledLookAndFeels();
        for (int i = 0; i < lf.length; i++){
            // The label is the look-and-feel's display name; the class name is what gets installed
            // when the item is chosen.
            add(new LAFMenuItem(lf[i].getName(), lf[i].getClassName()));
        }
    }

    /**
     * La classe rappresenta la singola voce (Item) del menu relativo ai L&F.
     */
    class LAFMenuItem
            extends JMenuItem{
        /** Nome della classe relativa al L&F */
        private String lookAndFeelName;
        /** Component parent dell'item */
        private Component parent;

        /**
         * Costruisce un nuovo Item del menu relativo ai L&F.
         * 
         * @param description String etichetta a video da assegnare all'Item
         * @param lafName String nome completo della classe da agganciare a questo
         *          Item
         */
        LAFMenuItem(String description, String lafName){
            super(description);
            lookAndFeelName = lafName;
            // The listener reads the parent when it fires, so an item whose parent was never set
            // would fail here.
            this.addActionListener(new ActionListener(){
                /**
                 * actionPerformed
                 * 
                 * @param e ActionEvent
                 */
                public void actionPerformed(ActionEvent e){
                    try{
                        // An error from setLookAndFeel or a null parent is swallowed; the current
                        // look stays and the user gets no message.
                        UIManager.setLookAndFeel(lookAndFeelName);
                        // Components already built keep their old UI delegates until the tree is
                        // updated; repaint then redraws with the new look.
                        SwingUtilities.updateComponentTreeUI(parent);
                        parent.repaint();
                    }catch (Exception e1){}
                }
            });
        }

        /**
         * Setta il parametro parent con il component parent.
         * 
         * @param parent Component parent relativo al menu
         */
        protected void setParent(Component parent){
            this.parent = parent;
        }
    }
}
