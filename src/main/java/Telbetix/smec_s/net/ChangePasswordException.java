/*
 * Checked exception wrapping a cause; its detail message is separate from getMessage and stays
 * null until setDetailMessage is called.
 */
package Telbetix.smec_s.net;

public class ChangePasswordException extends Exception {
	private String detailMessage;
	
	public ChangePasswordException(Throwable t) {
		super(t);
	}

	public void setDetailMessage(String detailMessage) {
		this.detailMessage = detailMessage;		
	}

	public String getDetailMessage() {		
		return detailMessage;
	}	

}
