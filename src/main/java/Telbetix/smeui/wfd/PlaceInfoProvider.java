package Telbetix.smeui.wfd;

/**
 * Informazioni sui luoghi della rete: presenza del gettone.
 */
public interface PlaceInfoProvider {

	/**
	 * placeId is the place's Name attribute, as passed when the net is painted.
	 */
	public boolean isTokenPresent(String placeId);
}
