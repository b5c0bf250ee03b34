package Telbetix.djava.cfweb;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridColumn;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridRow;
import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 *<p>
 * 
 * Oggetto che conterrà l'xml delle sezioni che compongono il documento<br>
 * <br>
 * l'oggetto serializzato sarà nel formato: <br>
 * &lt;form &gt;<br>
 * &lt;Oggetto&gt;<br>
 * ... sezioni ...<br>
 * &lt;/Oggetto &gt;<br>
 * &lt;/form &gt;
 * </p>
 */
public class CfWebForm
{
	/**
	 * imposta o annulla la nota della domanda; se sul web aggiunge anche la
	 * nota suddivisa in righe
	 */
	public static void setNota(Element aDomanda, String aTestoNota, boolean aIsOnWeb)
	{
		if (aDomanda == null)
			return;

		// valorizza o annulla la nota della domanda
		Element vNota = aDomanda.element("Nota");
		Element vNotaFormatoHtml = null;

		if (aIsOnWeb)
			vNotaFormatoHtml = aDomanda.element("NotaFormatoHTML");

		if (vNota != null)
			vNota.detach();

		if (vNotaFormatoHtml != null)
			vNotaFormatoHtml.detach();

		// The old Nota and NotaFormatoHTML are always detached first, so an empty or null text
		// leaves the domanda with no note at all.
		if (!StringUtility.isEmpty(aTestoNota))
		{
			vNota = aDomanda.addElement("Nota");
			StringBuffer vBufferNota = new StringBuffer();

			if (aIsOnWeb)
				vNotaFormatoHtml = aDomanda.addElement("NotaFormatoHTML");

			int vInizioRiga = 0;

			char[] vArrayNota = aTestoNota.toCharArray();

			// Each line break becomes one "\n" in the Nota text and closes one Riga; "\r\n" and
			// "\n\r" are taken as a single break, and a lone "\r" or "\n" as one break. For
			// "a\r\nb" this gives the CDATA "a\nb" and the Riga elements "a" and "b".
			for (int i = 0; i < vArrayNota.length; i++)
			{
				try
				{
					// The i + 1 bound check must come first: it keeps the lookahead inside the
					// array when a "\r" is the last char.
					if ((i + 1 < vArrayNota.length) && (vArrayNota[i] == '\r') && (vArrayNota[i + 1] == '\n'))
					{
						vBufferNota.append("\n");

						if (aIsOnWeb)
							vNotaFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayNota, vInizioRiga, i - vInizioRiga));

						// Skips the second char of the two-char break, so the next line starts two
						// positions after i; "ab\r\ncd" has the break at 2 and the next line
						// starting at 4.
						i++;
						vInizioRiga = i + 1;
					}
					else if ((i + 1 < vArrayNota.length) && (vArrayNota[i + 1] == '\r') && (vArrayNota[i] == '\n'))
					{
						vBufferNota.append("\n");

						if (aIsOnWeb)
							vNotaFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayNota, vInizioRiga, i - vInizioRiga));

						i++;
						vInizioRiga = i + 1;
					}
					else if (vArrayNota[i] == '\r')
					{
						vBufferNota.append("\n");

						if (aIsOnWeb)
							vNotaFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayNota, vInizioRiga, i - vInizioRiga));

						vInizioRiga = i + 1;
					}
					else if (vArrayNota[i] == '\n')
					{
						vBufferNota.append("\n");

						if (aIsOnWeb)
							vNotaFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayNota, vInizioRiga, i - vInizioRiga));

						vInizioRiga = i + 1;
					}
					else
						vBufferNota.append(vArrayNota[i]);
				}
				catch (Exception ex)
				{
					break;
				}
			}

			// Writes the text left after the last break. A text with no break at all gives one
			// Riga with the whole text. A text that ends on a break gives no empty trailing Riga,
			// because vInizioRiga then equals the length.
			if (aIsOnWeb)
			{
				if ((vInizioRiga > 0) && (vInizioRiga < vArrayNota.length))
					vNotaFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayNota, vInizioRiga, vArrayNota.length - vInizioRiga));
				else
					if ((vInizioRiga == 0) && (vArrayNota.length > 0))
						vNotaFormatoHtml.addElement("Riga").setText(aTestoNota);
			}

			// The note is stored as CDATA with breaks normalised to "\n"; the Riga elements keep
			// each line without its break chars.
			vNota.addCDATA(vBufferNota.toString());
		}
	}

	Document iXML = null;
	private Element iWebOptionElement = null;
	private String iErrorMsgDuplicateQstCode = null;

	public void setWebOptButtonType(String aString)
	{
		setWebOptAttributeValue("ButtonType", aString);
	}

	/**
	 * setWebOptMetodo: imposta nelle opzioni web il flag e il nome del metodo
	 * da chiamare e annulla l'url di uscita
	 * 
	 * @param aMetodo nome del metodo da eseguire
	 */
	public void setWebOptMetodo(String aMetodo)
	{
		if (StringUtility.isNotEmpty(aMetodo))
		{
			Element vWebOpt = getWebOptionElement();
			// FlagMetodo and Metodo are set together, and UrlExitButton is blanked so the method
			// takes its place; an empty aMetodo changes nothing.
			vWebOpt.addAttribute("FlagMetodo", "1");
			vWebOpt.addAttribute("Metodo", aMetodo);
			//se setto il metodo devo stare sicuro che non ci sia urlpaginafine
			vWebOpt.addAttribute("UrlExitButton", "");
		}
	}
	
	public void setWebOptUrlPaginaFine(String aUrlPaginaFine)
	{
		// An empty URL leaves any earlier UrlExitButton in place, so it cannot blank one that
		// setWebOptMetodo did not clear.
		if (StringUtility.isNotEmpty(aUrlPaginaFine))
		{
			Element vWebOpt = getWebOptionElement();
			vWebOpt.addAttribute("UrlExitButton", aUrlPaginaFine);
		}
	}

	/**
	 * imposta un attributo delle opzioni web a "1" se vero, altrimenti vuoto
	 */
	public void setWebOptAttributeValue(String aAttributeName, boolean aValue)
	{
		// Does nothing before iXML is set; a false value writes an empty attribute rather than
		// removing it.
		if (iXML == null)
			return;
		if (aAttributeName == null)
			return;

		Element vWebOption = getWebOptionElement();
		vWebOption.addAttribute(aAttributeName, aValue ? "1":"");

	}

	/**
	 * imposta un attributo delle opzioni web; un valore null diventa vuoto
	 */
	public void setWebOptAttributeValue(String aAttributeName, String aValue)
	{
		if (iXML == null)
			return;
		if (aAttributeName == null)
			return;

		Element vWebOption = getWebOptionElement();
		vWebOption.addAttribute(aAttributeName, aValue == null ? "" : aValue);

	}

	/**
	 * Reads only the cached element: until getWebOptionElement has run once, the default comes
	 * back even if WebOption exists in the xml.
	 */
	private String getWebOptAtrValue(String aAtrName, String aDefValue)
	{
		// prima controllo che l'xml a cui appoggiare sia impostato altrimetni
		// torno null
		if (iXML == null)
			return null;

		// se l'elemento delle opzioni web non è ancora stato letto restituisco
		// il valore di default
		if (iWebOptionElement == null)
			return aDefValue;

		return iWebOptionElement.attributeValue(aAtrName, aDefValue);
	}

	/**
	 * Looks up WebOption under the root and creates it if missing, so calling this changes the
	 * document; it also refreshes the cache used by getWebOptAtrValue.
	 */
	public Element getWebOptionElement()
	{
		// prima controllo che l'xml a cui appoggiare sia impostato altrimetni
		// torno null
		if (iXML == null)
			return null;

		iWebOptionElement = (Element) iXML.getRootElement().element("WebOption");
		if (iWebOptionElement == null)
			iWebOptionElement = iXML.getRootElement().addElement("WebOption");

		return iWebOptionElement;
	}

	public String getWebOptActionRequired()
	{
		return getWebOptAtrValue("ActionRequired", "");
	}

	public String getAsString()
	{
		StringBuffer q = new StringBuffer("Classe = CfWebForm \n");

		// Lists every declared field through reflection, so a new field shows up in this dump
		// without further change.
		Field vFields[] = getClass().getDeclaredFields();
		for (int i = 0; i < vFields.length; i++)
		{
			Field f = vFields[i];
			try
			{
				Object vCfD = this;
				q.append(f.getName()).append(" =").append(f.get(vCfD)).append(" ").append(" tipo=" + f.getType().toString()).append("\n");
			} catch (IllegalArgumentException e)
			{
				XmlUtility.error(e);
			}
			catch (IllegalAccessException e)

			{
				XmlUtility.error(e);
			}
		}

		q.append("XML form=\n");
		if (iXML != null)
			q.append(iXML.asXML() + "\n");
		else
			q.append(" NULLO \n");
		return q.toString();
	}

	public String getAsHTMLString()
	{
		StringBuffer q = new StringBuffer("Classe = CfWebForm <br>");
		Field vFields[] = getClass().getDeclaredFields();
		for (int i = 0; i < vFields.length; i++)
		{
			Field f = vFields[i];
			try
			{
				Object vCfD = this;
				q.append(f.getName()).append(" =").append(f.get(vCfD)).append(" ").append(" tipo=" + f.getType().toString()).append("<br>");
			}
			catch (IllegalArgumentException e)
			{
				XmlUtility.error(e);
			}
			catch (IllegalAccessException e)
			{
				XmlUtility.error(e);
			}
		}
		q.append("XML form=<br>");
		if (iXML != null)
			q.append(iXML.asXML() + "<br>");
		else
			q.append(" NULLO <br>");
		return q.toString();
	}

	public Element addTempSection(String aTipo, String aParametro, String aCodice, String aTesto)
	{
		// prima controllo che l'xml a cui appoggiare sia impostato
		// altrimetni torno null
		if (iXML == null)
			return null;

		if (aCodice == null)
			return null;

		// The section is appended under the root's Oggetto element, and that element must exist.
		// Codice and CodiceL both get aCodice, and IsTempSection="1" marks it for
		// removeTempSection.
		Element vTemp = (Element) iXML.getRootElement().element("Oggetto").addElement("Oggetto").addAttribute("Tipo", aTipo == null ? "" : aTipo)
				.addAttribute("Parametro", aParametro == null ? "" : aParametro).addAttribute("Codice", aCodice).addAttribute("CodiceL", aCodice)
				.addAttribute("Testo", aTesto == null ? "" : aTesto).addAttribute("IsTempSection", "1");

		return vTemp;
	}

	public void removeTempSection(String aCodice)
	{
		// prima controllo che l'xml a cui appoggiare sia impostato
		// altrimetni esco
		if (iXML == null)
			return;
		if (aCodice == null)
			return;

		// cerco la sezione temporanea col codice richiesto
		Element vTmp = null;
		// Only sections marked IsTempSection="1" are searched, and only the first whose Codice
		// matches is removed.
		List vTempList = iXML.selectNodes("/*/Oggetto/Oggetto[@IsTempSection='1']");
		for (int i = 0; i < vTempList.size(); i++)
		{
			Element vCandidate = (Element) vTempList.get(i);
			if (aCodice.equals(vCandidate.attributeValue("Codice")))
			{
				vTmp = vCandidate;
				break;
			}
		}
		// If no temp section has the code, vTmp is still null here.
		Element vParent = vTmp.getParent();
		vParent.remove(vTmp);

	}

	public void checkIfCurrSectionIsLast(Element aSection)
	{
		// The IsLastSection flag is added only when the summary is not the last section; iXML must
		// be set.
		if (!isRiepilogoLastSection() && isLastSection(aSection))
		{
			// aggiungo il flag di fine
			iXML.getRootElement().addAttribute("IsLastSection", "1");
		}

	}

	public void setWebOptStampaEmailEnabled(boolean aEnabled)
	{
		// Only true is ever written, so passing false never clears an earlier StampaEmailEnabled.
		if (aEnabled)
			setWebOptAttributeValue("StampaEmailEnabled", aEnabled);
	}



	/**
	 * restituisce true se il form è una copia di uno già esistente su tabelle
	 */
	public boolean isCopyOfTableElement()
	{
		boolean vIsCopy = false;
		if (iXML != null)
			vIsCopy = iXML.getRootElement().element("CopyOf") != null;
		return vIsCopy;
	}
	
	/**
	 * restituisce un oggetto con le info del CopyFrom
	 */
	public Oggetto getCopyFrom()
	{
		Oggetto vOggetto=null;
		if (iXML != null)
		{
			// Both CopyOf/From and CopyOf/To are turned into a TA object built from their
			// Parametro and Codice attributes.
			Element vFrom = ((Element) iXML.getRootElement().selectSingleNode("CopyOf/From"));
			if (vFrom!=null)
				vOggetto =new Oggetto("TA",vFrom.attributeValue("Parametro"),vFrom.attributeValue("Codice"),""); 
		}
		return vOggetto;
	}
	
	/**
	 * restituisce un oggetto con le info del CopyTo
	 */
	public Oggetto getCopyTo()
	{
		Oggetto vOggetto=null;
		if (iXML != null)
		{
			Element vTo = ((Element) iXML.getRootElement().selectSingleNode("CopyOf/To"));
			if (vTo!=null)
				vOggetto =new Oggetto("TA",vTo.attributeValue("Parametro"),vTo.attributeValue("Codice"),""); 
		}
		return vOggetto;
	}

	
	/**
	 * getChangedResponses restituisce l'xml correttamente formattato xe la
	 * tabella di UI
	 * 
	 * @param iStartResponses risposte iniziali con cui confrontare
	 * @return xml della tabella delle differenze
	 */
	public String getChangedResponses(Document iStartResponses)
	{
		String vResult = null;

		UIGridColumn[] vCols = {

								new UIGridColumn("DIF01", LangManager.getMsgDef("MSG.0492", "Sezione"), "", 15, "", "", "", ""),
								new UIGridColumn("DIF02", LangManager.getMsgDef("MSG.0493", "Desc.Sezione"), "", 35, "", "", "", ""),
								new UIGridColumn("DIF03", LangManager.getMsgDef("MSG.0494", "Domanda"), "", 15, "", "", "", ""),
								new UIGridColumn("DIF04", LangManager.getMsgDef("MSG.0495", "Risposta vecchia"), "", 100, "", "", "", ""),
								new UIGridColumn("DIF05", LangManager.getMsgDef("MSG.0496", "Risposta nuova"), "", 100, "", "", "", ""),
								new UIGridColumn("DIF06", LangManager.getMsgDef("MSG.0497", "CFG vecchia"), "", 100, "", "", "", ""),
								new UIGridColumn("DIF07", LangManager.getMsgDef("MSG.0498", "CFG nuova"), "", 100, "", "", "", "")

								};

		Vector vRowsVector = new Vector();
		UIGridRow[] vRows = null;

		if (iStartResponses != null)
		{
			Element vFormRoot = getFormRootElement();
			List vSecList = vFormRoot.selectNodes("Oggetto/Oggetto");
			for (int k = 0; k < vSecList.size(); k++)
			{
				Element vSec = (Element) vSecList.get(k);

				// controllare la sezione iniziale
				int vNodeType = getNodeType(vSec);
				// The previous Risposte element is the same for every section, so answers matched
				// and detached in one section are no longer compared in later ones.
				Element vPrevRisposte = (Element) iStartResponses.selectSingleNode("/*/Risposte");
				switch (vNodeType)
				{
					// sezione normale; la controllo
					case 0:
						// Only node type 0 (a normal section) is compared; every other type adds
						// no rows.
						checkChangedResponses(vRowsVector, vPrevRisposte, vSec, false);
						break;
					default:

				}
			}
		}

		if (vRowsVector.size() > 0)
		{
			XmlUtility.error("trovate " + vRowsVector.size() + " differenze ");
			vRows = new UIGridRow[vRowsVector.size()];
			for (int i = 0; i < vRows.length; i++)
				vRows[i] = (UIGridRow) vRowsVector.elementAt(i);

		}

		// With no differences vRows stays null and the grid has columns only.
		UIGridXmlObject vTable = new UIGridXmlObject(vCols, vRows);
		vResult = vTable.getXml();

		FileUtility.write(vResult, new File("c:\\test\\xml_differenze.xml"));

		return vResult;
	}

	/**
	 * Adds one row per changed answer of aSec to vRowsVector. An unchanged previous answer (same
	 * Ris and Cfg) is detached from vPrevRisposte, so the caller's start document is modified.
	 */
	private void checkChangedResponses(Vector vRowsVector, Element vPrevRisposte, Element aSec, boolean aIsCfgQuestion)
	{

		String vSectionCode = aSec.attributeValue("Codice");
		String vSectionDesc = aSec.attributeValue("Testo");

		// vPrevRisposte must not be null here, because it is dereferenced before the later null
		// check.
		if (vPrevRisposte.selectSingleNode("Risposta") == null)
			return; // niente da fare

		List vQstList = aSec.elements("Oggetto");

		for (int i = 0; i < vQstList.size(); i++)
		{
			Element vDom = (Element) vQstList.get(i);
			Element vProp = null;

			// le domande del gruppo CFD_CFG si controllano ricorsivamente,
			// per le altre considero la proprietà
			if ("CFD_CFG".equals(vDom.attributeValue("Parametro")))
			{
				checkChangedResponses(vRowsVector, vPrevRisposte, vDom, true);
			}
			else
				vProp = vDom.element("Proprieta");

			String vMulti = null;
			if (vProp != null)
			{
				vMulti = vProp.attributeValue("TACFDA");
				boolean vIsQstMulti = "1".equals(vMulti);

				// prendo le risposte della domanda corrente
				List vRespList = vDom.selectNodes("Risposte/Risposta");
				for (int k = 0; k < vRespList.size(); k++)
				{
					// una singola risposta; contolrare il domcode e il Ris e il Cfg
					Element vCurrResp = (Element) vRespList.get(k);
					String vDomCode = vCurrResp.attributeValue("Dom", "");
					// Ris is right-trimmed on both sides before comparing, so trailing blanks
					// alone never count as a change.
					String vRisCode = StringUtility.rightTrim(vCurrResp.attributeValue("Ris", ""));

					// cerco tra le vecchie risposte quelle della stessa domanda
					List vPrevRespList = new Vector();
					List vPrevAllList = vPrevRisposte.elements("Risposta");
					for (int j = 0; j < vPrevAllList.size(); j++)
					{
						Element vCandidate = (Element) vPrevAllList.get(j);
						// Every previous answer with the same Dom is compared, so a multiple
						// question with n old answers can add up to n rows for one new answer.
						if (vDomCode.equals(vCandidate.attributeValue("Dom")))
							vPrevRespList.add(vCandidate);
					}

					for (int j = 0; j < vPrevRespList.size(); j++)
					{
						Element vPrevResp = (Element) vPrevRespList.get(j);

						if (vPrevResp != null)
						{

							// ok domanda trovata; controllare il ris
							String vPrevRisCode = StringUtility.rightTrim(vPrevResp.attributeValue("Ris", ""));

							if (StringUtility.equals(vRisCode, vPrevRisCode))
							{
								// stessa risposta; controllare il CfgCode se uguale lo
								// cancello sennò lo metto tra quelle diverse
								String vCfgCode = vCurrResp.attributeValue("Cfg", "");

								if (StringUtility.equals(vCfgCode, vPrevResp.attributeValue("Cfg", "")))
								{
									// ok cancello la vecchia risposta che non mi
									// interessa
									vPrevResp.detach();

								}
								else
								{
									// diverso cfg code; creare una riga riportando i
									// nuovi valori configurazione
									UIGridRow vRow = new UIGridRow("", "", "", new String[] {
																							vSectionCode,
																							vSectionDesc,
																							vDomCode,
																							vRisCode,
																							vRisCode,
																							vCfgCode,
																							vPrevResp.attributeValue("Cfg", "") });
									// Same Ris but different Cfg: the new and old Ris columns both
									// show the same code.
									vRowsVector.addElement(vRow);
								}

							}
							else
							{
								// diverso ris code; creare una riga riportando i
								// nuovi valori
								UIGridRow vRow = new UIGridRow("", "", "", new String[] {
																						vSectionCode,
																						vSectionDesc,
																						vDomCode,
																						vRisCode,
																						vPrevRisCode,
																						vCurrResp.attributeValue("Cfg", ""),
																						vPrevResp.attributeValue("Cfg", "") });
								vRowsVector.addElement(vRow);

							}
						}
						else
						{
							// la risposta non esisteva; creo la riga
							UIGridRow vRow = new UIGridRow("", "", "", new String[] {
																					vSectionCode,
																					vSectionDesc,
																					vDomCode,
																					vRisCode,
																					"",
																					vCurrResp.attributeValue("Cfg", ""),
																					"" });
							vRowsVector.addElement(vRow);

						}
					}
				} // end foreach risposta domanda

			}
		} // end foreach domanda
		

		// se ci sono ancora delle vecchie responses nuove sono state tolte
		if (vPrevRisposte != null)
		{
			// This loop reads child elements named "Risposte" of vPrevRisposte, while the matching
			// above uses "Risposta".
			List vOldRespList = vPrevRisposte.elements("Risposte");
			for (int i = 0; i < vOldRespList.size(); i++)
			{
				// risposta cancellata; creo la riga di differenza tra le vecchie le nuove
				Element vOldResp = (Element) vOldRespList.get(i);
				String vDomCode = vOldResp.attributeValue("Dom");
				UIGridRow vRow = new UIGridRow("", "", "", new String[] {
																		vSectionCode,
																		vSectionDesc,
																		vDomCode,
																		"",
																		vOldResp.attributeValue("Ris", ""),
																		"",
																		vOldResp.attributeValue("Cfg", "") });
				vRowsVector.addElement(vRow);
				
			}

		}
	}

	public String getErrorMsgDuplicateQstCode()
	{
		return iErrorMsgDuplicateQstCode;
	}
	
	
	
	/**
	 * setExtDesc: imposta o annulla la descrizione estesa della domanda,
	 * prima ("PRE") o dopo di essa
	 * 
	 * @param aDomanda
	 * @param aExtDesc
	 * @param aIsOnWeb
	 * @param aType
	 */
	public static void setExtDesc(Element aDomanda, String aExtDesc, boolean aIsOnWeb,String aType)
	{
		if (aDomanda == null)
			return;

		
		String vElementName="ExtDescPos";
		String vElementNameHTM="ExtDescPosHTML";

		// Any aType other than "PRE" (case-insensitive), null included, uses the ExtDescPos
		// element names.
		if ("PRE".equalsIgnoreCase(aType))
		{
			vElementName="ExtDescPre";
			vElementNameHTM="ExtDescPreHTML";
		}
		// valorizza o annulla la descrizione estesa della domanda
		Element vExtDesc = aDomanda.element(vElementName);
		Element vExtDescFormatoHtml = null;

		if (aIsOnWeb)
			vExtDescFormatoHtml = aDomanda.element(vElementNameHTM);

		if (vExtDesc != null)
			vExtDesc.detach();

		if (vExtDescFormatoHtml != null)
			vExtDescFormatoHtml.detach();

		// The old elements for the chosen position are always removed first; an empty text leaves
		// none. Elements of the other position are left as they are.
		if (!StringUtility.isEmpty(aExtDesc))
		{
			vExtDesc = aDomanda.addElement(vElementName);
			StringBuffer vBufferExtDesc = new StringBuffer();

			if (aIsOnWeb)
				vExtDescFormatoHtml = aDomanda.addElement(vElementNameHTM);

			int vInizioRiga = 0;

			char[] vArrayExtDesc = aExtDesc.toCharArray();

			// Same line splitting as setNota: "\r\n" and "\n\r" count as one break, a lone "\r" or
			// "\n" as one. The CDATA gets "\n" for each break, and each finished line becomes one
			// Riga.
			for (int i = 0; i < vArrayExtDesc.length; i++)
			{
				try
				{
					if ((i + 1 < vArrayExtDesc.length) && (vArrayExtDesc[i] == '\r') && (vArrayExtDesc[i + 1] == '\n'))
					{
						vBufferExtDesc.append("\n");

						if (aIsOnWeb)
							vExtDescFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayExtDesc, vInizioRiga, i - vInizioRiga));

						i++;
						vInizioRiga = i + 1;
					}
					else if ((i + 1 < vArrayExtDesc.length) && (vArrayExtDesc[i + 1] == '\r') && (vArrayExtDesc[i] == '\n'))
					{
						vBufferExtDesc.append("\n");

						if (aIsOnWeb)
							vExtDescFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayExtDesc, vInizioRiga, i - vInizioRiga));

						i++;
						vInizioRiga = i + 1;
					}
					else if (vArrayExtDesc[i] == '\r')
					{
						vBufferExtDesc.append("\n");

						if (aIsOnWeb)
							vExtDescFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayExtDesc, vInizioRiga, i - vInizioRiga));

						vInizioRiga = i + 1;
					}
					else if (vArrayExtDesc[i] == '\n')
					{
						vBufferExtDesc.append("\n");

						if (aIsOnWeb)
							vExtDescFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayExtDesc, vInizioRiga, i - vInizioRiga));

						vInizioRiga = i + 1;
					}
					else
						vBufferExtDesc.append(vArrayExtDesc[i]);
				}
				catch (Exception ex)
				{
					break;
				}
			}

			// The tail after the last break is added as the final Riga; a text with no break
			// becomes a single Riga.
			if (aIsOnWeb)
			{
				if ((vInizioRiga > 0) && (vInizioRiga < vArrayExtDesc.length))
					vExtDescFormatoHtml.addElement("Riga").setText(String.valueOf(vArrayExtDesc, vInizioRiga, vArrayExtDesc.length - vInizioRiga));
				else
					if ((vInizioRiga == 0) && (vArrayExtDesc.length > 0))
						vExtDescFormatoHtml.addElement("Riga").setText(aExtDesc);
			}

			vExtDesc.addCDATA(vBufferExtDesc.toString());
		}
	}	
public static void main(String []aa)
{
	if ("*".equals("S"))
		XmlUtility.out("uguali 1");
	if ("*".equals("*S"))
		XmlUtility.out("uguali 2");
	if ("*".equals("*"))
		XmlUtility.out("uguali 3");
}
}
