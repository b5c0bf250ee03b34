/*
 * Holds the settings for composing a dynamic image as text values in one map, keyed by attribute
 * codes from the nested Attr enum. Codes containing '%' are per-element: the getters and setters
 * that take an ImgPos, a GraElem or an int replace the '%' with that position's code before
 * touching the map. The remaining enums give the value vocabularies (positions, stretch modes,
 * text justification, z-order, file types) with decode methods that turn stored text back into
 * constants. The width and height helpers combine a map lookup with NumberUtils.stringToInt so
 * callers get a number with a fallback.
 */
package Telbetix.smeui.uidynamicimage;

import Telbetix.smec_s.utility.NumberUtils;
import Telbetix.smec_s.utility.StringUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
* <b>UTILITA' PER LA GESTIONE DELLE IMMAGINI</b>
* <p>
* La classe raccoglie gli attributi di configurazione per la composizione di un'immagine dinamica.
* <p>
* Gli attributi sono memorizzati in una "HashMap" indicizzata per codice attributo; gli attributi dipendenti
* dall'elemento grafico contengono il carattere '%', sostituito con il codice dell'elemento o della posizione.
*/
public class ImageSetup {

  /**
   * Width and height defaults are text, matching the String values kept in the attribute map; the
   * decoration sizes are floats, the type the getWidth/getHeight default parameters take.
   */
  public static final String DEFAULT_WIDTH = "300";
  
  public static final String DEFAULT_HEIGHT = "200";
  
  public static final int DEFAULT_BORDER_SIZE = 5;
  
  public static final float DECO_IMG_DEFAULT_W = 50;
  
  public static final float DECO_IMG_DEFAULT_H = 50;
  
  public static final String DEFAULT_FILE_NAME_PREFIX = "imd_";
  /**
   * Tipo di file di default da creare  
   */
  public static final String DEFAULT_FILE_TYPE = "png";
  
  public enum Attr {
    
    ENGINE("ImdEngine")
    , TIPO("T")
    , PARAMETRO("P")
    , CODICE("K")
    , ENABLE_CACHE("ImdEnbCach")
    , WIDTH("ImdWidth")
    , HEIGHT("ImdHeight")
    , SET("ImdSET")
    , BACKGROUND_COLOR("ImdBgrCol")
    , BORDER_COLOR("ImdBordCol")
    , BORDER_WIDTH("ImdBordWdh")
    , FUN_SET("ImdFunSet")
    , DIR_DEST("ImdDir")
    , OVERWRITE("ImdOverwr")
    , CREATE_DIR_DEST("ImdCreDir")
    , XML_TYPE("ImdXmlOut")
    , DEST_FILE_TYPE("ImdFileExt")
    , DEST_FILE_NAME("ImdFileName")
    , OPEN_FILE("OpenFile")
    , _IMG_SOURCE("Source%File")
    , _IMG_SETUP("Imd%Img")
    , _WIDTH("Imd%Width")
    , _HEIGHT("Imd%Heigh")
    , _IMG_STRETCH("Imd%Strtc")
    , _ORIG("Imd%Orig")
    , _POSX("Imd%PosX")
    , _POSY("Imd%PosY")
    , _ZORDER("Imd%ZOrd")
    , _IMG_TRASPARENCY("Imd%Tras")
    , _IMG_TOOLTIP("Imd%Tip")
    , _IMG_BORDER_COLOR("Imd%BDCol")
    , _IMG_BORDER_WIDTH("Imd%BDW")
    , _ROTATION("Rotation%")
    , _IMG_SRC_TYPE("ImdSrcType%")
    , _ROW("Row%")
    , BG("BG")
    //per scrivere testo dentro all'immagine
    , LABEL_TEXT("Txt")
    , LABEL_FONT("Font")
    , LABEL_FONT_COLOR("FontColor")
    , LABEL_TEXT_JUSTIFY("ImdTXJstfy")
    , IMG_FREE_01("ImdImg01")
    , IMG_FREE_02("ImdImg02")
    , IMG_FREE_03("ImdImg03")
    , IMG_FREE_04("ImdImg04")
    , IMG_FREE_05("ImdImg05")
    , IMG_FREE_06("ImdImg06")
    , IMG_FREE_07("ImdImg07")
    , IMG_FREE_08("ImdImg08")
    , IMG_FREE_09("ImdImg09")
    , IMG_FREE_10("ImdImg10")
    , ENGINE_FOLDER("ImdEngineFolder")
    , ENGINE_PATH("ImdEnginePath")
    , ENGINE_CFG("ImdEngineCfg")
    , SOURCE_FILE("SourceFile")
    ;
    
