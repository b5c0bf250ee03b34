/*
 * A TimerTask whose run does nothing, so scheduling it has no effect.
 */
package Telbetix.smeui.uimainmodule.session.funstat;

import java.util.TimerTask;

public class StatisticalFunctionSessionTask extends TimerTask {
	
	@Override
	public void run() {
		// disabilitato
	}
}
