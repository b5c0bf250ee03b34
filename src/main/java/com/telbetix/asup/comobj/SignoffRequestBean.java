package com.telbetix.asup.comobj;

/**
 * Richiesta di chiusura della connessione.
 */
public class SignoffRequestBean extends AbstractRequestBean {
}
