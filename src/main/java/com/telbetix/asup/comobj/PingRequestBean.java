package com.telbetix.asup.comobj;

/**
 * Richiesta di ping della connessione.
 */
public class PingRequestBean extends AbstractRequestBean {
}
