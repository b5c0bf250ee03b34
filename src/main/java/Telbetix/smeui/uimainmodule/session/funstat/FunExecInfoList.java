/*
 * Keeps a bounded, ordered list of FunExecInfo entries: each add appends, re-sorts the whole list
 * with SlowestFunComparator and trims it back to the size limit.
 */
package Telbetix.smeui.uimainmodule.session.funstat;

import Telbetix.smeui.uimainmodule.session.FunExecInfo;
import Telbetix.smeui.uimainmodule.session.SlowestFunComparator;

import java.util.ArrayList;
import java.util.Collections;

public class FunExecInfoList extends ArrayList {
	
	SlowestFunComparator slowestFunComparator= null;
	private int iMaxSize = 10;
	private Object o = new Object();
	
	public FunExecInfoList() {
		this(10);
	}
	public FunExecInfoList(int aMaxSize) {
		iMaxSize = aMaxSize;
		slowestFunComparator = new SlowestFunComparator();
	}
	
	public boolean add(FunExecInfo aFunExecInfo) {
		// The append, sort and trim are serialized on o.
		synchronized(o) {
			super.add(aFunExecInfo);
			try {
				Collections.sort(this, slowestFunComparator);
				while( this.size() > iMaxSize) {
					// Removing index iMaxSize repeatedly drops every entry past the first iMaxSize
					// in comparator order, e.g. the eleventh of eleven with a limit of 10.
					super.remove(iMaxSize);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
