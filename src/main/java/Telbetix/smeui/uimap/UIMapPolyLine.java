/*
 * Builds one clickable map area, either from an XML element or from values that have already been
 * parsed. The XML constructor reads the frame, layer, object, text and image sub-elements into
 * fields and fills defaults where they are missing. Both constructors then pass the coordinates
 * through resolvePoints, which scales them by the grill's panel ratios. Each then loads the linked
 * image and blocks until it is ready, and wraps the points in a polygon, circle or rectangle
 * stored in iPolyLine. The geometry and hit-test accessors dispatch on that concrete type.
 * isCorrect reports whether anything required was missing or unparsable.
 */
package Telbetix.smeui.uimap;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uiutilities.TelbetixImageUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Toolkit;

import javax.swing.JPanel;

import org.dom4j.Element;

public class UIMapPolyLine {

	//xml objects
	static final String POLY					= "POLY";
	/**
	 * Shape names compared against the Shp attribute; any value other than POLY or CIRCLE,
	 * including an empty one, produces a rectangle.
	 */
	static final String CIRCLE					= "CIRCLE";
	static final String RECT					= "RECT";
	static final String OFF						= "OFF";
	static final String ON						= "ON";
	static final String VIEW_MOUSEON			= "MOUSEON";
	static final String VIEW_ALWAYS				= "ALWAYS";

	static final String TAG_TYPE				= "Type";
	static final String TAG_NAME				= "Nam";

	static final String TAG_SHAPE				= "Shp";
	static final String TAG_TPS					= "Tps";
	static final String TAG_COORDS				= "Crd";

	static final String TAG_TIP					= "Tip";
	static final String TAG_PAR					= "Par";
	static final String TAG_COD					= "Cod";
	static final String TAG_EXEC				= "Exec";
	static final String TAG_DESC				= "Desc";

	static final String TAG_IMAGE				= "Img";
	static final String TAG_TXT					= "Txt";
	static final String TAG_FILL				= "Fill";
	static final String TAG_COLORFILL			= "ColorFill";
	/**
	 * Default fill colour, written in the same comma-separated r,g,b form as the ColorFill
	 * attribute.
	 */
	static final String COLORFILL_DEF			= "0,0,255";
	static final String TAG_VIEW				= "View";
	static final String TAG_TEXT				= "Text";
	static final String TAG_TEXTDIM				= "TxtDim";
	static final String TAG_TEXTBGD				= "Bgd";
	static final String TAG_COLOR				= "Color";
	static final String TAG_BGDCOLOR			= "BgdColor";
	static final String TAG_TRSP				= "Trsp";

	static final String TAG_SRC					= "Path";
	static final String TAG_FONT				= "Font";

	/**
	 * Grill whose iXPercPanel and iYPercPanel divide every coordinate in resolvePoints, so it must
	 * be non-null by the time resolvePoints runs.
	 */
	UIMapGrill iUIMapGrill = null;

	/**
	 * Set at the end of each constructor; the accessors below cast it to UIMapPolygon, UIMapCircle
	 * or UIMapRectangle.
	 */
	public Shape         	iPolyLine		= null;

	String 	iType					= null;
	String 	iImgSource				= null;
	Image	iLinkedImage			= null;

	private String	iShape	= null;
	String	iName					= null;
	String	iTps           			= null;
	String	iCrd 			        = null;
	String	iFill					= null;
	String	iColorFill				= null;
	String	iTipo					= null;
	String	iParametro				= null;
	String	iCodice					= null;
	String	iExec					= null;
	String	iDesc					= null;
	String	iImageOn				= null;
	String	iTxtOn					= null;
	private String	iTextString 	= null;
	Color iTextBgd = null;
	private Color iBgdColor		= null;
	String  iTextDim        = null;
	public Color iTextColor	= null;
	public String	iTextCrd		= null;
	public String iTextTrsp 	= null;
	public String iImgTrsp 		= null;
	/**
	 * Set when a required sub-element is missing, the shape is null or a coordinate fails to
	 * parse; read only through isCorrect.
	 */
	private boolean vError			= false;
	private Font iTxtFont 		 = null;

	Element iRoot 		= null; //Information container
	Element iSetFrm       = null; //Xml contains frame information
	Element iSetLay       = null; //Xml contains layer information (viewing)
	Element iSetObj       = null; //Xml contains object information (calling)
	Element iSetTxt       = null; //Xml contains text information (graphic)
	Element iSetImg       = null; //Xml contains image information (background)

