package Telbetix.djava.cfweb;

import java.util.List;

import org.dom4j.Element;

/**
 * Dati di testata del form costruito da uno script (elemento FormInfo): oggetto script (SCP) e
 * sezioni richieste (SecList/Sec/@Code).
 */
public class ScpFormInfo {
	private Element iFormInfo = null;

	public void setScpElementFormInfo(Element aFormInfo) {
		iFormInfo = aFormInfo;
	}

	/** Codici delle sezioni richieste; vuoto se non indicate. */
	public String[] getSectionList() {
		// Before setScpElementFormInfo, or after it is given null, there are no sections.
		if (iFormInfo == null)
			return new String[0];
		List vSecList = iFormInfo.selectNodes("SecList/Sec");
		String[] vResult = new String[vSecList.size()];
		for (int i = 0; i < vResult.length; i++)
			vResult[i] = ((Element) vSecList.get(i)).attributeValue("Code", "");
		return vResult;
	}
}
