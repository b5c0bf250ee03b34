package Telbetix.smeui.uiobjectselection;

/**
 * Servizi sugli oggetti di tipo J6: l'OAV di base di UIObjectServiceManager.
 */
public class UIObjectJ6ServiceManager extends UIObjectServiceManager {
}