	UIMapPolyLine() {
		this(null,null);
	}

	/**
	 * @param aShape single polyline element
	 * @param aGrill caller
	 */
	public UIMapPolyLine(Element aShape, UIMapGrill aGrill) {
		iUIMapGrill	= aGrill;

		iRoot = aShape;

		// A missing attribute simply comes back as null; the catch only fills empty strings when
		// the element itself cannot be read.
		try {
			//Get 2 basic attributes
			iTps 					= iRoot.attributeValue(TAG_TPS);
			iName					= iRoot.attributeValue(TAG_NAME);
		} catch (Exception e) {
			iTps					= "";
			iName					= "";
		}

		try {
			// G.SET.FRM: get coordinates and shape
			iSetFrm 	= iRoot.element("G.SET.FRM");
			// When G.SET.FRM is absent, the error is flagged, the next line throws and is caught,
			// and iShape and iCrd stay null for the defaults below.
			if (iSetFrm == null) vError = true;

			iShape		= iSetFrm.attributeValue(TAG_SHAPE);
			iCrd 		= iSetFrm.attributeValue(TAG_COORDS);
		} catch (Exception e) {
			vError = true;
		}
		//Shape and coordinates can't be null

		if (iShape == null) iShape = "";
		// With these defaults a broken frame still yields four points of 1 and, because iShape is
		// empty, a rectangle.
		if (iCrd == null) iCrd = "1,1,1,1";

		try {
			//G.SET.LAY: get filling and divisional information
			iSetLay = iRoot.element("G.SET.LAY");
			if (iSetLay == null) vError = true;
			// The two-argument attributeValue returns the given default when the attribute is
			// absent, so Fill, Img and Txt default to OFF.
			iFill = iSetLay.attributeValue(TAG_FILL, OFF);
			iColorFill = iSetLay.attributeValue(TAG_COLORFILL, COLORFILL_DEF);
			iImageOn = iSetLay.attributeValue(TAG_IMAGE, OFF);

			iTxtOn = iSetLay.attributeValue(TAG_TXT, OFF);
		} catch (Exception e) {
			//polyline doesn't contain divisional information
		}

		try {
			//G.SET.OBJ: get calling information (type, command, parameter)
			iSetObj	= iRoot.element("G.SET.OBJ");
			// As with the frame, a missing G.SET.OBJ is flagged and the resulting exception leaves
			// the call fields null, to be replaced by empty strings below.
			if (iSetObj == null) vError = true;
			iTipo		= iSetObj.attributeValue(TAG_TIP);
			iParametro	= iSetObj.attributeValue(TAG_PAR);
			iCodice		= iSetObj.attributeValue(TAG_COD);
			iExec		= iSetObj.attributeValue(TAG_EXEC);
		} catch (Exception e) {
			//polyline doesn't contain calling information
		}
		if (iTipo == null) iTipo = "";
		if (iParametro == null) iParametro = "";
		if (iCodice == null) iCodice = "";
		if (iExec == null) iExec = "";

		try {
			int r = 0;
			int g = 0;
			int b = 0;
			//G.SET.TXT: get text to draw information
			iSetTxt = iRoot.element("G.SET.TXT");

			iTextString = iSetTxt.attributeValue(TAG_TEXT, "");

			iTextCrd = iSetTxt.attributeValue(TAG_COORDS, "0,0");

			// BgdColor is read in a fixed-width form with three-digit fields at character
			// positions 1–3, 5–7 and 9–11, so "(010,020,030)" gives red 10, green 20, blue 30.
			if (iSetTxt.attributeValue(TAG_BGDCOLOR) != null){
				String vBgdColor = iSetTxt.attributeValue(TAG_BGDCOLOR);
				r = Integer.parseInt(vBgdColor.substring(1, 4));
				g = Integer.parseInt(vBgdColor.substring(5, 8));
				b = Integer.parseInt(vBgdColor.substring(9, 12));
				setIBgdColor(new Color(r, g, b));
			}else{
				setIBgdColor(Color.WHITE);
			}

			// TxtDim is kept as text and parsed as the font size only when a Font name is given;
			// without a Font name the size is always 14.
			if (iSetTxt.attributeValue(TAG_TEXTDIM) != null){
				setITextDim(iSetTxt.attributeValue(TAG_TEXTDIM).trim());
			}else{
				setITextDim("14");
			}

			if (iSetTxt.attributeValue(TAG_FONT) != null){
				try{
				setITxtFont(new Font(iSetTxt.attributeValue(TAG_FONT), Font.PLAIN, Integer.parseInt(getITextDim())));
				}catch (Exception e) {
					// A non-numeric TxtDim makes parseInt throw, which falls back to the default
					// font.
					setITxtFont(new Font ("sansserif", Font.PLAIN, 14));
				}
			}else{
				setITxtFont(new Font ("sansserif", Font.PLAIN, 14));
			}

			if (iSetTxt.attributeValue(TAG_COLOR) != null){

				// Trsp only applies when a text colour is given; it then defaults to "100%".
				if (iSetTxt.attributeValue(TAG_TRSP) != null){
					iTextTrsp = iSetTxt.attributeValue(TAG_TRSP);
				}else{
					iTextTrsp = "100%";
				}

				String vTextColor = iSetTxt.attributeValue(TAG_COLOR);
				// The text colour accepts either "r,g,b" or the fixed-width form used for
				// BgdColor.
				if (StringUtility.contains(vTextColor, ",")){
					String temp[] = vTextColor.split(",");
					r = Integer.parseInt(temp[0]);
					g = Integer.parseInt(temp[1]);
					b = Integer.parseInt(temp[2]);
				}else{
					r = Integer.parseInt(vTextColor.substring(1, 4));
					g = Integer.parseInt(vTextColor.substring(5, 8));
					b = Integer.parseInt(vTextColor.substring(9, 12));
				}

				// A percentage is multiplied by 2.55 and truncated to an int to give the 0–255
				// alpha. A value without % is used as the alpha directly.
				if (!(iTextTrsp.indexOf("%") == -1)){
					int trspTemp = (int)(2.55 * (Integer.parseInt(iTextTrsp.replaceAll("%", ""))));
					iTextColor = new Color(r, g, b, trspTemp);
				}else{
					iTextColor = new Color(r, g, b, Integer.parseInt(iTextTrsp));
				}
			}else{
				iTextColor	= Color.BLACK;
			}
		} catch (Exception nameString) {
			LogManager.error(nameString.getMessage());

		}
		//String must not be null
		if (iTextString == null) iTextString = "";
		if (iTextCrd == null) iTextCrd = "0,0";
		if (iTextColor == null) iTextColor = new Color(0, 0, 0);
		// "0%" is reached only when no colour block ran; it is never turned into an alpha here.
		if (iTextTrsp == null) iTextTrsp = "0%";

		String vImageString = null;
		try {
			//G.SET.IMG: get background image information
			iSetImg = iRoot.element("G.SET.IMG");
			vImageString	= iSetImg.attributeValue(TAG_SRC, "");
			iImgTrsp = iSetImg.attributeValue(TAG_TRSP, "0%");


			// Path is expected as three ';'-separated parts handed to getImageUrl; any failure
			// leaves the source as an empty string.
			iImgSource = formatImageName(vImageString);
		} catch (Exception nameString) {
		}

		// resolvePoints also rewrites iShape, so it must run before the shape choice below.
		int vPoints[] = resolvePoints(iCrd, iShape);
		// MediaTracker blocks construction until the image has loaded or failed; an interruption
		// is only logged.
		MediaTracker vTracker = new MediaTracker(new JPanel());
		iLinkedImage = Toolkit.getDefaultToolkit().getImage(iImgSource);
		vTracker.addImage(iLinkedImage, 0);
		try {
			vTracker.waitForAll();
		} catch (Exception e) {
			LogManager.error(e);
		}


		// Equality is case-sensitive, so "poly" or "circle" fall through to a rectangle.
		if (iShape.equals(POLY)) {
			iPolyLine = new UIMapPolygon(vPoints);
		} else if (iShape.equals(CIRCLE)){
			iPolyLine = new UIMapCircle(vPoints);
		} else {
			iPolyLine = new UIMapRectangle(vPoints);
		}
	}

