package Telbetix.smec_s.utility;

public class XmlResponseType
{
	public static final int UNDEFINED = -1;
	public static final int RIS = 0; //classic mode
	public static final int RIS_ALL = 10; //classic mode
	public static final int CDATA = 1; //CDATA mode
	public static final int SEC = 3; //CFG ATTRIBUTES mode
	public static final int SEC_DOM_RIS_ALL = 4;
	public static final int SEC_DOM_RIS_CFG_IN_ATTR = 5;
	public static final int WIZARD = 6;
	public static final int VARVALUE = 7;
	public static final int SEC_VAR_VALUE = 8;
	
	/**
	 * Accepts either a numeric code or the names "RIS" and "CDATA"; anything else, including null
	 * and unknown numbers, falls back to SEC.
	 */
	public static int decodeXmlRespType(String aXmlRespTypeString)
	{
		int vXmlRespType = UNDEFINED;
		try
		{
			vXmlRespType = Integer.parseInt(aXmlRespTypeString);
			switch(vXmlRespType)
			{
				// An explicit -1 is mapped to SEC, not returned as UNDEFINED.
				case UNDEFINED: return SEC;
				case RIS:
				case RIS_ALL:
				case CDATA:
				case SEC:
				case SEC_DOM_RIS_ALL:
				case SEC_DOM_RIS_CFG_IN_ATTR:
				case WIZARD:
				case VARVALUE:
				case SEC_VAR_VALUE: return vXmlRespType;
				default:
					break;
			}
		}
		catch(Exception exc)
		{	/*non fa nulla. è già settato un undefined nella variabile "vXmlRespType".*/}

		//se arriva qua vuol dire che il per il campo XML_TYPE della risposta non hanno usato il codice...
		if(StringUtility.equals(aXmlRespTypeString, "RIS"))
			vXmlRespType = RIS;
		else if(StringUtility.equals(aXmlRespTypeString, "CDATA"))
			vXmlRespType = CDATA;
		else //default
			vXmlRespType = SEC;
		
		return vXmlRespType;
	}
}
