package Telbetix.smeui.uicube;

/**
 * Connettore verso un motore di cubi: genera il cubo dal documento ricevuto.
 */
public interface UICubeConnectorInterface {

	/**
	 * Builds the cube from the document this connector was given. It returns nothing, so any
	 * result must go through the connector itself.
	 */
	public void work();
}
