package Telbetix.smeui.uiutilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Le chiavi di un salvataggio, scritte come elemento "Key" con i figli K1..K6.
 */
public class UISaveKeys {

	private final List<UISaveKey> iKeys = new ArrayList<UISaveKey>();

	public UISaveKeys(UISaveKey[] aKeys) {
		if (aKeys != null)
			for (UISaveKey vKey : aKeys)
				iKeys.add(vKey);
	}

	/** Dall'elemento "Key": i figli il cui nome e' K seguito dal numero. */
	public UISaveKeys(Element aKeyElement) {
		if (aKeyElement != null)
			for (Iterator<?> vIt = aKeyElement.elementIterator(); vIt.hasNext();) {
				Element vEl = (Element) vIt.next();
				// At least one digit must follow K, so other children of Key never reach
				// UISaveKey's parseInt.
				if (vEl.getName().matches("K[0-9]+"))
					iKeys.add(new UISaveKey(vEl));
			}
	}

	/**
	 * This is the list itself, so changes to it show in later toXmlElement calls.
	 */
	public List<UISaveKey> getKeys() {
		return iKeys;
	}

	public Element toXmlElement() {
		Element vEl = DocumentHelper.createElement("Key");
		for (UISaveKey vKey : iKeys)
			vEl.add(vKey.toXmlElement());
		return vEl;
	}
}
