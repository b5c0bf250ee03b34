/*
 * Holds FunExecInfo entries in a TreeSet ordered by SlowestFunComparator and caps its size,
 * discarding the last-ranked entries after each add.
 */
package Telbetix.smeui.uimainmodule.session.funstat;

import Telbetix.smeui.uimainmodule.session.FunExecInfo;
import Telbetix.smeui.uimainmodule.session.SlowestFunComparator;

import java.util.TreeSet;

public class FunExecInfoSorted extends TreeSet<FunExecInfo> {

	private int iMaxSize = 10;
	
	public FunExecInfoSorted(SlowestFunComparator fc) {
		super(fc);
	}

	public FunExecInfoSorted(SlowestFunComparator fc, int aMaxSize) {
		super(fc);
		// A limit outside 1 to 1000 is ignored and the default of 10 stays.
		if (aMaxSize > 0 && aMaxSize <= 1000) 
			iMaxSize = aMaxSize;
	}

	@Override
	public synchronized boolean add(FunExecInfo aFunExecInfo) {
		super.add(aFunExecInfo);
		try {
			while(this.size() > iMaxSize) {
				pollLast();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}	
}
