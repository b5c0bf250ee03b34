/*
 * Connection-check failure, a NetCommunicationException built from either a wrapped exception or a
 * message.
 */
package Telbetix.smec_s.net;

public class CheckConnectionException extends NetCommunicationException {

  public CheckConnectionException(Exception e) {
    super(e);
  }
  
  public CheckConnectionException(String errorMessage){
    super(errorMessage);
  }

}
