package Telbetix.smeww.TagParser;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *  Classe che gestisce l'esecuzione del parsing su un arbitrario blocco di codice HTML chiamato
 * 'File di formato'; data una variabile contenente il solo file di formato e una Hashtable contenente le
 * coppie (nome variabile, valore variabile), assimilabili a parametri di input per la generazione della pagina,
 * scrive temporaneamente le variabili nella sessione (ripristinando i valori originali alla fine del procedimento)
 * ed esegue il parsing sul file di formato, restituendone il risultato.
 *
 */
public class FormatFileProcessor {
	HttpSession iSessione = null;
	HttpServletRequest iRequest = null;
	/**
	 * Constructor. Richiede l'istanza dell'oggetto HttpServletRequest.
	 * @param aRequest Oggetto richiesta.
	 */
	public FormatFileProcessor(HttpServletRequest aRequest) {
		super();
		iRequest = aRequest;
		// getSession(false) does not create a session, so iSessione can be null and is passed as
		// is to GestoreVariabili.
		iSessione = aRequest.getSession(false);
	}

	/**
	 * Genera l'HTML parsificato a partire dal file con formato e dalle variabili specificate. I valori contenuti nella sessione verranno ripristinati.
	 * @param aFileContent File contente blocco di valori con formato.
	 * @param aVarList  Lista di variabili da scrivere nella sessione temporaneamente per l'esecuzione del metodo.
	 * @return Stringa contenente HTML dopo il parsing del file indicato.
	 */
	public String processFile(String aFileContent, Hashtable aVarList) {
		// Only names whose read and write both succeed are saved here; a name that failed is not
		// restored later.
		Hashtable vOldVarList = new Hashtable(); //lista dei valori delle variabili di sessione PRIMA che le sostituisca
		Enumeration vEnum = aVarList.keys();
		while(vEnum.hasMoreElements()) {
			String vVarName = (String)vEnum.nextElement();
			try {
				String vVarValue = GestoreVariabili.leggiVariabile(iSessione,vVarName);
				// A variable that did not exist is saved as "", so the restore step writes an
				// empty value instead of removing it.
				if (vVarValue == null)
					vVarValue = "";
				vOldVarList.put(vVarName, vVarValue);
				//scrittura nuova variabile
				String vNewVarValue = (String) aVarList.get(vVarName);
				if (vNewVarValue == null) {
					vNewVarValue = "";
				}
				GestoreVariabili.scriviVariabile(iSessione, vVarName, vNewVarValue);
			}//fine try
			catch (VarExecException e) {
				//errore su lettura/scrittura della variabile: non eseguo nulla
			}
		}//while enumeration
		
		//A questo punto c'è una lista di variabili che ho cambiato di valore; cerco dunque di eseguire la nuova pagina da processare
		TagProcessorEngine vTagEngine = new TagProcessorEngine(iRequest);
		// The engine reads the overridden values from the session, so the writes above must happen
		// before this call.
		String vReturnValue = vTagEngine.processFile(aFileContent);
		
		//dopo l'esecuzione dell'HTML, ripristino le variabili
		Enumeration vOldVarNames = vOldVarList.keys();
		// Restores every saved value, which also undoes values left by the processed file for the
		// same names.
		while(vOldVarNames.hasMoreElements()) {
			String vVarName = (String) vOldVarNames.nextElement();
			try {
				GestoreVariabili.scriviVariabile(iSessione, vVarName, (String)vOldVarList.get(vVarName));
			}
			catch (VarExecException e1) {
				//errore di scrittura ignorato
			}
		}//while
		
		return vReturnValue;
	}

}
