package Telbetix.smedg;

/**
 * Informazioni sull'installazione per i generatori: sono quelle di Telbetix.smens.Info
 * (cartella di riferimento dell'applicazione).
 */
public class Info extends Telbetix.smens.Info {
}
