package Telbetix.djava.cfwebexec;

import Telbetix.djava.cfweb.CfWebForm;
import Telbetix.djava.cfweb.CfWebRules;
import Telbetix.djava.utility.XmlUtility;
import Telbetix.smec_s.utility.FileUtility;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.XmlResponseType;
import Telbetix.smeui.uicommand.UISaveInfo;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiparg30.UIG30Module;
import Telbetix.smeui.uiparg30.UILoocUpRuntime;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class CfWebRuntime
{
	public static boolean DEBUG_LOOC_UP = LogManager.isDebugMode();

	String iPathRulesClass = null;
	String iPackageRulesClass = null;
	protected CfWebForm iForm = null;
	protected String iNumberFormat = null;
	private UIFunInputStructure iFunInput = null;
	private boolean iIsRulesRunning = true;
	private boolean iCompileRule = false;
	CfWebRules iRules = null;

	/** Tipo di risposta XML in output */
	private int iXmlRespTypeOutput= -1;
	private int iXmlRespTypeInput= -1;
	boolean iAddAuxSection=false;
	private UISaveInfo iSaveInfoCurrCfg = null;
	private Object iContainer = null;

	private String iFormClassName = null;
	private String iFormControlPgm = null;
	private String iFormControlMethod = null;

	/** Nodo di setup del form (Setup/Program/G30/Setup). */
	private Element iXMLSetup = null;
	private String iUpdateService;

	/**
	 * Sovrascrivibile!
	 * Restituisce la descrizione dell'oggetto e del tipo di regola.
	 * @param aOggType tipo oggetto (form, sezione, domanda, domanda configurata)
	 * @param aRuleType tipo regola (1 = pre regola, altrimenti post regola)
	 * @param aOgg elemento dell'oggetto
	 * @return
	 */
	public String getRuleExtraInfo(int aOggType, int aRuleType, Element aOgg)
	{
		StringBuffer vRuleInfo = new StringBuffer();		
		switch(aOggType)
		{
		
			case 1:
				vRuleInfo.append("::T01Form");
				break;
			case 2:
				vRuleInfo.append("::T02Sezione - ");
				break;
			case 3:
				vRuleInfo.append("::T03Domanda - ");
				break;
				
			case 4:
				vRuleInfo.append("::T03Domanda Configurata - ");
				break;
		default:
			break;
		}
		if(aOggType!=1)
		{
			vRuleInfo.append(aOgg.attributeValue("Codice"));
			vRuleInfo.append(" - ");
			vRuleInfo.append(aOgg.attributeValue("Testo"));
		}
		if(aRuleType==1)
		  vRuleInfo.append(" - Pre Regola\r\n");
		else
		  vRuleInfo.append(" - Post Regola\r\n");
		
		return vRuleInfo.toString();
	}

	/**
	 * Decide se compilare o interpretare le regole.
	 *  
	 * @param aExecRuleWithPreCompiletion
	 */
	public void setRuleExecWithPreCompilation(boolean aExecRuleWithPreCompiletion)
	{
		iCompileRule = aExecRuleWithPreCompiletion;
	}
	public boolean getRuleExecWithPreCompilation()
	{
		return isCompiledRules();
	}
	public void setPathRuleClass(String aPathRuleClass) 
	{ 
		iPathRulesClass = aPathRuleClass; 
	}
	
	public void setPackageRuleClass(String aPackageRuleClass) 
	{ 
		iPackageRulesClass = aPackageRuleClass; 
	}
	

	/**
	 * Inizializza la definizione dei dati da riepilogare nella gestione form nella
	 * sezione HeaderRiepilogo del form.<br>
	 */
	private void setHeaderRiepilogo()
	{
		// The HeaderRiepilogo element is reused if it exists, so repeated calls only overwrite
		// FormName.
		Element vFormRoot = getXmlForm();
		Element vHR = vFormRoot.element("HeaderRiepilogo");
		if(vHR==null)
			vHR = vFormRoot.addElement("HeaderRiepilogo");
		vHR.addAttribute("FormName",iForm.getDescription());
	}

	
	/**
	 * @return the saveInfoCurrCfg
	 */
	public UISaveInfo getSaveInfoCurrCfg()
	{
		return iSaveInfoCurrCfg;
	}


	/**
	 * @param aKeys chiavi da cui costruire il saveInfoCurrCfg
	 */
	public void setSaveInfoCurrCfg( Element aKeys )
	{
		if (aKeys != null )
			iSaveInfoCurrCfg =  new UISaveInfo(aKeys);
	}
	
	public void updateSaveInfo(UISaveInfo aSaveInfo)
	{
		// Each key is blanked when its mandatory level is 3 and it is not editable. Otherwise it
		// is filled from the CFG_Kn answers, and only when the form defines an aux section and the
		// answer is not empty.
		if(iForm==null || aSaveInfo==null) return;
		boolean vExistAuxResp = iForm.isAuxSectionDefined();
		boolean vRequestDescription = false;
		
		if (aSaveInfo.existKey1())
		{
			if (aSaveInfo.getMandatoryLevel1() == 3 && !aSaveInfo.isCodice1Editable())
			{
				// Blanking key 1 also forces a request for a description. Blanking keys 2 and 3
				// does not.
				aSaveInfo.setCodice1("");
				vRequestDescription = true;
			} 
			else if(vExistAuxResp)
			{
				String vK1 = iForm.getRespFromForm(null, "CFG_K1");
				if(StringUtility.isNotEmpty(vK1))
				{
					aSaveInfo.setCodice1(vK1);
					aSaveInfo.setFieldsVisible(true);
				}
			}
		}

		if (aSaveInfo.existKey2())
		{
			if (aSaveInfo.getMandatoryLevel2() == 3 && !aSaveInfo.isCodice2Editable())
				aSaveInfo.setCodice2("");
			else if(vExistAuxResp)
			{
				String vK2 = iForm.getRespFromForm(null, "CFG_K2");
				if(StringUtility.isNotEmpty(vK2))
					aSaveInfo.setCodice2(vK2);
			}
		}

		if (aSaveInfo.existKey3())
		{
			if (aSaveInfo.getMandatoryLevel3() == 3 && !aSaveInfo.isCodice3Editable())
				aSaveInfo.setCodice3("");
			else if(vExistAuxResp)
			{
				String vK3 = iForm.getRespFromForm(null, "CFG_K3");
				if(StringUtility.isNotEmpty(vK3))
					aSaveInfo.setCodice3(vK3);
			}
		}
		// A non-empty *DE answer becomes the description and also turns on the description
		// request.
		String vDesc = iForm.getRespFromForm(null, "*DE");
		if(StringUtility.isNotEmpty(vDesc))
		{
			aSaveInfo.setDescrizione(vDesc);
			vRequestDescription=true;
		}
		aSaveInfo.setRequestDescription(vRequestDescription);
	}

	
	/**
	 * Nome da usare per la classe Java che gestirà il form.
	 * @return
	 */
	private String getFormClassName()
	{
		// The name is computed once and cached. Later changes to the form code do not change it.
		if(iFormClassName==null)
			iFormClassName = "FORM_"+FileUtility.validateStringAsPath(getFormCodice());
		return iFormClassName;
	}

	/**
	 * imposta il documento XML nella classe che gestisce gli aspetti grafici del Form.
	 */
	private void setXmlOnAbstractModulePanel()
	{
		try
		{
			// Only UIG30Module containers receive the document. Other container types and null are
			// ignored.
			if(iContainer!=null && iContainer instanceof UIG30Module)
				((UIG30Module)iContainer).setXMLDocument( iForm.getDocumentXML());
		}
		catch (Exception ex)
		{
			XmlUtility.error(ex);
		}
	}
	
	/**
	 * @return
	 */
	public boolean hasRules()
	{
		boolean vHasRules = true;
		try
		{
			vHasRules=iRules.hasRules();
		}
		catch (Exception e)
		{
			// A failing check reports true, so callers still try to run rules that may exist.
			vHasRules = true;//errore nel test! potrebbe essercene una! 
		}
		return vHasRules;
	}

	/**
	 * Utilizza il documento passato per recuperare i setup di runtime.
	 * @param aXMLSetup
	 */
	public void applySetup(Document aXMLSetup)
	{
		// The order here matters: the form's own Setup/Program/G30/Setup node is located or
		// created first, and only then merged with aXMLSetup. Each step below reads values that
		// the earlier steps left in iXMLSetup.
		boolean vDetachSetup=false;
		if (iXMLSetup == null)
		{
			if(iForm!=null)
			{
				Document vXmlFormDocument=getXmlFormAsDocument();
				if(vXmlFormDocument!=null)
				{
					iXMLSetup = (Element) getXmlForm().selectSingleNode("Setup/Program/G30/Setup");
					if (iXMLSetup == null)
						iXMLSetup = addSetupNode(vXmlFormDocument, null);
					else
						vDetachSetup=true;
				}
			}
		}
		if (aXMLSetup != null )
		{
			// An existing setup node is swapped for an empty Setup under the same G30 parent, so
			// attributes from the form's stored setup are dropped rather than merged with the
			// incoming ones. A node just created by addSetupNode is already empty, so it is not
			// replaced.
			if(vDetachSetup)
			{
				Element vG30=iXMLSetup.getParent();
				iXMLSetup.detach();
				iXMLSetup = vG30.addElement("Setup");
			}
			if (aXMLSetup.selectSingleNode("//Dom/Ris") != null)
			{
				List vDomList = aXMLSetup.selectNodes("//Dom");
				for (int i = 0; i < vDomList.size(); i++)
				{
					Element vDom = (Element) vDomList.get(i);
					Element vRis = vDom.element("Ris");
					if (vRis != null)
					{
						if (vRis.attributeValue("Code") != null)
						{
							if (iXMLSetup == null)
							{
								iXMLSetup = DocumentHelper.createElement("Setup");
							}
							iXMLSetup.addAttribute(vDom.attributeValue("Code"), vRis.attributeValue("Code"));
						}
					}
				}
			}
			else if (aXMLSetup.selectSingleNode("/*/Setup") != null)
			{
				Element vSecList = (Element) aXMLSetup.selectSingleNode("/*/Setup");
				if (vSecList != null)
				{
					List vAtrList = vSecList.attributes();
					for (int i = 0; i < vAtrList.size(); i++)
					{
						Attribute vAtr = (Attribute) vAtrList.get(i);
						if (vAtr != null)
						{
							if (vAtr.getValue() != null)
							{
								if (iXMLSetup == null)
								{
									iXMLSetup = DocumentHelper.createElement("Setup");
								}
								iXMLSetup.addAttribute(vAtr.getName(), vAtr.getValue());
							}
						}
					}
				}
			}
			else
			{
				Element vSecList = (Element) aXMLSetup.selectSingleNode("/*/SecList/Setup");
				if (vSecList != null)
				{
					List vAtrList = vSecList.attributes();
					for (int i = 0; i < vAtrList.size(); i++)
					{
						Attribute vAtr = (Attribute) vAtrList.get(i);
						if (vAtr != null)
						{
							if (vAtr.getValue() != null)
							{
								if (iXMLSetup == null)
								{
									iXMLSetup = DocumentHelper.createElement("Setup");
								}
								iXMLSetup.addAttribute(vAtr.getName(), vAtr.getValue());
							}
						}
					}
				}
			}
			if(XmlUtility.isLogRuntimeEnabled() && iXMLSetup!=null && aXMLSetup!=null )
			{
				LogManager.log(UILoocUpRuntime.LOG_CODE,"UILoocUpRuntime.setXml - INPUT :"+aXMLSetup.asXML());
				LogManager.log(UILoocUpRuntime.LOG_CODE,"UILoocUpRuntime.setXml - OUTPUT:"+iXMLSetup.asXML());
			}
			// Image lookup is switched on when RIS is "1" or when IMR is present at all, even if
			// IMR is empty.
			boolean vEseguiRisalita = "1".equals(getSetupValue("RIS"));
			String vFormatoImmagine = getSetupValue("IMR");
			if(vEseguiRisalita || vFormatoImmagine!=null)
				setEseguiRisalitaImmagini(true);
		}

        Boolean vAddAuxSection = null;
        Boolean vIsRulesRunning = null;
        Boolean vIsRulesRunningOnSectionChange = null;
        Boolean vCompileRule = null;
        String vUpdateService = null;
        String vOutRisType = null;
        String vInputRisType = null;
        String vFmtNum = null;

		if (iXMLSetup != null)
		{
			String vFormType = iXMLSetup.attributeValue("FormType", "");
			// AddAuxSection defaults to on only for TREE forms. For any other form type it must be
			// set explicitly to "1".
			if (StringUtility.equals(vFormType, "TREE"))
				iAddAuxSection = "1".equals(iXMLSetup.attributeValue("AddAuxSection", "1"));
			else
				iAddAuxSection = "1".equals(iXMLSetup.attributeValue("AddAuxSection", ""));
			
			String vDefault = "QUESTION";
			String vExecution = iXMLSetup.attributeValue("Execution", vDefault);

			// SECTION, QUESTION and SINGQST all enable rules. Any other value disables them. A
			// missing Execution attribute counts as QUESTION, so rules run.
			if (StringUtility.equals(vExecution, "SECTION"))
			{
				iIsRulesRunning = true;
			}
			else if (StringUtility.equals(vExecution, "QUESTION"))
			{
				iIsRulesRunning = true;
			}
			else if (StringUtility.equals(vExecution, "SINGQST"))
			{
				iIsRulesRunning = true;
			}
			else
			{
				iIsRulesRunning = false;
			}
			
			// Only the exact value "STATIC" selects precompiled rules. A missing attribute means
			// DYNAMIC.
			iCompileRule = "STATIC".equals(iXMLSetup.attributeValue("Compile","DYNAMIC"));

			iUpdateService = iXMLSetup.attributeValue("UpdSvc","CFSER_02");// impostato da setup
			// An empty UpdSvc attribute falls back to the default just like a missing one does.
			if(StringUtility.isEmpty(iUpdateService))
			{
				iUpdateService = "CFSER_02";// ripristina default
			}
			setSaveAuto("Yes".equalsIgnoreCase(iXMLSetup.attributeValue("SaveAut")));
			if(iXMLSetup.attribute("ReqDesc")!=null)
				setRequestDescription("Yes".equalsIgnoreCase(iXMLSetup.attributeValue("ReqDesc")));
		}
		else
		{
			iIsRulesRunning = true;
			iCompileRule = false;
		}
		if(iXMLSetup!=null)
		{
			// Response types already set, meaning not -1, are kept. The setup only fills in what
			// is still unset, and the launch parameters below get only what is still -1 after
			// that.
			if(iXmlRespTypeOutput == -1)
			{
				vOutRisType = iXMLSetup.attributeValue("OutputType");
                if(vOutRisType!=null)
                	iXmlRespTypeOutput = XmlResponseType.decodeXmlRespType(vOutRisType);
			}
			if(iXmlRespTypeInput == -1)
			{
				vInputRisType = iXMLSetup.attributeValue("InputType");
				if(vInputRisType!=null)
					iXmlRespTypeInput = XmlResponseType.decodeXmlRespType(vInputRisType);
			}
			vFmtNum = iXMLSetup.attributeValue("FmtNum");
			if(vFmtNum!=null)
			{
				if ("NATURAL".equals(vFmtNum) )
					setNumberAsFixedLength(false);
				else
					setNumberAsFixedLength(true);
			}
		}
		if (iFunInput != null)
		{
			String vParam = iFunInput.getParametroOggetto1();
			if ("T-".equals(vParam))
			{
		        // When the input type is still unset, both types become 1, overwriting any output
		        // type the setup supplied. When the setup already set the input type, both are
		        // left alone.
		        if(iXmlRespTypeInput == -1)
		        {
					iXmlRespTypeOutput = 1;
					iXmlRespTypeInput = 1;
				}
				// The defaults of this block apply only to attributes the setup leaves out. An
				// explicit AddAuxSection or Execution in the setup always takes precedence.
				Attribute vAddAuxSecAtr = iXMLSetup != null ? iXMLSetup.attribute("AddAuxSection") : null;
				if (vAddAuxSecAtr == null)
				{
					iAddAuxSection = false;
				}
				Attribute vExecAtr = iXMLSetup != null ? iXMLSetup.attribute("Execution") : null;
				if (vExecAtr == null)
				{
					iIsRulesRunning = true;
					iCompileRule = false;
				}
				setNumberAsFixedLength(true);
				iNumberFormat = null;
			}
			else if ("Q-".equals(vParam) || "C-".equals(vParam))
			{
		        if(iXmlRespTypeInput == -1)
					iXmlRespTypeInput = 0;
		        if(iXmlRespTypeOutput == -1)
					iXmlRespTypeOutput = 0;
				Attribute vAddAuxSecAtr = iXMLSetup != null ? iXMLSetup.attribute("AddAuxSection") : null;
				if (vAddAuxSecAtr == null)
					iAddAuxSection = true;
				Attribute vExecAtr = iXMLSetup != null ? iXMLSetup.attribute("Execution") : null;
				if (vExecAtr == null) // attiva regole se non indicato
				{
					iIsRulesRunning = true;
					iCompileRule = false;
				}

			}
			else
			{
				Enumeration vk = iFunInput.getParamVarList().keys();
				while (DEBUG_LOOC_UP && vk.hasMoreElements())
					LogManager.log(UILoocUpRuntime.LOG_CODE, "K=" + vk.nextElement() + " =" + (String) iFunInput.getParamVarList().get(vk));

				// I PARAMETRI DI LANCIO FORNISCONO
				// IL FORMATO DATI I/O
				String vParamValue = null;
				// GRA_EMU forces type 5 on both input and output, even when the setup already set
				// them. Otherwise XMLO/XMLI are read only if the type is still unset, defaulting
				// to "3".
				if("GRA_EMU".equals(iFunInput.getCodiceOggetto1()))
				{
					iXmlRespTypeOutput = 5;
				}
				else if (iXmlRespTypeOutput ==-1)
				{
					vParamValue = iFunInput.getParamValue("XMLO", "3");
					iXmlRespTypeOutput = XmlResponseType.decodeXmlRespType(vParamValue);
				}

				if ("GRA_EMU".equals(iFunInput.getCodiceOggetto1()))
				{
					iXmlRespTypeInput = 5;
				}
				else if (iXmlRespTypeInput ==-1)
				{
					vParamValue = iFunInput.getParamValue("XMLI", "3");
					iXmlRespTypeInput = XmlResponseType.decodeXmlRespType(vParamValue);
				}
				// NRFMT is read only when the setup has no FmtNum. "TABLE" means fixed-length
				// numbers. Any other value is kept as the number format pattern.
				if (vFmtNum==null)
				{
					vParamValue = iFunInput.getParamValue("NRFMT");
					if (vParamValue != null)
					{
						if ("TABLE".equals(vParamValue))
						{
							setNumberAsFixedLength(true);
							iNumberFormat = null;
						}
						else
						{
							setNumberAsFixedLength(false);
							iNumberFormat = vParamValue;
						}
					}
				}
				Attribute vAddAuxSecAtr = iXMLSetup != null ? iXMLSetup.attribute("AddAuxSection") : null;
				if (vAddAuxSecAtr == null)
					iAddAuxSection = false;
				Attribute vExecAtr = iXMLSetup != null ? iXMLSetup.attribute("Execution") : null;
				if (vExecAtr == null) // regole disattivate se non indicato
					iIsRulesRunning = false;
			}
		}
		if (iXMLSetup != null)
		{
			iFormControlPgm = iXMLSetup.attributeValue("CTRPGM");
			iFormControlMethod = iXMLSetup.attributeValue("CTRMET");
		}
		// A SAVEACTION launch parameter is copied into the setup only if the setup has none or an
		// empty one, so the setup's own value wins.
		if (iXMLSetup != null && iFunInput != null && StringUtility.isNotEmpty(iFunInput.getParamValue("SAVEACTION")) && StringUtility.isEmpty(iXMLSetup.attributeValue("SAVEACTION")))
		{
			iXMLSetup.addAttribute("SAVEACTION", iFunInput.getParamValue("SAVEACTION"));
		}
	}
	
	/**
	 * Utilizza il nodo aXMLSetup (se presente) per recuperare i dati di setup di runtime.
	 * @param aXmlForm
	 * @param aXMLSetup
	 */
	private Element addSetupNode(Document aXmlForm, Element aXMLSetup)
	{
		// Missing Setup, Program and G30 levels are created on demand. When aXMLSetup is given, a
		// copy named Setup is attached, so the caller's element stays where it is.
		Element vXMLSetup = null;
		Element vSetup = aXmlForm.getRootElement().element("Setup");
		if (vSetup == null)
			vSetup = aXmlForm.getRootElement().addElement("Setup");
		Element vProgram = vSetup.element("Program");
		if (vProgram == null)
			vProgram = vSetup.addElement("Program");
		Element vG30 = vProgram.element("G30");
		if (vG30 == null)
			vG30 = vProgram.addElement("G30");
		if (aXMLSetup == null)
			vXMLSetup = vG30.addElement("Setup");
		else
		{
			vXMLSetup = aXMLSetup.createCopy("Setup");
			vG30.add(vXMLSetup);
		}

		return vXMLSetup;
	}

	/**
	 * Verifica se aFunction è abilitata.
	 * @param aFunction
	 * @param aDefaultValue valore di default
	 */
	public boolean isFunctionEnabled(String aFunction, boolean aDefaultValue)
	{
		boolean vIsEnabled = aDefaultValue;
		{
			if (iXMLSetup != null)
			{
				String vValue = iXMLSetup.attributeValue(aFunction);
				if (vValue != null)
					vIsEnabled = "YES".equalsIgnoreCase(vValue);
			}
		}
		return vIsEnabled;
	}

	/**
	 * Verifica se aFunction è disabilitata.
	 * @param aFunction
	 */
	public boolean isFunctionDisabled(String aFunction)
	{
		boolean vIsDisabled = false; 
		if (iXMLSetup != null)
			vIsDisabled = "NO".equalsIgnoreCase(iXMLSetup.attributeValue(aFunction));
		return vIsDisabled;
	}

	/**
	 * Verifica se aFunction è abilitata.
	 * @param aFunction
	 */
	public boolean isFunctionEnabled(String aFunction)
	{
		boolean vIsEnabled = true;
		if (iXMLSetup != null)
			vIsEnabled = !"NO".equalsIgnoreCase(iXMLSetup.attributeValue(aFunction));
		return vIsEnabled;
	}
	
	/**
	 * Restituisce un valore utile per la gestione della risposta.
	 * @param aQuestion codice domanda di cui cercare la risposta
	 * @return valore utile per la gestione della risposta.
	 */
	public String getSetupValue(String aQuestion)
	{
		return getSetupValue(aQuestion, null);
	}

	/**
	 * Restituisce un valore utile per la gestione della risposta.
	 * @param aQuestion codice domanda di cui cercare la risposta
	 * @param aDefaultValue valore restituito se non c'è setup o aQuestion è null
	 * @return valore utile per la gestione della risposta.
	 */
	public String getSetupValue(String aQuestion, String aDefaultValue)
	{
		String vSetupValue = aDefaultValue;
		if (iXMLSetup != null && aQuestion != null)
			vSetupValue = iXMLSetup.attributeValue(aQuestion);
		return vSetupValue;
	}

	/**
	 * Restituisce il tipo attributo di descrizione estesa da visualizzare in funzione del setup EXTDESC.
	 * @return tipo attributo descrizione estesa
	 */
	public int getExtDescType()
	{
		// 1003 is the result for no setup, no EXTDESC, or any value other than L100 (1001) or L150
		// (1002), compared case-insensitively.
		int vExtDescType = 1003;
		if(iXMLSetup!=null)
		{
			String vCode = iXMLSetup.attributeValue("EXTDESC");

			if("L100".equalsIgnoreCase(vCode) )
				vExtDescType = 1001;
			else if("L150".equalsIgnoreCase(vCode) )
				vExtDescType = 1002;
		}
		return vExtDescType;
	}
	
	/**
	 * @return the formPresentation
	 */
	public int getFormPresentation()
	{
		return iForm.getFormType();
	}
	
    public int getXmlResponseType()
    {
        return iXmlRespTypeOutput;
    }
    public int getXmlResponseTypeInput()
    {
        return iXmlRespTypeInput;
    }

    /**
	 * Cambia il tipo di presentazione del form.
	 * @param aFormPresentation tipo di presentazione del form
	 */
	public void setFormPresentation(int aFormPresentation)
	{
		getForm().setFormPresentation(aFormPresentation);
	}

	
	/**
	 * Costruisce l'XPath della domanda con quel codice.
	 * @param aQstCode codice domanda, eventualmente composto con "_:_"
	 * @return XPath della domanda.
	 */
	public String getQstXPathForForm(String aQstCode)
	{
		StringBuffer vXPath = new StringBuffer("/");
		// The check uses > 0, so a code starting with "_:_" takes the plain Oggetto branch.
		// StringTokenizer treats each of '_', ':' and '_' as a separate delimiter, so names
		// containing '_' or ':' are split as well. Example: "SEC_:_2" gives
		// "//SEC/[position()=2]".
		if (aQstCode.indexOf("_:_") > 0)
		{
			StringTokenizer vTok = new StringTokenizer(aQstCode, "_:_");
			while (vTok.hasMoreTokens())
			{
				String vToken = vTok.nextToken();
				int vRipNum = -1;
				try
				{
					vRipNum = Integer.parseInt(vToken);
				}
				catch (Exception ex)
				{
					vRipNum = -1;
				}
				// Only positive integers become position predicates. Zero, negatives and
				// non-numeric tokens are appended as element names.
				if (vRipNum > 0)
					vXPath.append("/[position()=" + vRipNum + "]");
				else
				{
					vXPath.append("/");
					vXPath.append(vToken);
				}
			}
		}
		else
		{
			// Example: "D01" gives "//Oggetto[@Codice='D01']".
			vXPath.append("/Oggetto[@Codice='" + aQstCode + "']");
		}
		return vXPath.toString();
	}

	/**
	 * Restituisce la definizione XML del form come stringa.
	 * @return String
	 */
	public String getXmlAsString()
	{
		String vXmlFormAsString = null;
		try
		{
			// Any exception is swallowed and null is returned.
			vXmlFormAsString = iForm.getXmlAsString();
		}
		catch (Exception e)
		{
		}
		return vXmlFormAsString;
	}


	public Element getXmlForm()
	{
		Element vXmlForm = null; 
		try
		{
			vXmlForm = iForm.getFormRootElement();  
		}
		catch(Exception exc) {
			XmlUtility.error(exc);
			vXmlForm = null;
		}
		
		return vXmlForm ;
	}

	public Document getXmlFormAsDocument()
	{
		try
		{
			return iForm.getDocumentXML();
		}
		catch(Exception exc)
		{
			XmlUtility.error(exc);
			return null;
		}
	}
	
	public void clearAllMsgT()
	{
		iForm.clearAllMsgT();
	}

	/**
	 * Restituisce la lista di tutti i messaggi che si riferiscono a quel codice di tipo
	 * segnalato.<br>
	 * Può essere usato dagli applicativi esterni per evidenziare una domanda con una segnalazione.
	 * @param aMsgType
	 * @return lista di messaggi restituiti.
	 */
	public List getMessageList(int aMsgType)
	{
		return iForm.getMessageList(aMsgType);
	}
}
