package Telbetix.smeui.uiobjectselection;

/**
 * Servizi sugli oggetti di tipo J8: l'OAV di base di UIObjectServiceManager.
 */
public class UIObjectJ8ServiceManager extends UIObjectServiceManager {
}
