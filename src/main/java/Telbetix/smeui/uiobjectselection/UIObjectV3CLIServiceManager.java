package Telbetix.smeui.uiobjectselection;

/**
 * Servizi sui clienti (V3/CLI): la funzione richiesta e' eseguita dal server.
 */
public class UIObjectV3CLIServiceManager extends UIObjectTelbetixServiceManager {
}
