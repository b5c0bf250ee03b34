package Telbetix.smeui.uiobjectselection;

/**
 * Servizi sugli oggetti di tipo J9: l'OAV di base di UIObjectServiceManager.
 */
public class UIObjectJ9ServiceManager extends UIObjectServiceManager {
}