    /**
     * The raw code, which for per-element attributes still holds the '%' placeholder.
     */
    private String iCode = null;
    private boolean isComponentDependent = false;
    
    private Attr(String aCode) {
      this.iCode = aCode;
      // dipende dall'elemento grafico se il codice contiene '%' (non in prima posizione)
      isComponentDependent = iCode.indexOf('%') > 0;
    }
    
    String getCode() {
      return this.iCode;
    }
    
    /**
     * The int is written as plain decimal, so _WIDTH with 3 gives "Imd3Width", while
     * ImgPos.INDEX_3 gives "Imd03Width"; the two address different map keys.
     */
    String getCode(int imgPos) {
      return StringUtility.replace(iCode, "%", "" + imgPos);
    }
    
    String getCode(ImgPos imgPos) {
      return StringUtility.replace(iCode, "%", imgPos.getCode());
    }
    
    /**
     * GraElem codes match the ImgPos codes, so _POSX with TOP_LEFT_IMG and with ImgPos.TOP_LEFT
     * both give "Imd02PosX" and share one entry; LABEL gives "ImdTXPosX", which has no ImgPos
     * counterpart.
     */
    String getCode(GraElem graElem) {
      return StringUtility.replace(iCode, "%", graElem.getCode());
    }
    
    boolean isComponentDependent() {
      return isComponentDependent;
    }
  }
  
  /**
   * elementi della grafica: sfondo, le aree di incastro per le caratteristiche aziendali (4), la label  
   */
  public enum GraElem {
    /**
     * Default z-orders rise from L0 to L5 in declaration order; LABEL is the only constant with
     * isImage false.
     */
    BG_IMG ("BG", true, ZOrder.L0)
    , TOP_LEFT_IMG ("02", true, ZOrder.L1)
    , TOP_RIGHT_IMG("03", true, ZOrder.L2)
    , BOTTOM_RIGHT_IMG("04", true, ZOrder.L3)
    , BOTTOM_LEFT_IMG("05", true, ZOrder.L4)
    , LABEL ("TX", false, ZOrder.L5) //supporto per testo sulla griglia
    ;
    
    private String iCode = null;
    private boolean isImage = true;
    private ZOrder defaultZOrder = ZOrder.LOWER;
    
    private GraElem(String aCode, boolean isImage, ZOrder defaultZOrder) {
      this.iCode = aCode;
      this.isImage = isImage;
      this.defaultZOrder = defaultZOrder;
    }
    
    String getCode() {
      return this.iCode;
    }
    
    ZOrder getDefaultZOrder() {
      return defaultZOrder;
    }
    
    /**
     * Enum constants are single JVM-wide instances, so this changes the default z-order seen by
     * every ImageSetup, not only the one being configured.
     */
    void setZOrder(ZOrder zorder) {
      this.defaultZOrder = zorder;
    }
    
    boolean isImage() {
      return this.isImage;
    }
    
    @Override
    public String toString() {
      return iCode + " zOrder=" + defaultZOrder.toString();
    }
  }
  
  public enum ImgPos {
    /**
     * Each position has a named constant and an INDEX_n alias with the same code, so both address
     * the same attribute keys.
     */
    CENTER ("BG")
    , INDEX_1("BG")
    , TOP_LEFT("02", true)
    , INDEX_2("02", true)
    , TOP_RIGHT("03", true)
    , INDEX_3("03", true)
    , BOTTOM_RIGHT("04", true)
    , INDEX_4("04", true)
    , BOTTOM_LEFT("05", true)
    , INDEX_5("05", true)
    ;

