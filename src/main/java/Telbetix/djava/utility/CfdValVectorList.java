/*
 * Groups dom4j elements into lists keyed by value code; the first add for a code creates its list,
 * and get returns null for a code never added.
 */
package Telbetix.djava.utility;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;

public class CfdValVectorList {

	private final ConcurrentHashMap<String, Vector<Element>> hash = new ConcurrentHashMap<>();

	public void add(String valueCode, Element cfdVal) {
		hash.computeIfAbsent(valueCode, k -> new Vector<>()).add(cfdVal);
	}

	public Vector<Element> get(String valueCode) {
		return hash.get(valueCode);
	}
	public void clear() {
		hash.clear();
	}
}
