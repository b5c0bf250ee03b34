/*
 * Loads a graph from an XML stream, which may be zip- or gzip-compressed, into the graph element
 * set inherited from XMLio, and picks the node lying nearest the centre of the layout. Both read
 * methods parse with a non-validating parser and pass the root element to buildGraphEltSet. That
 * method walks NODESET twice: first to find the coordinate bounds, then to build nodes with
 * shifted and screen-scaled positions. It then links nodes from EDGESET, fills parameterHash from
 * PARAMETERS and starts the optional afterReading thread. setObjIconType must be called before a
 * read for its value to reach the nodes.
 */
package Telbetix.smeui.uigraph;

import Telbetix.smec_s.utility.LogManager;

import com.touchgraph.graphlayout.TGException;
import com.touchgraph.graphlayout.graphelements.GraphEltSet;
import com.touchgraph.linkbrowser.LBEdge;
import com.touchgraph.linkbrowser.LBNode;
import com.touchgraph.linkbrowser.XMLio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLBuilder;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;

public class UIGraphXMLIo extends XMLio {

  /**
   * ID of the node chosen as main during the last build: the first node read, replaced by any node
   * nearer the centre; null before any build.
   */
  private String iMainNode = null;
  /**
   * Centre of the shifted and possibly screen-clamped bounding box, e.g. an extent of 1000x600
   * gives (500,300).
   */
  private Point iPointCenter = null;
  /**
   * Passed to every UIGraphNode built from an Oggetto element; null unless setObjIconType was
   * called.
   */
  private String iObjIconType;
  @SuppressWarnings("unused")
  private boolean iPopupEnabled;
  /**
   * Handed to each built node through setBrowser.
   */
  UIGraphLinkBrowser iLinkBrowser;


  public UIGraphXMLIo(UIGraphLinkBrowser aLinkBrowser, GraphEltSet ges) {
    super(ges);
    iLinkBrowser = aLinkBrowser;
  }

  public void read(String fileName, InputStream in, Thread afterReading) throws Exception {
    InputStream xmlStream;
    // The extension check ignores case; for a zip only the first entry is positioned, so the XML
    // must be that entry.
    if (fileName.toLowerCase().endsWith(".zip")) {
      xmlStream = new ZipInputStream(in);
      ((ZipInputStream)xmlStream).getNextEntry();
    } else if (fileName.toLowerCase().endsWith(".gz")) {
      xmlStream = new GZIPInputStream(in);
    } else
      xmlStream = in;

    IXMLParser parser = new StdXMLParser();
    parser.setBuilder(new StdXMLBuilder());
    parser.setValidator(new NonValidator());
    StdXMLReader reader = new StdXMLReader(xmlStream);
    parser.setReader(reader);
    IXMLElement tglbXML = null;
    try {
      // A parse error is logged with the reader's current line number instead of being thrown from
      // here.
      tglbXML = (IXMLElement) parser.parse();
    } catch (Exception e) {
      LogManager.logSYSOUT("LINE "+reader.getLineNr());
      LogManager.error(e);
    }
    // The stream can be closed before building because the parsed tree is already in memory.
    xmlStream.close();
    buildGraphEltSet(tglbXML, afterReading);

  }

  /**
   * @see XMLio#read(InputStream, Thread)
   */
  public void read(InputStream in, Thread afterReading) throws Exception {
    // Same steps as the read taking a file name, but the stream is always read uncompressed.
    InputStream xmlStream = in;

    IXMLParser parser = new StdXMLParser();
    parser.setBuilder(new StdXMLBuilder());
    parser.setValidator(new NonValidator());
    StdXMLReader reader = new StdXMLReader(xmlStream);
    parser.setReader(reader);
    IXMLElement tglbXML = null;
    try {
      tglbXML = (IXMLElement) parser.parse();
    } catch (Exception e) {
      LogManager.logSYSOUT("LINE "+reader.getLineNr());
      LogManager.error(e);
    }
    xmlStream.close();
    buildGraphEltSet(tglbXML, afterReading);

  }