    private String iCode = null;
    private boolean isNumeric = false;
    
    private ImgPos(String aCode) {
      this(aCode, false);
    }
    
    private ImgPos(String aCode, boolean isNumeric) {
      this.iCode = aCode;
      this.isNumeric = isNumeric;
    }
    
    public String getCode() {
      return iCode;
    }
    
    /**
     * False only for the two "BG" constants, whose code is not a number.
     */
    boolean isNumeric() {
      return isNumeric;
    }
    
    /**
     * Parses the code as an int, e.g. "04" gives 4; for "BG" the parse throws and the exception is
     * turned into null.
     */
    Integer getIndex() {
      Integer ret = null;
      try {
        ret = Integer.parseInt(iCode);
      } catch (Exception e) {
        ret = null;
      }
      return ret;
    }
    
    /**
     * Returns the first declared constant with a matching code, so "02" always decodes to TOP_LEFT
     * and never to INDEX_2, and "BG" to CENTER; unknown codes give null.
     */
    public static ImgPos decode(String aCode){
      for (ImgPos p : ImgPos.values()){
        if (StringUtility.equals(p.iCode,aCode))
          return p;
      }
      return null;
    }
  }
  
  
  /**
   * <b>ENUM POSIZIONI</b>
   * <p>
   * Parametri da Utilizzare per il posizionamento dell'immagine dinamica
   * </p> 
   */
  public enum Pos {
    CENTER("Centrato")
    , NORTH("Nord")
    , NORTHEAST("NordEst")
    , NORTHWEST("NordOvest")
    , SOUTH("Sud")
    , SOUTHEAST("SudEst")
    , SOUTHWEST("SudOvest")
    , EAST("Est")
    , WEST("Ovest")
    ;
    
    private String iCode = null;
    
    private Pos(String aCode) {
      this.iCode = aCode;
    }
    
    public String getCode() {
      return iCode;
    }
    
    /**
     * Matches on the Italian code, e.g. "NordEst" gives NORTHEAST; no match gives null.
     */
    public static Pos decode(String value) {
      for (Pos p : Pos.values()) {
        if (StringUtility.equals(p.iCode, value))
          return p;
      }
      return null;
    }
  }
  
  
  /**
   * <b>ENUM STRETCH MODE</b>
   * <p>
   * Parametri da Utilizzare per il la modalita' di ridimensionamento dell'immagine dinamica
   * </p> 
   */
  public enum Stretch{
    ADATTA ("STRETCH")
    , ADATTA_ALTEZZA ("HEIGHT") //AutoHeigth
    , ADATTA_LARGHEZZA ("WIDTH") //AutoWidth  
    , ADATTA_MANTIENI_PROPORZIONI ("STRETCHP") // Stretch keep proportion 
    , ADATTA_ALTEZZA_MANTIENI_PROPORZIONI ("HEIGHTP") //vertical  img  
    , ADATTA_LARGHEZZA_MANTIENI_PROPORZIONI ("WIDTHP") //horizontal img 
    , NON_ADATTARE ("NONE")
    ;
    
    private String iCode =null;
    
    
    private Stretch(String aCode) {
      this.iCode = aCode; 
      
    }
  
    
    public String getCode() {
      return iCode;
    }
    
    /**
     * Codes ending in "P" are the proportion-keeping variants; a code not listed here gives null.
     */
    public static Stretch decode(String value) {
      for (Stretch p : Stretch.values()) {
        if (StringUtility.equals(p.iCode, value))
          return p;
      }
      return null;
      
    }
    
  }
  
  public enum TextJustify {
    GIUSTIFICATO("JUSTIFY")
    , A_CAPO("A_CAPO")
    , A_CAPO_CON_AUTOFIT("A_CAPO_AUTOFIT")
    , AUTOFIT("AUTOFIT")
    , NONAUTOFIT("NOAUTOFIT")
    ;
    private String iCode = null;

