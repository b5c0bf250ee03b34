package Telbetix.smeui.uiunittest;

/**
 * Test eseguibile dal servizio dei test (UIUnitTestService): riceve il contesto della richiesta e
 * scrive esito e messaggi nel risultato.
 */
public interface UnitTest {

	/**
	 * A test can report failure either by leaving the result false or by throwing.
	 */
	public void execute(UnitTestContext context, UnitTestResult result) throws UnitTestException;
}
