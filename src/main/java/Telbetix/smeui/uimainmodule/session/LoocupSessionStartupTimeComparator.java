/*
 * Sorts LoocupSessionStartupTime records by one field chosen through setCompareCriteria,
 * defaulting to longest elapsed time first. Numeric fields compare by value in either direction.
 * String fields use String.compareTo, so they sort ascending and case-sensitively.
 */
package Telbetix.smeui.uimainmodule.session;

import java.util.Comparator;

public class LoocupSessionStartupTimeComparator implements Comparator {

	public enum COMPARE_FIELD{
		NOW,
		NOW_DESCEND,
		TIPO,
		CODICE,
		DESC,
		VALORE,
		TIME,
		TIME_DESCEND
	}
	/**
	 * Read on every compare call, so changing it between sorts changes the next order. A null
	 * value makes the switch throw NullPointerException.
	 */
	private COMPARE_FIELD compareField=COMPARE_FIELD.TIME_DESCEND;
	
	public LoocupSessionStartupTimeComparator(){
		
	}
	
	public void setCompareCriteria(COMPARE_FIELD compareField){
		this.compareField=compareField;
	}

	@Override
	public int compare(Object o1, Object o2) {
		switch (compareField){
		case NOW:
			if (((LoocupSessionStartupTime)o1).getNow()<((LoocupSessionStartupTime)o2).getNow())
				return -1;
			if (((LoocupSessionStartupTime)o1).getNow()>((LoocupSessionStartupTime)o2).getNow())
				return 1;	
			return 0;
		case NOW_DESCEND:
			if (((LoocupSessionStartupTime)o1).getNow()>((LoocupSessionStartupTime)o2).getNow())
				return -1;
			if (((LoocupSessionStartupTime)o1).getNow()<((LoocupSessionStartupTime)o2).getNow())
				return 1;	
			return 0;			
		case TIPO:
			return ((LoocupSessionStartupTime)o1).getTipo().compareTo(((LoocupSessionStartupTime)o2).getTipo());		
		case CODICE:
			return ((LoocupSessionStartupTime)o1).getCodice().compareTo(((LoocupSessionStartupTime)o2).getCodice());	
		case DESC:
			return ((LoocupSessionStartupTime)o1).getDescrizione().compareTo(((LoocupSessionStartupTime)o2).getDescrizione());	
		case VALORE:
			return ((LoocupSessionStartupTime)o1).getValore().compareTo(((LoocupSessionStartupTime)o2).getValore());	
		case TIME:
			if (((LoocupSessionStartupTime)o1).getTimeElapsed()<((LoocupSessionStartupTime)o2).getTimeElapsed())
				return -1;
			if (((LoocupSessionStartupTime)o1).getTimeElapsed()>((LoocupSessionStartupTime)o2).getTimeElapsed())
				return 1;
			return 0;				
		// Same order as LoocupSessionStartupTime.compareTo, and also the fallback for any unlisted
		// constant.
		case TIME_DESCEND:	
		default:
			if (((LoocupSessionStartupTime)o1).getTimeElapsed()>((LoocupSessionStartupTime)o2).getTimeElapsed())
				return -1;
			if (((LoocupSessionStartupTime)o1).getTimeElapsed()<((LoocupSessionStartupTime)o2).getTimeElapsed())
				return 1;
			return 0;			
		}
		
		
	}

}