    private TextJustify(String aCode) {
      this.iCode = aCode;
    }
    
    String getCode() {
      return iCode;
    }
    
    public static TextJustify decode(String value) {
      for (TextJustify p : TextJustify.values()) {
        if (StringUtility.equals(p.iCode, value))
          return p;
      }
      return null;
    }
    
    
    
  }
  
  /**
   * GESTIONE TIPI Z-ORDER
   */
  public enum ZOrder {
    /**
     * Single-character codes: "B" and "T" bracket the numbered levels "0" to "9".
     */
    LOWER("B")
    , L0 ("0")
    , L1 ("1")
    , L2 ("2")
    , L3 ("3")
    , L4 ("4")
    , L5 ("5")
    , L6 ("6")
    , L7 ("7")
    , L8 ("8")
    , L9 ("9")
    , TOP("T")
    ;

    private String iCode = null;
    
    private ZOrder(String aCode) {
      this.iCode = aCode;
    }
    
    public String getCode() {
      return iCode;
    }
    
    public static ZOrder decode(String value) {
      for (ZOrder p : ZOrder.values()) {
        if (StringUtility.equals(p.iCode, value))
          return p;
      }
      return null;
    }
  }
  
  
  public enum FileType {
    GIF ("gif")
    , JPG ("jpg")
    , PNG ("png")
    ;

    private String iCode = null;
    
    private FileType(String aCode) {
      this.iCode = aCode;
    }
    
    String getCode() {
      return iCode;
    }
    
    public static FileType decode(String value) {
      for (FileType p : FileType.values()) {
        if (StringUtility.equals(p.iCode, value))
          return p;
      }
      return null;
    }
  }
  
  /**
   * Motori di generazione dell'immagine dinamica
   */
  public enum Engine {
    
    /**
     * Unlike the other enums these constants carry no code, so there is no decode; Enum.valueOf
     * matches the constant names.
     */
    WFD
    , SCRATCH
    , FREE
    , SCRATCH_TEST
  }
  
  /****************************************************************************/
  /*                                                                        ***/
  /*                            ATTRIBUTES                                  ***/
  /*                                                                        ***/
  /****************************************************************************/

  /**
   * Elenco attributi disponibili per la costrazione dell'immagine dinamica
   */
  private HashMap<String, String> attributes = null;
  
  
  public ImageSetup() {
    attributes = new HashMap<String, String> (); 
  }
  
  
  /****************************************************************************/
  /*                                                                        ***/
  /*                             METHODS                                    ***/
  /*                                                                        ***/
  /****************************************************************************/
  
  public String getValue(Attr attribute) {
    // Passes a null default, so an unset attribute comes back as null.
    return getValue(attribute, (String) null);
  }
  
  /**
   * Recupera il valore di un attributo di setup dell'immagine dinamica
   * @param attribute attributo da cercare
   * @param aDefaultValue valore restituito se l'attributo non e' impostato
   * @return valore o aDefaultValue se non trovato
   */
  public String getValue(Attr attribute, String aDefaultValue) {
    // A key mapped to null is treated the same as a missing one and yields the default.
    String value = attributes.get(attribute.getCode());
    if (value == null)
      return aDefaultValue;
    else
      return value;
  }
  
  public String getValue(Attr attribute, ImgPos pos) {
    // The positional getters take no default and return null when the substituted key is absent.
    return attributes.get(attribute.getCode(pos));
  }
  
  public String getValue(Attr attribute, int pos) {
    return attributes.get(attribute.getCode(pos));
  }
  
  public String getValue(Attr attribute, GraElem graElem) {
    return attributes.get(attribute.getCode(graElem));
  }
  
  public void setValue(Attr attribute, String value) {
    // Uses the unsubstituted code, so a per-element attribute set this way is stored under the
    // literal '%' key, e.g. "Imd%Width", which the positional getters never read.
    attributes.put(attribute.getCode(), value);
  }
  
  public void setValue(Attr attribute, ImgPos pos, String value) {
    attributes.put(attribute.getCode(pos), value);
  }
  