	/**
	 * @param aGrill Pannello di disegno
	 * @param aCrd Coordinate
	 * @param aTipo Tipo di oggetto
	 * @param aParam Parametro
	 * @param aCodice Codice
	 * @param aFill Riempimento colore
	 * @param aImageOn Immagine di sfondo
	 * @param aTxtOn Testo da visualizzare
	 *
	 */
	public UIMapPolyLine(UIMapGrill aGrill, String aType, String aShape, String aName, String aTps, String aCrd, String aFill,  String aColorFill,
			String aTipo, String aParam, String aCodice, String aExec, String aDesc, String aImageOn, String aImageTrsp, String aTxtOn, String aTextString, Color aTextBgd,
			String aTextCrd, String aTextTrsp, Color aTextColor, String aImageString){

		// The values are taken as given, with none of the null defaults or vError checks of the
		// XML constructor. aCrd must be non-null because resolvePoints calls equals on it.
		// Background colour, text size and font are left unset here.
		iUIMapGrill		= aGrill;
		iShape			= aShape;
		iTps            = aTps;
		iName			= aName;
		iCrd            = aCrd;
		iFill			= aFill;
		iColorFill		= aColorFill;
		iImageOn		= aImageOn;
		iTxtOn			= aTxtOn;
		iTipo			= aTipo;
		iParametro		= aParam;
		iCodice			= aCodice;
		iExec     		= aExec;
		iTextString		= aTextString;
		iTextCrd		= aTextCrd;
		iTextTrsp 		= aTextTrsp;
		iTextBgd		= aTextBgd;
		iTextColor 		= aTextColor;
		iImgSource		= aImageString;
		iImgTrsp 	    = aImageTrsp;

		iImgSource = aImageString;

		int vPoints[] = resolvePoints(iCrd, iShape);
		MediaTracker vTracker = new MediaTracker(new JPanel());
		iLinkedImage = Toolkit.getDefaultToolkit().getImage(iImgSource);
		vTracker.addImage(iLinkedImage, 0);
		try {
			vTracker.waitForAll();
		} catch (Exception e) {
			LogManager.error(e);
		}


		if (iShape.equals(POLY)) {
			iPolyLine = new UIMapPolygon(vPoints);
		} else if (iShape.equals(CIRCLE)){
			iPolyLine = new UIMapCircle(vPoints);
		} else {
			iPolyLine = new UIMapRectangle(vPoints);
		}

	}


