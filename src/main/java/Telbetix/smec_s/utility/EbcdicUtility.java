package Telbetix.smec_s.utility;

import Telbetix.smeui.uimainmodule.MainApplication;

/** 
 * Esegue la conversione da ASCII a EBCDIC e da EBCDIC a ASCII
 * I codici vengono indicati tra [* codice decimale ascii *]
 * 
 */
public class EbcdicUtility {
	
	/** 
	 * Trasforma una stringa con al suo interno codici ascii in una stringa con esplicitati i codici tra parentesi quadre
	 * @param aAsciiString	Stringa da trasformare	 
	 * @return				Stringa decodificata
	 */
	public static String ebcdicToString(String aAsciiString) {
		
		StringBuffer vStr = new StringBuffer();
		StringBuffer vInpStr = new StringBuffer(aAsciiString);
		
		for (int j = 0; j < vInpStr.length(); j++) {
			char vTmpChar = vInpStr.charAt(j);
			//Caratteri NON stampabili o <LF> o US o NUL
			if (Character.isIdentifierIgnorable(vTmpChar)||
				(vTmpChar == '\n')||				
				(vTmpChar == 0x1F)||
				(vTmpChar == 0x0)) {
				vStr.append("[*");
				vStr.append((int) vTmpChar);
				vStr.append("*]");
			} else {
				//Carattere stampabile
				vStr.append(vTmpChar);	
			} // fine di if
				
		} // fine for
		
		return vStr.toString();
		
	} // fine metodo
	
	/** 
	 * Trasforma una stringa con i codici esplicitati tra parentesi quadre nei caratteri corrispondenti
	 * @param aAsciiString	Stringa da trasformare	 
	 * @return				Stringa convertita
	 */
	public static String stringToEbcdic(String aAsciiString) {
		
		StringBuffer vStr = new StringBuffer(aAsciiString);
		int vChrAsInt = 0;
		int vP = 0;
		String vStr1 = aAsciiString;
		String vStr2 = "";
		
        if (vStr1.indexOf("[*") < 0)
        	return vStr1;
        
		while (true) {
			
			vP = vStr1.indexOf("[*");
	        // A "[*" at the very end of the string is kept as literal text.
	        if ((vP < 0) || ((vP + 2) == vStr1.length())) {
	        	vStr2 = vStr2 + vStr1;
	        	return vStr2;
	        }	
	               
	            // Without a closing "*]" the loop stops, and the rest is appended as it is.
	            int vEnd = vStr1.indexOf("*]", vP + 2);
	            if (vEnd < 0) {
	            	break;
	            }
               vStr2 += vStr1.substring(0, vP);
               vStr1 = vStr1.substring(vP + 2);
               vP = vStr1.indexOf("*]");
               
           	  try {	
               // The text between the markers must be a decimal integer, as in "[*31*]" giving
               // code 31; anything else returns the whole input unconverted.
               vChrAsInt = Integer.parseInt(vStr1.substring(0, vP));
               vStr2 = vStr2 + (new Character((char) vChrAsInt)).charValue();
              } catch (NumberFormatException exc) {
            	  LogManager.logSYSOUT("Errore conversione ASCII-EBCDIC");
            	  LogManager.logSYSOUT("Stringa originale non convertita");
            	  return aAsciiString;
              }
                    
              vStr1= vStr1.substring(vP + 2);
              
            } // fine while
        
            // codice non chiuso: accodo il resto senza conversione
            vStr2 = vStr2 + vStr1;
            return vStr2;
		
	} // fine metodo
	
    public final static void main(String[] args)
    {
		String s1 = "<?xml version='1.0' encoding='" + MainApplication.ENCODING + "'?>" +
		"<Base Testo='Risposte / Scrittura - '>" + 
		"<Service Funzione=''/>" +
		"<Header><Livello Caratteristiche='A01'/></Header>" +
		"<Risposte><DATI><![CDATA[OpenDoc='Yes' PathDir='[USER.DIR]\\LOOCUP_OUT\\FRM\\[*ENV]\\[*USER]\\' NameFile='A£BASE_S.pdf' OvrwGenF='No' Temp='Yes' Format='A4' Orientation='V' Copertina='Yes' Livelli='0' AllInOne='Si' Indice='Yes' Legenda='No' ColoreTitoloInd='R000G000B000' ColoreTestoInd='R000G000B000' PagTot='Yes' TMargin='70' BMargin='40' LMargin='40' RMargin='35' ImgH='\\\\fileserver.example\\SHARE\\DOCS\\DOCUMENTAZIONE SITO\\DOCUMENTI VISIONE\\GRAFICA-DOCUMENTAZIONEATTIVA\\HEADER.JPG' PosImgH='EXTNOMARGIN' ImgF='\\\\fileserver.example\\SHARE\\DOCS\\DOCUMENTAZIONE SITO\\DOCUMENTI VISIONE\\GRAFICA-DOCUMENTAZIONEATTIVA\\FOOTER.JPG' PosImgF='EXTNOMARGIN' DftAlign='LEFT' CTFgColor='R00G00B00' STFgColor='R00G00B00' OnlyXml='No' Notransform='No' ]]></DATI></Risposte></Base>'"; 
		String vStr1 = stringToEbcdic(s1);
		LogManager.logSYSOUT(vStr1);
		LogManager.logSYSOUT(ebcdicToString(vStr1));
	      	 
		String vStr = stringToEbcdic("Prova[*128*][*0*][*10*][*31*]pluto[*136*][*137*]paperino[*31*][*128*]Minnie");
		LogManager.logSYSOUT(vStr);
		LogManager.logSYSOUT(ebcdicToString(vStr));
    }  
    
	        
}
