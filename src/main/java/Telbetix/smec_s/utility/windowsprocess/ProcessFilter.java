/*
 * Collects Windows process filters keyed by the FILTER constants and renders them as command-line
 * /FI arguments. Values are stored and emitted unchanged, so the caller supplies both operator and
 * operand, such as "eq RUNNING". The OPERATION codes are not applied by this class.
 */
package Telbetix.smec_s.utility.windowsprocess;

import Telbetix.smec_s.utility.StringUtility;

import java.util.Enumeration;
import java.util.Hashtable;

public class ProcessFilter {

	public enum FILTER {
		STATUS,
		IMAGENAME,
		PID,
		SESSION,
		SESSIONNAME,
		CPUTIME,
		MEMUSAGE,
		USERNAME,
		SERVICES,
		WINDOWTITLE,
		MODULES;
	}

	public enum STATUS {
		RUNNING,NOT_RESPONDING,UNKNOWN;
	}

	public enum OPERATION {
		EQUALS("eq"),
		NOT_EQUALS("ne");
		
		String operation;
		
		OPERATION(String operation){
			this.operation = operation;
		}
	}

	private Hashtable<FILTER, String> filterList;
	
	public void setFilter(java.util.Hashtable<String, String> aFunParams) {
		if (aFunParams==null) {
			return;
		}
		Enumeration<String> e= aFunParams.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			try {
				// valueOf matches the exact constant name, so a key like "imagename" throws and
				// the catch below skips it.
				FILTER f = FILTER.valueOf(key);
				this.setFilter(f, aFunParams.get(key));
			} catch (Exception e1) {
				// keys that are not a FILTER are ignored
			}
		}
	}

	public void setFilter(FILTER aFilter, String aValue) {
		if (filterList== null) {
			filterList = new Hashtable<FILTER, String>();
		}
		filterList.put(aFilter, aValue);
	}
	
	public String getFilterAsString() {
		StringBuilder b = new StringBuilder();
		if (this.filterList!=null) {
			Enumeration<FILTER> keys = this.filterList.keys();
			while (keys.hasMoreElements()) {
				FILTER name = keys.nextElement();
				String value = this.filterList.get(name);
				if (StringUtility.isNotEmpty(value)) {
					// IMAGENAME with "eq app.exe" yields  /FI "IMAGENAME eq app.exe" . Hashtable
					// enumeration order is unspecified, so several filters come out in no fixed
					// order.
					b.append(" /FI \"").append(name.name()).append(" ").append(value).append("\" ");
				}
			}
		}
		return b.toString();
	}
	
}
