/*
 * A GUI event raised for a listener, carrying a creation time and an id. The two regular
 * constructors stamp the current time and generate the id from it, while the restoration
 * constructor rebuilds both from a stored millisecond string and the EVTID parameter of the input
 * structure.
 */
package Telbetix.smeui.uimainmodule.events;

import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.awt.Dimension;
import java.util.Date;

import org.dom4j.Document;

public class EvtEvent extends GenericGuiEvent
{
  private static final long serialVersionUID = 1L;
  
  /**
   * Fallback service: the listener base class uses it for pings without a managing service and for
   * events whose function is empty.
   */
  public static final String DEFAULT_SERVICE = "LOSER_11";

  // CONSTANTS
  public static final String CODE_EVT_PING = "PNG";
  
  public static final String CODE_EVT_ALL = "ALL";

  // ////////////////////////////////////////////////////////////////////
  //
  // ATTIBUTI
  //
  // ////////////////////////////////////////////////////////////////////
  private String iListener;

  // DATE INSERT_TIME
  Date iCreationTime = null;

  private String iEvtId = null;

  // ////////////////////////////////////////////////////////////////////
  //
  // COSTRUTTORI
  //
  // ////////////////////////////////////////////////////////////////////
  public EvtEvent(String aListener, Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Document aXmlDocument)
  {
    super(aSource, aFunInputStructure, aPopup, aXmlDocument);
    iCreationTime = new Date();
    this.iListener = aListener;
    // Must follow the two assignments above, since the id is built from the creation time and the
    // listener.
    setId();
  }

  /**
   * Metodo usato per la restoration.
   * 
   * @param aListener
   * @param aSource
   * @param aFunInputStructure
   * @param aCreationTime
   */
  public EvtEvent(String aListener, Object aSource, UIFunInputStructure aFunInputStructure, String aCreationTime)
  {
    super(aSource, aFunInputStructure, false, null);
    // Preset to now so that a missing or unparsable stored time, such as "abc" or null, leaves the
    // current time in place; "1500" instead gives a Date 1500 ms after the epoch.
    iCreationTime = new Date();
    this.iListener = aListener;
    try
    {
      iCreationTime = new Date(Long.parseLong(aCreationTime));
    }
    catch (Exception ex)
    {
      // Tempo di creazione non valido: resta quello corrente
    }
    // No id is generated here: the EVTID parameter is used as is, or an empty string when it is
    // absent.
    iEvtId = aFunInputStructure.getParamValue("EVTID", "");
  }

  /**
   * 
   * @param aListener
   * @param aSource
   * @param aFunInputStructure
   * @param aPopup
   * @param aPopupDimension
   * @param aXmlDocument
   */
  public EvtEvent(String aListener, Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Dimension aPopupDimension, Document aXmlDocument)
  {
    super(aSource, aFunInputStructure, aPopup, aPopupDimension, aXmlDocument);
    iCreationTime = new Date();
    this.iListener = aListener;
    setId();
  }

  private void setId()
  {
    // For a creation time of 1000 ms, listener "L1" and a random of 0.42 this gives
    // "1000-L1-0.42"; the random part makes clashes unlikely when two events share a listener and
    // millisecond, but does not exclude them.
    iEvtId = String.valueOf(iCreationTime.getTime()) + "-" + iListener + "-" + String.valueOf(Math.random());
  }

  public String getEvtId()
  {
    return iEvtId;
  }

  // ////////////////////////////////////////////////////////////////////
  //
  // METODI DI ACCESSO
  //
  // ////////////////////////////////////////////////////////////////////
  public String getListener()
  {
    return iListener;
  }

  @Override
  public String getEventType()
  {
    return "EVT_EVENT";
  }

  /**
   * Restituisce il tempo di creazione a millisecondi, oppure -1 se non impostato.
   * 
   * @return
   */
  public long getCreationTimeInMillis()
  {
    if (iCreationTime != null)
    {
      return iCreationTime.getTime();
    }
    return -1;
  }

  public Date getCreationTime()
  {
    return iCreationTime;
  }

}
