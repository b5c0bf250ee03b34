/*
 * Unchecked wrapper that NetBaseObject.execute throws around a failed server call.
 */
package Telbetix.smec_s.net;

public class NetBaseObjectExecuteException extends RuntimeException{
    public NetBaseObjectExecuteException(Exception aSourceException) {
        super(aSourceException);
    }
}
