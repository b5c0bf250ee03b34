package Telbetix.smeui.uimainmodule.events;

import Telbetix.smeui.uiflow.UIFlowManager;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uiserverside.nodes.NodeMessage;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.EventObject;

import org.dom4j.Document;

/**
 * Evento base richiesto all'interfaccia: porta la funzione da eseguire, le richieste di popup e di
 * anteprima, l'eventuale xml statico e i listener da avvisare a fine esecuzione.
 */
public class GenericGuiEvent extends EventObject implements Cloneable
{
  private static final long serialVersionUID = 1L;

  private UIFunInputStructure iFunInputStructure;
  private boolean iPopupRequested = false;
  private Dimension iPopupFrameDimension = null;
  /**
   * Transient fields (xml, flow, listeners) are null after deserialization. The listener list is
   * recreated lazily by its accessors.
   */
  private transient Document iStaticXml = null;
  private String iOriginatedResult = null;
  private boolean iPreviewRequested = false;
  private boolean iModal = false;
  private String iErrorState = null;
  private String iRequesterCode = null;
  private transient UIFlowManager iFlow = null;

  // Dati dell'oggetto di partenza (anteprima)
  private String iTipo = "";
  private String iParametro = "";
  private String iCodice = "";
  private String iTesto = "";
  private String iIcona = "";

  private transient ArrayList<GuiEventFinishedListener> iGuiEventFinishedListenerList = new ArrayList<GuiEventFinishedListener>();

  public GenericGuiEvent(Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Document aXmlDocument)
  {
    this(aSource, aFunInputStructure, aPopup, null, aXmlDocument);
  }

  public GenericGuiEvent(Object aSource, UIFunInputStructure aFunInputStructure, boolean aPopup, Dimension aPopupDimension, Document aXmlDocument)
  {
    // EventObject rejects a null source with IllegalArgumentException, so a placeholder object is
    // used instead.
    super(aSource == null ? new Object() : aSource);
    iFunInputStructure = aFunInputStructure;
    iPopupRequested = aPopup;
    iPopupFrameDimension = aPopupDimension;
    iStaticXml = aXmlDocument;
    // Without a function, the object data stay empty strings. With one, they are copied here, and
    // the text is copied only when a description exists.
    if (aFunInputStructure != null)
    {
      iTipo = aFunInputStructure.getTipoOggetto1();
      iParametro = aFunInputStructure.getParametroOggetto1();
      iCodice = aFunInputStructure.getCodiceOggetto1();
      if (aFunInputStructure.getDescrizione() != null) iTesto = aFunInputStructure.getDescrizione();
    }
  }

  /**
   * Codice del tipo di evento, usato per esempio per escludere gli eventi tecnici dalla cronologia.
   */
  public String getEventType()
  {
    // Strips a trailing Event and upper-cases the rest. For example, GridEvent gives GRID_EVENT
    // and Telnet5250Event gives TELNET5250_EVENT. A class whose name does not end in Event keeps
    // its whole name.
    String vName = getClass().getSimpleName();
    if (vName.endsWith("Event")) vName = vName.substring(0, vName.length() - "Event".length());
    return vName.toUpperCase() + "_EVENT";
  }

  public UIFunInputStructure getFunInputStructure()
  {
    return iFunInputStructure;
  }

  public void setFunInput(UIFunInputStructure aFunInputStructure)
  {
    iFunInputStructure = aFunInputStructure;
  }

  public boolean isPopupRequested()
  {
    return iPopupRequested;
  }

  public void setPopupRequested(boolean aPopupRequested)
  {
    iPopupRequested = aPopupRequested;
  }

  public Dimension getPopupFrameDimension()
  {
    return iPopupFrameDimension;
  }

  public boolean isPreviewRequested()
  {
    return iPreviewRequested;
  }

  public boolean getModal()
  {
    return iModal;
  }

  public void setModal(boolean aModal)
  {
    iModal = aModal;
  }

  // ---------------------------------------------------------------- xml statico
  public boolean hasStaticXML()
  {
    return iStaticXml != null;
  }

