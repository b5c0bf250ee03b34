package Telbetix.smeui.uimainmodule.internalappserver;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * Definizione di un servlet del server interno: codice, classe, percorso del servizio e parametri
 * di configurazione. Da configurazione (elemento Servlet) il codice e' CodSlt, il percorso PathSlt,
 * la classe ClasseSlt; ogni altro attributo e ogni elemento figlio Param (Cod, Value) e' un
 * parametro.
 */
public class ServletDefinition {

	private String iName;
	private String iClassPath;
	private String iServicePath;
	/**
	 * Keys are always stored upper-case so lookups ignore case. Hashtable takes no null keys or
	 * values.
	 */
	private Hashtable<String, String> iParams = new Hashtable<String, String>();

	public ServletDefinition() {
	}

	public void init(Element aServletElement) {
		// A null element leaves the definition unchanged.
		if (aServletElement == null) {
			return;
		}
		iName = aServletElement.attributeValue("CodSlt");
		iServicePath = aServletElement.attributeValue("PathSlt");
		iClassPath = aServletElement.attributeValue("ClasseSlt");
		// CodSlt, PathSlt and ClasseSlt are kept as parameters too, as CODSLT, PATHSLT and
		// CLASSESLT. Calling init again adds to the existing parameters without clearing them.
		for (Iterator vIter = aServletElement.attributeIterator(); vIter.hasNext();) {
			Attribute vAttr = (Attribute) vIter.next();
			iParams.put(vAttr.getName().toUpperCase(), vAttr.getValue());
		}
		// Param elements are read after the attributes, so a Param with the same code, in any
		// case, overrides an attribute, and a later Param overrides an earlier one.
		List vParams = aServletElement.elements("Param");
		for (int i = 0; i < vParams.size(); i++) {
			Element vParam = (Element) vParams.get(i);
			String vCod = vParam.attributeValue("Cod");
			if (vCod != null) {
				// A Param without Cod is skipped; one without Value maps to an empty string.
				iParams.put(vCod.toUpperCase(), vParam.attributeValue("Value", ""));
			}
		}
	}

	public String getName() {
		return iName;
	}

	public void setName(String aName) {
		iName = aName;
	}

	public String getClassPath() {
		return iClassPath;
	}

	public void setClassPath(String aClassPath) {
		iClassPath = aClassPath;
	}

	public String getServicePath() {
		return iServicePath;
	}

	public void setServicePath(String aServicePath) {
		iServicePath = aServicePath;
	}

	/**
	 * Valore del parametro (senza distinzione di maiuscole), null se non c'e'.
	 */
	public String getParamValue(String aName) {
		return aName == null ? null : iParams.get(aName.toUpperCase());
	}

	public void setParamValue(String aName, String aValue) {
		// A null name or value is ignored, since Hashtable accepts neither.
		if (aName != null && aValue != null) {
			iParams.put(aName.toUpperCase(), aValue);
		}
	}

	@Override
	public String toString() {
		return iName + " " + iServicePath + " " + iClassPath + " " + iParams;
	}
}
