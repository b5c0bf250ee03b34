package Telbetix.smeui.uiprogramcall;

/**
 * Chi ha chiesto la chiamata di un programma e ne attende la risposta.
 */
public interface UIProgramCallListener {

	/**
	 * Receives the program's response, or null if it could not start.
	 */
	public void returnedAnswerFromProgramCall(String aAnswer);
}