  public void setStaticXML(Document aXmlDocument)
  {
    iStaticXml = aXmlDocument;
  }

  public Document getXMLAsDocument()
  {
    return iStaticXml;
  }

  // ---------------------------------------------------------------- risultato
  public String getOriginatedResult()
  {
    return iOriginatedResult;
  }

  public void setOriginatedResult(String aOriginatedResult)
  {
    iOriginatedResult = aOriginatedResult;
  }

  public void setErrorState(String aError)
  {
    iErrorState = aError;
  }

  public String getErrorState()
  {
    return iErrorState;
  }

  // ---------------------------------------------------------------- listener di fine
  public void addGuiEventFinishedListener(GuiEventFinishedListener aListener)
  {
    // The list is null when the event was deserialized, since it is transient.
    if (iGuiEventFinishedListenerList == null) iGuiEventFinishedListenerList = new ArrayList<GuiEventFinishedListener>();
    // Null listeners and duplicates by equals are ignored, so the list holds each listener only
    // once.
    if (aListener != null && !iGuiEventFinishedListenerList.contains(aListener))
    {
      iGuiEventFinishedListenerList.add(aListener);
    }
  }

  public ArrayList<GuiEventFinishedListener> getGuiEventFinishedListenerList()
  {
    // Never returns null, and callers may add to the returned live list.
    if (iGuiEventFinishedListenerList == null) iGuiEventFinishedListenerList = new ArrayList<GuiEventFinishedListener>();
    return iGuiEventFinishedListenerList;
  }

  // ---------------------------------------------------------------- richiedente
  public void setRequesterCode(String aRequesterCode)
  {
    iRequesterCode = aRequesterCode;
  }

  public String getRequesterCode()
  {
    return iRequesterCode;
  }

  public void setRequesterNode(NodeMessage aNodeMessage)
  {
  }

  // ---------------------------------------------------------------- flusso
  public void setFlow(UIFlowManager aFlow)
  {
    iFlow = aFlow;
  }

  public UIFlowManager getFlow()
  {
    return iFlow;
  }

  /**
   * Vero quando l'evento e' eseguito come passo di un flusso.
   */
  public boolean isFlowStep()
  {
    return iFlow != null;
  }

  // ---------------------------------------------------------------- oggetto di partenza
  public void setOggetto(String aTipo, String aParametro, String aCodice, String aTesto, String aIcona)
  {
    // Replaces every field, including the values the constructor copied from the function. Nulls
    // are stored as given.
    iTipo = aTipo;
    iParametro = aParametro;
    iCodice = aCodice;
    iTesto = aTesto;
    iIcona = aIcona;
  }

  public String getTipo()
  {
    return iTipo;
  }

  public String getParametro()
  {
    return iParametro;
  }

  public String getCodice()
  {
    return iCodice;
  }

  public String getTesto()
  {
    return iTesto;
  }

  public String getIcona()
  {
    return iIcona;
  }

  @Override
  public String toString()
  {
    // Uses getEventType, so a subclass that overrides it changes this text too.
    return getEventType() + (iFunInputStructure != null ? " " + iFunInputStructure.toString() : "");
  }

  /**
   * Copia dell'evento, con una propria lista (copiata) dei listener di fine esecuzione.
   */
  @Override
  public GenericGuiEvent clone()
  {
    try
    {
      // This is a shallow copy: the function structure, xml, flow and subclass fields are shared
      // with the original.
      GenericGuiEvent vCopy = (GenericGuiEvent) super.clone();
      // The copy gets its own list, so listeners added to the copy do not reach the original, and
      // the reverse holds too.
      vCopy.iGuiEventFinishedListenerList = new ArrayList<GuiEventFinishedListener>(getGuiEventFinishedListenerList());
      return vCopy;
    }
    catch (CloneNotSupportedException exc)
    {
      // Not reachable in practice, since this class implements Cloneable.
      throw new IllegalStateException(exc);
    }
  }
}
