/*
 * Declares an empty class with only a no-argument constructor and no state.
 */
package Telbetix.smeui.uimainmodule.session;

public class LoocupSessionStartupTimeList {

	public LoocupSessionStartupTimeList(){
		
	}
	
}