	/**
	 * False when the XML constructor or resolvePoints flagged a missing section, a null shape or a
	 * bad coordinate.
	 */
	boolean isCorrect(){
		return !vError;
	}

	/**
	 * Parses the comma separated coordinates and scales them to the panel.
	 */
	int[] resolvePoints(String aAttribute, String aShape){

		// A null shape is stored as "" and flagged, which later selects a rectangle.
		if (aShape == null){
			aShape = "";
			iShape = "";
			vError = true;
		} else {
			iShape = aShape;
		}

		// An empty coordinate string returns these four zeros, unscaled.
		int[] vPoints = new int[4];

		if (!aAttribute.equals("")){
			String vAttribute[];
			try {
				vAttribute = aAttribute.split(",");
			} catch (Exception e) {
				vError = true;
				if (aShape.equals(CIRCLE)){
					vAttribute = new String[] {"1","1","1"};
				} else {
					vAttribute = new String[] {"1","1","1","1"};
				}
			}

			// The array length follows the number of comma-separated values, so a polygon may have
			// any count, and a circle has three when given as "x,y,r".
			vPoints = new int[vAttribute.length];
			for (int i=0; i<vAttribute.length; i++){
				try {
					// Spaces are removed so that "10, 20" parses. A value that still fails to
					// parse becomes 0, is then scaled as 0 and marks the area as not correct.
					vAttribute[i] = vAttribute[i].replaceAll(" ", "");
					vPoints[i] = Integer.parseInt(vAttribute[i]);
				} catch (Exception e) {
					vError = true;
					vPoints[i] = 0;
					LogManager.error(e);
				}

				// circles scale only the first value horizontally
				if (!iShape.equals(CIRCLE)){
					if ((i % 2) == 0){
						vPoints[i] = (int) (vPoints[i] / iUIMapGrill.iXPercPanel);
					} else {
						vPoints[i] = (int) (vPoints[i] / iUIMapGrill.iYPercPanel);
					}
				} else if (i == 0){
					vPoints[i] = (int) (vPoints[i] / iUIMapGrill.iXPercPanel);
				} else {
					vPoints[i] = (int) (vPoints[i] / iUIMapGrill.iYPercPanel);
				}
			}
		}
		return vPoints;
	}

