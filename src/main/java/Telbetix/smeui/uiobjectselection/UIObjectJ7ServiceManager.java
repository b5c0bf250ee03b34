package Telbetix.smeui.uiobjectselection;

/**
 * Servizi sugli oggetti di tipo J7: l'OAV di base di UIObjectServiceManager.
 */
public class UIObjectJ7ServiceManager extends UIObjectServiceManager {
}