  public void setValue(Attr attribute, int pos, String value) {
    attributes.put(attribute.getCode(pos), value);
  }
  
  public void setValue(Attr attribute, GraElem graElem, String value) {
    attributes.put(attribute.getCode(graElem), value);
  }
 
  public void put(String stringAttribute, String value) {
    // Bypasses Attr, so any key can be stored; it shares the key space, so put("ImdWidth", v) is
    // what getValue(Attr.WIDTH) returns.
    attributes.put(stringAttribute, value);
  }
  
  @Override
  public String toString() {
    // Emits name="value" pairs separated by spaces with a trailing space, skipping empty values;
    // order follows HashMap iteration, not insertion.
    StringBuffer toString = new StringBuffer();
    Set<String> vAttributeNameSet = attributes.keySet();
    Iterator<String> attributeNameList = vAttributeNameSet.iterator();
    while(attributeNameList.hasNext()) {
      String attributeName = attributeNameList.next();
      String attributeValue = attributes.get(attributeName);
      if(StringUtility.isEmpty(attributeValue)) continue;
      toString.append(attributeName).append("=\"").append(attributeValue).append("\" ");
      
    }
    return toString.toString();
  }
  
  public float getWidth(ImgPos imgPos, float defaultValue) {
    // The float default is cast to int, so 50.7 becomes 50, and the parsed result is an integral
    // value widened back to float.
    return NumberUtils.stringToInt(getValue(Attr._WIDTH, imgPos), (int)defaultValue);
  }
  
  public float getHeight(ImgPos imgPos, float defaultValue) {
    return NumberUtils.stringToInt(getValue(Attr._HEIGHT, imgPos), (int)defaultValue);
  }
  
  public float getWidth(int imgPos, float defaultValue) {
    return NumberUtils.stringToInt(getValue(Attr._WIDTH, imgPos), (int)defaultValue);
  }
  
  public float getHeight(int imgPos, float defaultValue) {
    return NumberUtils.stringToInt(getValue(Attr._HEIGHT, imgPos), (int)defaultValue);
  }
  
  public float getWidth(GraElem graElem, float defaultValue) {
    return NumberUtils.stringToInt(getValue(Attr._WIDTH, graElem), (int)defaultValue);
  }
  
  public float getHeight(GraElem graElem, float defaultValue) {
    return NumberUtils.stringToInt(getValue(Attr._HEIGHT, graElem), (int)defaultValue);
  }
  
  
  /**
   * The default must end with one extra character that is dropped before parsing, and it must not
   * be empty, or substring throws. For example, "50%" with imgWidth 300 gives 300*50/100 = 150.
   */
  public float getWidth(ImgPos imgPos, String defaultValueStr, float imgWidth) {
    // The product is taken in float before the division and then truncated: "33%" with imgWidth
    // 250 gives 250*33/100 = 82.5, cast to 82; a stored _WIDTH for the position takes precedence
    // over this default.
    int defaultValue = (int) ((imgWidth * NumberUtils.stringToInt(defaultValueStr.substring(0, defaultValueStr.length()-1))) / 100);
    return NumberUtils.stringToInt(getValue(Attr._WIDTH, imgPos), defaultValue);
  }
  
  public float getHeight(ImgPos imgPos, String defaultValueStr, float imgHeight) {
    // Same percentage rule on the height axis: "25%" with imgHeight 200 gives 50 when no _HEIGHT
    // is stored for the position.
    int defaultValue = (int) ((imgHeight * NumberUtils.stringToInt(defaultValueStr.substring(0, defaultValueStr.length()-1))) / 100);
    return NumberUtils.stringToInt(getValue(Attr._HEIGHT, imgPos), defaultValue);
  }

  public float getFloat(Attr attr, int imgPos, float defaultValue) {
    // Works for any attribute addressed by an int position, but the text goes through stringToInt,
    // so the result is integral despite the float return type.
    return NumberUtils.stringToInt(getValue(attr, imgPos), (int)defaultValue);
  }
}
