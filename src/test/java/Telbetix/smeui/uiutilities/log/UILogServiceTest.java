package Telbetix.smeui.uiutilities.log;

import static org.junit.Assert.assertTrue;

import Telbetix.smeui.uimainmodule.InternalServiceClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Servizio dei log (JA_00_44): un log d'errore normalizzato in csv (NRM.GLO) e letto con una
 * query (REA.LOG, tramite il driver csv della migrazione dati).
 */
public class UILogServiceTest {

	/** A failing inner query opens a message dialog, so the test is bounded in time. */
	@Test(timeout = 60000)
	public void errorLogIsNormalizedAndReadBackWithAQuery() throws Exception {
		// Records are tab-separated: tag, timestamp, level, thread, code and message. Only the
		// second has code XSRV, so the query result must not mention CDBM.
		String vCsv = normalize("applog", "RGCMN\t2026-12-12 10:00:00,000\tERROR\tmain\tCDBM\tprima riga\n"
				+ "RGCMN\t2026-12-12 10:00:01,000\tERROR\tmain\tXSRV\tseconda riga\n"
				+ "RGCMN\t2026-12-12 10:00:02,000\tINFO\tmain\tEND\tfine\n");
		String vXml = InternalServiceClient.run("F(INT;JA_00_44;REA.LOG) INPUT(FILE(" + vCsv + ") QUERY(SELECT TipMsg, TipLog FROM applog WHERE TipLog = 'XSRV'))");
		assertTrue(vXml, vXml.contains("Fld=\"ERROR|XSRV\"") && !vXml.contains("CDBM"));
	}

	/** Without QUERY and filters REA.LOG reads every record of the normalized log, the last one too. */
	@Test(timeout = 60000)
	public void logReadWithoutFiltersListsEveryRecord() throws Exception {
		String vCsv = normalize("tuttolog", "RGCMN\t2026-12-12 10:00:00,000\tERROR\tmain\tCDBM\tprima riga\n"
				+ "RGCMN\t2026-12-12 10:00:02,000\tINFO\tmain\tEND\tfine\n");
		// The last record (END) must come back too, so a dropped final line fails here.
		String vXml = InternalServiceClient.run("F(INT;JA_00_44;REA.LOG) INPUT(FILE(" + vCsv + "))");
		assertTrue(vXml, vXml.contains("CDBM") && vXml.contains("END"));
	}

	/** Writes the log aName with aRecords, normalizes it with NRM.GLO and answers the path of its csv. */
	private static String normalize(String aName, String aRecords) throws Exception {
		File vDir = Files.createTempDirectory("log44").toFile();
		File vLog = new File(vDir, aName);
		// The log is written as ISO-8859-1 bytes.
		Files.write(vLog.toPath(), aRecords.getBytes(StandardCharsets.ISO_8859_1));
		String vNorm = InternalServiceClient.run("F(INT;JA_00_44;NRM.GLO) P(FILE(" + vLog.getAbsolutePath() + "))");
		// The regex takes the Codice of the Parametro named CSV. If that element is missing,
		// replaceAll returns the whole response unchanged, and the assertion below then fails
		// showing it.
		String vCsv = vNorm.replaceAll("(?s).*Parametro=\"CSV\" Codice=\"([^\"]*)\".*", "$1");
		assertTrue(vNorm, vCsv.endsWith(aName + ".csv") && new File(vCsv).isFile());
		return vCsv;
	}
}
