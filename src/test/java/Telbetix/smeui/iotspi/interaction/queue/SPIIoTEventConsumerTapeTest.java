package Telbetix.smeui.iotspi.interaction.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Telbetix.smeui.iotspi.SPIIoTFramework;
import Telbetix.smeui.iotspi.interaction.SPIIoTEventJSONable;

import org.junit.Test;

public class SPIIoTEventConsumerTapeTest {

	@Test
	public void withoutFrameworkTheEventIsNotForwarded() {
		SPIIoTEventConsumerTape vConsumer = new SPIIoTEventConsumerTape(null);
		// With a null framework there is nowhere to forward the event, and manageEvent must answer
		// null rather than throw.
		assertNull(vConsumer.manageEvent(new SPIIoTEventJSONable("N1.S1.SUB1")));
	}

	@Test
	public void eventValuesWithParenthesesAreEscapedForTheServerInput() {
		SPIIoTFramework vFramework = new SPIIoTFramework();
		// Parentheses would clash with the server input syntax, so such values are wrapped in
		// STXT/ETXT markers; plain values pass unchanged.
		assertEquals("_$_STXT_$_f(x)_$_ETXT_$_", vFramework.escapeEventDataValue("f(x)"));
		assertEquals("21,5", vFramework.escapeEventDataValue("21,5"));
	}
}
