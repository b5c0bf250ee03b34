package Telbetix.smeui.uimainmodule.session;

import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import org.junit.Test;

/** Service provider (JA_00_46): il dettaglio della sessione indicata da SESID. */
public class SessionManagerServiceTest {

	@Test
	public void detailOfTheCurrentSessionHoldsItsCode() {
		InternalServiceClient.start();
		// The ID of the session of the current transaction is the one asked for.
		String vSesId = SessionManager.getInstance().getTransaction().getClientSessionID();
		String vXml = InternalServiceClient.run("F(INT;JA_00_46;INF.DET) P(SESID(" + vSesId + "))");
		// The LOSES row carries the session ID as its fourth field.
		assertTrue(vXml, vXml.contains("Fld=\"LOSES|Cod.Conn.||" + vSesId + "|\""));
	}
}