	/**
	 * Returns the URL built from the first three ';' parts, or "" when there are fewer parts or
	 * getImageUrl throws.
	 */
	public String formatImageName(String aSource){
		try {
			String[] vTemp = aSource.split(";");
			vTemp[0] = TelbetixImageUtility.getImageUrl(vTemp[0], vTemp[1], vTemp[2], "");

			return vTemp[0];
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns the shape's own x array rather than a copy, so writes to it change the shape. For a
	 * circle it returns {-1}.
	 */
	public int[] getAPoints() {
		if (iPolyLine instanceof UIMapPolygon) {
			return ((UIMapPolygon) iPolyLine).iXPoints;
		} else if (iPolyLine instanceof UIMapRectangle) {
			return ((UIMapRectangle) iPolyLine).iXPoints;
		} else {
			return new int[]{-1};
		}
	}

	/**
	 * Same as getAPoints, but for the y array.
	 */
	public int[] getBPoints() {
		if (iPolyLine instanceof UIMapPolygon) {
			return ((UIMapPolygon) iPolyLine).iYPoints;
		} else if (iPolyLine instanceof UIMapRectangle) {
			return ((UIMapRectangle) iPolyLine).iYPoints;
		} else {
			return new int[]{-1};
		}
	}

	/**
	 * Returns -1 for a circle, matching the {-1} arrays returned above.
	 */
	public int getNPoints() {
		if (iPolyLine instanceof UIMapPolygon) {
			return ((UIMapPolygon) iPolyLine).iNPoints;
		} else if (iPolyLine instanceof UIMapRectangle) {
			return ((UIMapRectangle) iPolyLine).iNPoints;
		} else {
			return -1;
		}
	}

	/**
	 * ClassCastException is thrown only when iPolyLine, a public field, holds some other Shape.
	 */
	public boolean contains(double x, double y) {
		if (iPolyLine instanceof UIMapPolygon) {
			return ((UIMapPolygon) iPolyLine).contains(x,y);
		} else if (iPolyLine instanceof UIMapCircle){
			return ((UIMapCircle) iPolyLine).contains(x,y);
		} else if (iPolyLine instanceof UIMapRectangle){
			return ((UIMapRectangle) iPolyLine).contains(x,y);
		} else {
			throw new ClassCastException();
		}
	}

	public boolean contains(Point xy) {
		if (iPolyLine instanceof UIMapPolygon) {
			return ((UIMapPolygon) iPolyLine).contains(xy);
		} else if (iPolyLine instanceof UIMapCircle){
			return ((UIMapCircle) iPolyLine).contains(xy);
		} else if (iPolyLine instanceof UIMapRectangle){
			return ((UIMapRectangle) iPolyLine).contains(xy);
		} else {
			throw new ClassCastException();
		}
	}

	/**
	 * The four circle getters cast unconditionally, so they throw ClassCastException for polygons
	 * and rectangles; values are truncated to int.
	 */
	public int getXCorner(){
		return (int) ((UIMapCircle) iPolyLine).iXCorner;
	}

	public int getYCorner() {
		return (int) ((UIMapCircle) iPolyLine).iYCorner;
	}

	public int getArcWidth() {
		return (int) ((UIMapCircle) iPolyLine).iArcWidth;
	}

	public int getArcHeight() {
		return (int) ((UIMapCircle) iPolyLine).iArcHeight;
	}

	/**
	 * The cast only enforces the circle type. Start angle 180 with a 360-degree sweep describes a
	 * full ellipse.
	 */
	public int getArcStart() {
		// only valid when the shape is a circle
		((UIMapCircle) iPolyLine).getClass();
		return 180;
	}

	public int getArcAngle() {
		// only valid when the shape is a circle
		((UIMapCircle) iPolyLine).getClass();
		return 360;
	}

	//getter e setter

	public String getITextString() {
		return iTextString;
	}

	public void setITextString(String textString) {
		iTextString = textString;
	}

	public String getIShape() {
		return iShape;
	}

	public void setIShape(String shape) {
		iShape = shape;
	}

	public Color getIBgdColor() {
		return iBgdColor;
	}

	public void setIBgdColor(Color aBgdColor) {
		iBgdColor = aBgdColor;
	}

	/**
	 * Holds the size as text, for example "14", and is parsed with Integer.parseInt when the font
	 * is built.
	 */
	public String getITextDim() {
		return iTextDim;
	}



	public void setITextDim(String aTextDim) {
		iTextDim = aTextDim;
	}

	public Font getITxtFont() {
		return iTxtFont;
	}

	public void setITxtFont(Font txtFont) {
		iTxtFont = txtFont;
	}


}
