package Telbetix.smeui.iotspi.interaction;

/**
 * Notifica di servizio di un connettore (non un evento di campo): il framework non la accoda.
 */
public class SPIIoTNotice {
}
