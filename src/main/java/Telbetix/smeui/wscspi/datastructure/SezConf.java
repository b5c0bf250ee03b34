package Telbetix.smeui.wscspi.datastructure;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezConfInterface;

/**
 * Configurazione di sezione WSCSPI: stessa struttura di quella IOTSPI.
 */
public class SezConf extends Telbetix.smeui.iotspi.datastructure.SezConf implements SezConfInterface {
}