  /**
   * Builds the Graph Element Set.
   * 
   * @throws TGException
   */
  private void buildGraphEltSet(IXMLElement tglbXML, Thread afterReading) throws TGException {
    // Only the first NODESET child is used.
    IXMLElement nodeSet = (IXMLElement) tglbXML.getChildrenNamed("NODESET").get(0);

    // Valori massimi e minimi di X e Y dei nodi.
    int vXMax = -1;
    // Maxima start at -1 so any non-negative coordinate replaces them; -1 in the minima means "not
    // set yet".
    int vYMax = -1;
    int vXmin = -1;
    int vYmin = -1;

    // Primo ciclo, rilevo i valori X e Y minimi e massimi fra nodi per riformattare la distribuzione del grafico.
    List nodeArray = nodeSet.getChildren();
    // First pass only measures bounds; nodes without NODE_LOCATION are ignored, and a node without
    // nodeID aborts the load before any node is added.
    for (int i = 0; i < nodeArray.size(); i++) {
      IXMLElement node = (IXMLElement) nodeArray.get(i);

      String nodeID = node.getAttribute("nodeID", null);
      if (nodeID == null)
        throw new TGException(3, "node has no ID");

      List v = node.getChildrenNamed("NODE_LOCATION");
      if (!v.isEmpty() ) {
        IXMLElement nodeLocation = (IXMLElement) v.get(0);

       // Missing x or y counts as 0.
       int x = nodeLocation.getAttribute("x", 0);
       int y = nodeLocation.getAttribute("y", 0);
       
       if (vXmin == -1)
         vXmin = x;
       if (vYmin == -1)
         vYmin = y;

       if (x > vXMax)
         vXMax = x;
       if (y > vYMax)
         vYMax = y;
       
       if (x < vXmin)
         vXmin = x;
       if (y < vYmin)
         vYmin = y;
      }
    }

    // Turns the maxima into width and height of the bounding box, e.g. x from 200 to 1800 gives
    // 1600.
    vXMax = vXMax - vXmin;
    vYMax = vYMax - vYmin;
    
    // Rilevo le dimensioni dello schermo per stringere, in caso, la distribuzione dei nodi.
    Dimension vScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
    
    // Fattori di scalatura orizzontale e verticale.
    double scaleX = -1;
    double scaleY = -1;
    
    // Scaling applies only when the extent exceeds the screen: a width of 1600 on a 1280-pixel
    // screen gives scaleX 0.8 and a width clamped to 1280; otherwise scaleX stays -1, meaning
    // unscaled.
    if (vXMax > vScreenSize.getWidth()) {
      scaleX = vScreenSize.getWidth()/vXMax; 
      vXMax = (int)vScreenSize.getWidth();
    }
    
    if (vYMax > vScreenSize.getHeight()) {
      scaleY = vScreenSize.getHeight()/vYMax;
      vYMax = (int)vScreenSize.getHeight();        
    }

    
    // Rilevo le coordinate del punto al centro del grafico.
    iPointCenter = new Point(vXMax/2, vYMax/2);
    
    // Estrema distanza dal centro.
    double vMaxDistFromCenter = (Math.sqrt (Math.pow(vXMax, 2) + Math.pow(vYMax, 2)))/2;

    // Secondo ciclo, rilevo il nodo il cui punto centrale si discosta di meno dal centro grafico, sarà il nodo principale.
    nodeArray = nodeSet.getChildren();
    // Second pass builds the nodes; vMaxDistFromCenter starts at half the diagonal, so a node
    // replaces the fallback main node only if it lies strictly nearer than that.
    for (int i = 0; i < nodeArray.size(); i++) {
      IXMLElement node = (IXMLElement) nodeArray.get(i);

      String nodeID = node.getAttribute("nodeID", null);
      // A missing shape attribute gives type 4.
      int nodeType = node.getAttribute("shape", 4);
      if (nodeID == null)
        throw new TGException(3, "node has no ID");
      if (iMainNode == null)
        iMainNode = nodeID;

      UIGraphNode newNode = null;

      // An Oggetto child supplies Tipo, Parametro, Codice and Testo, each defaulting to an empty
      // string; without it a plain node is built.
      List v = node.getChildrenNamed("Oggetto");
      if (!v.isEmpty() ) {
        IXMLElement nodeOggetto = (IXMLElement) v.get(0);
        String vTipo = nodeOggetto.getAttribute("Tipo", "");
        String vParametro = nodeOggetto.getAttribute("Parametro", "");
        String vCodice = nodeOggetto.getAttribute("Codice", "");
        String vDescriz = nodeOggetto.getAttribute("Testo", "");
        newNode = new UIGraphNode (nodeID, "", "", nodeType, vTipo, vParametro, vCodice, vDescriz, UIGraphNode.TEXT_FONT, iObjIconType);
      }
      else
        newNode = new UIGraphNode(nodeID, "", "", nodeType);
      
      newNode.setBrowser(iLinkBrowser);
      
      v = node.getChildrenNamed("NODE_LOCATION");
      if (!v.isEmpty() ) {
        IXMLElement nodeLocation = (IXMLElement) v.get(0);

        // Shifting by the minima puts the box at (0,0) before scaling, e.g. x 1000 with vXmin 200
        // becomes 800, then 640 at scale 0.8.
        int x = nodeLocation.getAttribute("x", 0) - vXmin;
        int y = nodeLocation.getAttribute("y", 0) - vYmin;
        
        if (scaleX > 0)
          x = (int)(x*scaleX);
        if (scaleY > 0)
          y = (int)(y*scaleY);
        
        // Rilevo il nodo più vicino al centro.
        double vDistance = iPointCenter.distance(x, y);
        
        // Each nearer node lowers the threshold, so the last update holds the nearest node; on
        // equal distance the earlier node stays.
        if (vDistance < vMaxDistFromCenter) {
          iMainNode = nodeID;
          vMaxDistFromCenter = vDistance;
        }

        newNode.setLocation(new Point(x, y));
        // A node without a visible attribute stays hidden.
        newNode.setVisible(getBooleanAttr(nodeLocation, "visible", false));      
      }

      v = node.getChildrenNamed("NODE_LABEL");
      if (!v.isEmpty() ) {
        IXMLElement nodeLabel = (IXMLElement) v.get(0);

        newNode.setLabel(nodeLabel.getAttribute("label", " "));

        // Imposto i colori del nodo.
        try {
          // Colours are hex digits without '#', black by default; a malformed value leaves the
          // node's existing colour unchanged.
          newNode.setBackColor(Color.decode("#" + nodeLabel.getAttribute("backColor", "000000")));
        } catch (NumberFormatException e) {
          // In caso di errore il colore non viene impostato.
        }
        try {
          newNode.setTextColor(Color.decode("#" + nodeLabel.getAttribute("textColor", "000000")));
        } catch (NumberFormatException e) {
          // In caso di errore il colore non viene impostato.
        }

        // Only the size comes from the XML (default 10); the family is taken from
        // LBNode.TEXT_FONT.
        int fontSize = nodeLabel.getAttribute("fontSize", 10);
        newNode.setFont(new Font(LBNode.TEXT_FONT.getFamily(),
            Font.PLAIN, fontSize));        
      }

      v = node.getChildrenNamed("NODE_URL");
      if (!v.isEmpty() ) {
        IXMLElement nodeURL = (IXMLElement) v.get(0);

        newNode.setURL(nodeURL.getAttribute("url", ""));
        newNode.setURLIsLocal(getBooleanAttr(nodeURL, "urlIsLocal", false));
        newNode.setURLIsXML(getBooleanAttr(nodeURL, "urlIsXML", false));      
      }

      v = node.getChildrenNamed("NODE_HINT");
      if (!v.isEmpty() ) {
        IXMLElement nodeHint = (IXMLElement) v.get(0);

        String vHint = nodeHint.getAttribute("hint", "");

        newNode.setHint(vHint);
        // Hint width defaults to 300 and height to -1.
        newNode.setHintWidth(nodeHint.getAttribute("width", 300));
        newNode.setHintHeight(nodeHint.getAttribute("height", -1));
        newNode.setHintIsHTML(getBooleanAttr(nodeHint, "isHTML", false));
      }

      // If adding fails, the node's hint is logged and the node is skipped while loading goes on.
      try {
        graphEltSet.addNode(newNode);
      }
      catch (TGException ex) {
        LogManager.logSYSOUT(newNode.getHint());
        LogManager.error("Eccezione riga 340 di Telbetix.smeui.uigraph.UIGraphXMLIo");
      }
    }

    // Make Edges
    IXMLElement edgeSet = (IXMLElement) tglbXML.getChildrenNamed("EDGESET").get(0);

    // Only the first EDGESET child is read.
    List edgeArray = edgeSet.getChildren();
    for (int i = 0; i < edgeArray.size(); i++) {
      IXMLElement edge = (IXMLElement) edgeArray.get(i);

      String fromID = edge.getAttribute("fromID", null);
      String toID = edge.getAttribute("toID", null);
      String vDescription = edge.getAttribute("descr", null);
      // A missing length gives 4000.
      int length = edge.getAttribute("length", 4000);

      UIGraphNode fromNode = (UIGraphNode)graphEltSet.findNode(fromID);
      UIGraphNode toNode = (UIGraphNode)graphEltSet.findNode(toID);

      // Edges whose ends were skipped or never defined are dropped without notice.
      if (fromNode != null && toNode != null) {
        UIGraphEdge newEdge = new UIGraphEdge(fromNode, toNode, length);
        
        // descrizione.
        newEdge.setDescription(vDescription);
        
        // colore.
        Color color = LBEdge.DEFAULT_COLOR;
        try {
          String colorString = edge.getAttribute("color", "000000");
          color = Color.decode("#" + colorString);
        } catch (NumberFormatException e) {
          // in caso di errore resta il colore di default.
        }
        newEdge.setColor(color);
        
        // tipo.
        int edgeType =  edge.getAttribute("type", 0);

        // Types 0 to 3 are kept; any other value becomes type 0.
        switch (edgeType) {
          case 0:
            newEdge.setType(0);
            break;

          case 1:
            newEdge.setType(1);
            break;

          case 2:
            newEdge.setType(2);
            break;

          case 3:
            newEdge.setType(3);
            break;

          default:
            newEdge.setType(0);
        }

        // visible.
        newEdge.setVisible(getBooleanAttr(edge, "visible", false));
        // Unlike addNode, a TGException here ends the whole load.
        graphEltSet.addEdge(newEdge);
      }
    }

    // Load parameters
    parameterHash.clear();
    // PARAMETERS is optional; parameterHash was emptied just above, so values from an earlier read
    // do not survive.
    List<IXMLElement> paramV = tglbXML.getChildrenNamed("PARAMETERS");

    if (paramV!=null && !paramV.isEmpty()) {
      IXMLElement parameters = paramV.get(0);
      List paramEnum= parameters.getChildren();
      for (int i=0; i<paramEnum.size(); i++) {
        IXMLElement param = (IXMLElement) paramEnum.get(i);
        String name = param.getAttribute("name", null);
        String value = param.getAttribute("value", null);
        // Entries without a name are skipped; a missing value is stored as null.
        if (name != null) parameterHash.put(name, value);
      }
    }
    // Started only after nodes, edges and parameters are all loaded, so the thread sees the
    // complete set.
    if (afterReading != null) afterReading.start();

  }

  /** Restituisce l'id del nodo principale. */
  public String getMainNode()
  {
    // Meaningful only after a read has run buildGraphEltSet.
    return iMainNode;
  }
  
  /** Imposta il tipo di icona degli oggetti. */
  public void setObjIconType (String aObjIconType)
  {
    iObjIconType = aObjIconType;
  }
  
  /* Imposta se rendere abilitato o meno il popup nei nodi. */
  public void setHintEnabled (boolean aPopupEnabled)
  {
    iPopupEnabled = aPopupEnabled;
  }
}
