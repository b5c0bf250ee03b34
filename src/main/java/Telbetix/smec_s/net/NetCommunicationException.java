/*
 * Checked exception that carries either a wrapped source exception as its cause or a plain error
 * message.
 */
package Telbetix.smec_s.net;

public class NetCommunicationException extends Exception{

    public NetCommunicationException(Exception aSourceException){
        super(aSourceException);
    }

    public NetCommunicationException (String errorMessage) {
        super(errorMessage);
    }
}
