package Telbetix.smeui.uicommand;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Classe che identifica possibili chiavi di accesso per il salvataggio un file multi-chiave.
 * Tipiche operazioni che utilizzeranno questa classe sono i comandi Salva e Nuovo (dove nuovo è da interpretarsi come Salva as...)
 * <BR/><BR/>
 * Abbiamo 2 rami di attività:<BR/>
 * 1) Questi dati servono per visualizzare una o più liste di imput (SMEui opera questa scelta se trova le chiavi valorizzate nel Xml passato nel costrutturo), 
 * da dove l'utente può recuperare le chiavi del file (x record) da aggiornare. <BR/>
 * 2) Servono a SMEui per completare attraverso delle dialog form (insertSaveInfoPanel) l'input dei dati per individuare una unica chiave.
 * In tal caso le chiavi già eventualemente presenti sono campi attivi della maschera (identificativi di campi inviati ad SMEc).
 * <BR/><BR/>
 * Istanza la classe con uno dei costruttori
 * <BR/>xxxx = new UISaveInfo(saveInfoElement);
 * <BR/>nome da utilizzare:
 * <BR/>if (xxxx.getKeyCount() > 0) {...}
 * <BR/>if (xxxx.getActionRequired()==UISaveInfo.ACTION_SAVE) {...}
 * <BR/>if (xxxx.getActionRequired()==UISaveInfo.ACTION_CANCEL) {...}
 */

public class UISaveInfo {
    /** Costante per indicare che il dato  non viene richiesto */
    public final static int KEYOBJ_NOT_REQUIRED = 0;

    /** Costante per indicare che il dato deve essere presente (null e vuoto non valgono). */
    public final static int KEYOBJ_MANDATORY = 1;

    /**
     * Costante per indicare che è dato è richiesto. Il concetto di richiesto dipende dall'uso che se ne fa.
     * In caso di Salva conviene lasciare la richiesta se validata da SMEc.
     */
    public final static int KEYOBJ_REQUIRED = 2;

    /**
     * Costante per indicare dovrebbe essere generato automaticamente è dato è richiesto.
     */
    public final static int KEYOBJ_AUTO = 3;

    /**
     * Nessun dato è bloccato.
     */
    public final static int BLOCCA_NIENTE = 0;

    /**
     * Viene segnalato di bloccare Tipo. Nota: il bloccaggio deve essere utilizzato solo in caso di salva.
     */
    public final static int BLOCCA_TIPO = 1;

    /**
     * Viene segnalato di bloccare Parametro. Nota: il bloccaggio deve essere utilizzato solo in caso di salva.
     */
    public final static int BLOCCA_PARAMETRO = 2;

    /**
     * Viene segnalato di bloccare Codice. Nota: il bloccaggio deve essere utilizzato solo in caso di salva.
     */
    public final static int BLOCCA_CODICE = 3;

    /**
     * Azione attiva richiesta: Non definita.
     */
    public final static int ACTION_NO_DEFINED = -1;

    /**
     * Azione attiva richiesta: Cancel.
     */
    public final static int ACTION_CANCEL = 10;

    /**
     * Azione attiva richiesta: Esci senza salvare.
     */
    public final static int ACTION_EXIT_NO_SAVE = 31;

    /**
     * Azione attiva richiesta: Salva.
     */
    public final static int ACTION_SAVE = 40;

    /**
     * Azione attiva richiesta: Salva as.
     */
    public final static int ACTION_SAVE_AS = 41;

    /**
     * Identifica che i campi vanno visualizzati con il formato nXXX dove n è l'oggetto e XXX il parametro.
     */
    public static final int SHOW_FIELDS = 0;

    /**
     * Identifica che i campi vanno visualizzati con la descrizione dell'oggetto.
     */
    public static final int SHOW_DESC = 1;

    /**
     * Identifica che i campi vanno visualizzati con sia il formato dell'oggetto e del parametro che la descrizione.
     */
    public static final int SHOW_DESC_FIELDS = 2;

    /**
     * Identifica che la lista di oggetti deve dare in output l'elenco dei codici.
     */
    public static final int CODS = 0;

    /**
     * Identifica che la lista di oggetti deve dare in output l'elenco degli oggetti oggetto.
     */
    public static final int OBJS = 1;

    /**
     * Prefix joined with a 1-based index to build key names. For example, K + 3 gives "K3".
     */
    private static final String K = "K";

    /**
     * Key attribute chiamato K1 rappresenta la prima chiave del determinante.
     */
    public static final String K1 = "K1";

    /**
     * Key attribute chiamato K2 rappresenta la seconda chiave del determinante.
     */
    public static final String K2 = "K2";

    /**
     * Key attribute chiamato K3 rappresenta la terza chiave del determinante.
     */
    public static final String K3 = "K3";

    /**
     * Key attribute chiamato K4 rappresenta la quarta chiave del determinante.
     */
    public static final String K4 = "K4";

    /**
     * Key attribute chiamato K5 rappresenta la quinta chiave del determinante.
     */
    public static final String K5 = "K5";

    /**
     * Key attribute chiamato K6 rappresenta la sesta chiave del determinante.
     */
    public static final String K6 = "K6";

    /**
     * Attributo chiave valido per ogni K1.. Ki... che definisce il valore dell'elemento Tipo di identificazione di un oggetto.
     */
    public static final String TIPO = "Tipo";

    /**
     * Attributo chiave valido per ogni K1.. Ki... che definisce il valore dell'elemento Parametro di identificazione di un oggetto.
     */
    public static final String PARA = "Parametro";

    /**
     * Attributo chiave valido per ogni K1.. Ki... che definisce il valore dell'elemento Codice di identificazione di un oggetto.
     */
    public static final String CODE = "Codice";

    /**
     * Attributo chiave valido per ogni K1.. Ki... che definisce il valore dell'elemento Descrizione di identificazione di un oggetto.
     */
    public static final String DESC = "Testo";

    /**
     * Attributo chiave valido per ogni K1.. Ki... che indica se le chiavi sono obbligatorie, facoltative, etc.
     */
    public static final String OBB = "Obb";

    /**
     * Attributo chiave valido per ogni K1.. Ki... che definisce se un oggetto è modificabile o meno.
     */
    public static final String MOD = "Mod";

    /** Path Xml di SMEc contenete le informazioni che verranno utilizzate da SMEui. */
    private Element iKeys = null;

    /** Contiene l'azione che SMEui dovrà eseguire ('Salva', 'Cancel' ...). */
    private int iActionRequired;

    /**
     * Rappresenta il valore di una check box che viene selezionata da SMEui. Se true, SMEec dovrà sovrascrivere
     * la riga esistente, altrimenti dovrà chiedere conferma all'utente.
     */
    private boolean iOverwrite = false;

    /**
     * Indica se uscire dopo il salvataggio (default false).
     */
    private boolean iExitAfterSave = false;

    /**
     * Valore della check box "Esci senza salvare".
     */
    private boolean iExitWithoutSave = false;

    /** Indica se l'utente deve immettere la descrizione del record. */
    private boolean iRequestDescription = false;

    /** Descrizione stringa di partenza. */
    private String iDescrizione = null;

    /**
     * Una per ogni chiave, contiene l'informazione se il campo del codice di una chiave preferisce caratteri maiuscoli o misti.
     * Come default il valore è FALSE.
     */
    private boolean[] iMaiuscoloMinuscolo = {false, false, false, false, false, false};

    /**
     * Una per ogni chiave, contiene l'informazione se si puo' modificare il campo Maiuscolo/Minuscolo
     */
    private boolean[] iMaiuscoloMinuscoloEnabled = {true, true, true, true, true, true};

    /** Una per ogni chiave. Come default il valore è TRUE. */
    private boolean[] iAcceptOnlyValid = {true, true, true, true, true, true};

    /** Una per ogni chiave. Contiene l'eventuale indicazione di mostrare solo il codice, senza tipo e parametro. Default false. */
    private boolean[] iShowOnlyCodiceField = {false, false, false, false, false, false};

    /** Una per ogni chiave. Per ogni indice i contiene TRUE se non si vuole fare vedere la riga indicata dall'indice. Default FALSE */
    private boolean[] iHideFields = {false, false, false, false, false, false};

    /** TRUE se si vogliono mostrare i campi altrimenti mostro solo il resto (default TRUE). */
    private boolean iShowInputFields = true;

    /** Default FALSE. TRUE=la casella non sarà mostrata in finestra */
    private boolean iHideCheckBoxOverwrite = false;

    /** Default FALSE. TRUE=la casella non sarà mostrata in finestra */
    private boolean iHideCheckBoxExitAfterSave = false;

    /** Tipo da passare alla funzione che deve proporre una lista di oggetti. Se null la funzione non verrà eseguita. */
    private String iListObjectTipo = null;

    /** Parametro da passare alla funzione che deve proporre una lista di oggetti. */
    private String iListObjectParametro = null;

    /** Condizioni da passare alla funzione che deve proporre una lista di oggetti. */
    private String iListObjectQuery = null;

    /** Titolo della finestra contenente l'elenco oggetti. Se null viene automaticamente costruito. */
    private String iTitleObjectList = null;

    /** Normalmente resta false. Se true il fuoco sulla prima combo vuota */
    private boolean iSetFocusOnFirstEmptyField = false;

    /**
     * Package-private field: classes in the same package can read it directly, bypassing
     * getObjGroupName's null handling.
     */
    String[] iObjGroupNames = null;

    /**
     * Istanzio la classe.
     *
     * @param pSaveInfo Se valorizzato allora il Tipo, Parametro, Codice, ... vengono presi da qui. Altrimenti
     *                  creo un template vuoto con le chiavi K1..K6.
     *                  Nota: il costruttore crea una copia di pSaveInfo, quindi ogni modifica al
     *                  paramentro non avrà effetto sul comportamento della classe.
     * @param pActionRequired Azione da far eseguire al componente SMEui (Di norma si usa Salva as),
     *                  le costanti come ACTION_SAVE_AS sono definite all'interno della classe UISaveInfo.java, es.
     * UISaveInfo.ACTION_SAVE_AS
     */
    public UISaveInfo(Element pSaveInfo, int pActionRequired) {
        // The flag after pMandatory is false, so with a null pSaveInfo the empty template takes
        // the first branch. Every key then gets Obb="2", and no code, lock or mandatory value is
        // applied.
        this(pSaveInfo, pActionRequired, null, false, false, false, false, false, false, false, false, false, false,
                false, null, false, true);
    }

    /**
     * Istanzio la classe per un'azione di Save As.
     *
     * @param pSaveInfo Se valorizzato allora il Tipo, Parametro, Codice, ... vengono presi da qui. Altrimenti
     *                  creo un template vuoto con le chiavi K1..K6.
     *                  Nota: il costruttore crea una copia di pSaveInfo, quindi ogni modifica al
     *                  paramentro non avrà effetto sul comportamento della classe.
     */
    public UISaveInfo(Element pSaveInfo) {
        // Without an explicit action, the key info is built for Save As. A null pSaveInfo follows
        // the same rules as the two-argument constructor.
        this(pSaveInfo, UISaveInfo.ACTION_SAVE_AS);
    }

    /**
     * Istanzio la classe per un'azione di Save As.
     *
     * @param pRequestDescription Indica se richiedere all'utente la descrizione.
     * @param pShowFields TRUE se si vogliono mostrare i campi altrimenti mostro solo il resto (default TRUE)
     */
    public UISaveInfo(Element pSaveInfo, boolean pRequestDescription, boolean pShowFields) {
        // A null pSaveInfo here gets the empty template with every key set to REQUIRED, as in the
        // two-argument constructor.
        this(pSaveInfo, UISaveInfo.ACTION_SAVE_AS, null, false, false, false, false, false, false, false, false, false,
                false, false, null, pRequestDescription, pShowFields);
    }

    /**
     *
     * Istanzio la classe indicando codici e modificabilità delle prime tre chiavi.
     *
     * @param pSaveInfo Se valorizzato allora il Tipo, Parametro, Codice, ... vengono presi da qui. Altrimenti
     *                  creo un template vuoto con le chiavi K1..K6.
     * Nota: il costruttore crea una copia di pSaveInfo, quindi ogni modifica al paramentro non
     *                  avrà effetto sul comportamento della classe.
     * @param pActionRequired Azione da far eseguire al componente SMEui (Di norma si usa ACTION_SAVE_AS)
     * @param pCodeKeys Codici da aggiungere al template di default (quindi viene ignorato se passato a null
     *                  o se è attivo pSaveInfo.
     * @param pK1TipoEditable False se è vietata la modifica al dato
     * @param pK1ParaEditable False se è vietata la modifica al dato
     * @param pK1CodeEditable False se è vietata la modifica al dato
     * @param pK2TipoEditable False se è vietata la modifica al dato
     * @param pK2ParaEditable False se è vietata la modifica al dato
     * @param pK2CodeEditable False se è vietata la modifica al dato
     * @param pK3TipoEditable False se è vietata la modifica al dato
     * @param pK3ParaEditable False se è vietata la modifica al dato
     * @param pK3CodeEditable False se è vietata la modifica al dato
     *
     * @param pMandatory TRUE se il dato riempito è obbligatorio.
     */
    public UISaveInfo(Element pSaveInfo, int pActionRequired, String[] pCodeKeys, boolean pK1TipoEditable,
                      boolean pK1ParaEditable, boolean pK1CodeEditable, boolean pK2TipoEditable,
                      boolean pK2ParaEditable, boolean pK2CodeEditable, boolean pK3TipoEditable,
                      boolean pK3ParaEditable, boolean pK3CodeEditable, boolean pMandatory) {
        // Passing true as the incomplete flag sends a null pSaveInfo through the else branch, so
        // pCodeKeys, the lock flags and pMandatory take effect. A non-null pSaveInfo still takes
        // the first branch and ignores them.
        this(pSaveInfo, pActionRequired, pCodeKeys, pK1TipoEditable, pK1ParaEditable, pK1CodeEditable, pK2TipoEditable,
                pK2ParaEditable, pK2CodeEditable, pK3TipoEditable, pK3ParaEditable, pK3CodeEditable, pMandatory, true,
                null, false, true);
    }

    /**
     * Inizializza l'oggetto a partire dal file funInput e dalla lista di opzioni definite dell'utente.
     */
    public UISaveInfo(UIFunInputStructure pFunInput, int pActionRequired, boolean pK1TipoEditable,
                      boolean pK1ParaEditable, boolean pK1CodeEditable, boolean pK2TipoEditable,
                      boolean pK2ParaEditable, boolean pK2CodeEditable, boolean pK3TipoEditable,
                      boolean pK3ParaEditable, boolean pK3CodeEditable, boolean pMandatory) {
        // pSaveInfo is always null here, so the keys come from the template filled by pFunInput.
        this(null, pActionRequired, null, pK1TipoEditable, pK1ParaEditable, pK1CodeEditable, pK2TipoEditable,
                pK2ParaEditable, pK2CodeEditable, pK3TipoEditable, pK3ParaEditable, pK3CodeEditable, pMandatory, true,
                pFunInput, false, true);
    }

    /**
     * Inizializza l'oggetto a partire dal file funInput.
     *
     * @param pFunInput Input è in realtà un output di SMEc che indica come si è evoluta la funzione in corso
     *                  di SMEui.
     * @param pActionRequired Azione da far eseguire al componente SMEui.
     */
    public UISaveInfo(UIFunInputStructure pFunInput, int pActionRequired) {
        // All nine editable flags are false, so K1..K3 end up at BLOCCA_CODICE, which locks Tipo,
        // Parametro and Codice. K1..K3 that have a Tipo get Obb="2", because pMandatory is false.
        this(null, pActionRequired, null, false, false, false, false, false, false, false, false, false, false, true,
                pFunInput, false, true);
    }

    /**
     *
     * Costruttore privato che mette insieme tutte le casistiche (richiamato dai costruttori pubblici).
     */
    private UISaveInfo(Element pSaveInfo, int pActionRequired, String[] pCodeKeys, boolean pK1TipoEditable,
                       boolean pK1ParaEditable, boolean pK1CodeEditable, boolean pK2TipoEditable,
                       boolean pK2ParaEditable, boolean pK2CodeEditable, boolean pK3TipoEditable,
                       boolean pK3ParaEditable, boolean pK3CodeEditable, boolean pMandatory,
                       boolean pIsSaveInfoIncomplete, UIFunInputStructure pFunInput, boolean pRequestDescription,
                       boolean pShowFields) {
        // pFunInput takes precedence: when it is given, pSaveInfo is ignored and the template is
        // built even if pSaveInfo is not null.
        if (pFunInput == null && pSaveInfo != null) {
            // Working on a clone means later edits to iKeys do not touch the caller's element, and
            // later edits by the caller do not reach this instance.
            iKeys = (Element)pSaveInfo.clone();
        } else {
            // The template always holds K1..K6 with every attribute set to an empty string, so
            // reads on it give "" rather than null.
            iKeys = DocumentHelper.createElement("Key");
            //Aggiungo tutte le K.
            iKeys.addElement(K1).addAttribute(TIPO, "").addAttribute(PARA, "").addAttribute(CODE, "").addAttribute(DESC,
                                                                                                                  "").addAttribute(MOD,
                                                                                                                                   "").addAttribute(OBB,
                                                                                                                                                    "");
            iKeys.addElement(K2).addAttribute(TIPO, "").addAttribute(PARA, "").addAttribute(CODE, "").addAttribute(DESC,
                                                                                                                  "").addAttribute(MOD,
                                                                                                                                   "").addAttribute(OBB,
                                                                                                                                                    "");
            iKeys.addElement(K3).addAttribute(TIPO, "").addAttribute(PARA, "").addAttribute(CODE, "").addAttribute(DESC,
                                                                                                                  "").addAttribute(MOD,
                                                                                                                                   "").addAttribute(OBB,
                                                                                                                                                    "");
            iKeys.addElement(K4).addAttribute(TIPO, "").addAttribute(PARA, "").addAttribute(CODE, "").addAttribute(DESC,
                                                                                                                  "").addAttribute(MOD,
                                                                                                                                   "").addAttribute(OBB,
                                                                                                                                                    "");
            iKeys.addElement(K5).addAttribute(TIPO, "").addAttribute(PARA, "").addAttribute(CODE, "").addAttribute(DESC,
                                                                                                                  "").addAttribute(MOD,
                                                                                                                                   "").addAttribute(OBB,
                                                                                                                                                    "");
            iKeys.addElement(K6).addAttribute(TIPO, "").addAttribute(PARA, "").addAttribute(CODE, "").addAttribute(DESC,
                                                                                                                  "").addAttribute(MOD,
                                                                                                                                   "").addAttribute(OBB,
                                                                                                                                                    "");
        }

        iActionRequired = pActionRequired;
        iRequestDescription = pRequestDescription;
        iShowInputFields = pShowFields;

        // The first branch runs whenever pSaveInfo is given, or when the caller declares the info
        // complete and there is no pFunInput. It only promotes keys with no usable Obb to
        // REQUIRED. The else branch applies codes, locks and the mandatory level instead.
        if ((!pIsSaveInfoIncomplete && pFunInput == null) || pSaveInfo != null) {
            //Le chiavi senza obbligatorietà (e senza Tipo) diventano richieste.
            int vKeyCount = getKeyCount();
            for (int i = 1; i <= vKeyCount; i++) {
                // getMandatoryLevel already reports REQUIRED for a key with a non-empty Tipo. So
                // this writes Obb="2" only on keys whose Tipo is empty and whose Obb is missing or
                // not "1" to "3".
                if (getMandatoryLevel(i) == KEYOBJ_NOT_REQUIRED) {
                    setMandatoryAttribute(i, KEYOBJ_REQUIRED);
                }
            }
        } else {
            // pCodeKeys wins over pFunInput. Since pFunInput is non-null only when pCodeKeys is
            // null in the public constructors, the two never combine.
            if (pCodeKeys != null) {
                //Valuto i codici da copiare.
                try {
                    setCodice1(pCodeKeys[0]);
                } catch (Exception ee) {
                }
                try {
                    setCodice2(pCodeKeys[1]);
                } catch (Exception ee) {
                }
                try {
                    setCodice3(pCodeKeys[2]);
                } catch (Exception ee) {
                }
            } else if (pFunInput != null) {
                //Valuto pFunInput.
                setKey(K1, pFunInput.getTipoOggetto1(), pFunInput.getParametroOggetto1(), pFunInput.getCodiceOggetto1());
                // setKey with four strings blanks the description, so any Testo is lost when keys
                // are loaded from pFunInput.
                setKey(K2, pFunInput.getTipoOggetto2(), pFunInput.getParametroOggetto2(), pFunInput.getCodiceOggetto2());
                setKey(K3, pFunInput.getTipoOggetto3(), pFunInput.getParametroOggetto3(), pFunInput.getCodiceOggetto3());
                setKey(K4, pFunInput.getTipoOggetto4(), pFunInput.getParametroOggetto4(), pFunInput.getCodiceOggetto4());
                setKey(K5, pFunInput.getTipoOggetto5(), pFunInput.getParametroOggetto5(), pFunInput.getCodiceOggetto5());
                setKey(K6, pFunInput.getTipoOggetto6(), pFunInput.getParametroOggetto6(), pFunInput.getCodiceOggetto6());
            }

            //Una volta ottenute le chiavi si impostano le informazioni utili per le indicazioni su lock.
            setLockLevelKey(K1, pK1TipoEditable, pK1ParaEditable, pK1CodeEditable);
            // Locks are applied only to K1..K3. K4..K6 keep the empty Mod, which decodes to
            // BLOCCA_NIENTE.
            setLockLevelKey(K2, pK2TipoEditable, pK2ParaEditable, pK2CodeEditable);
            setLockLevelKey(K3, pK3TipoEditable, pK3ParaEditable, pK3CodeEditable);
            // pMandatory true writes "1" (KEYOBJ_MANDATORY); false writes "2" (KEYOBJ_REQUIRED).
            String vMandatoryAttributeValue = pMandatory ? String.valueOf(KEYOBJ_MANDATORY) : String.valueOf(KEYOBJ_REQUIRED);
            // This is the String overload, which writes Obb only when the key has a non-empty
            // Tipo. A key filled only through pCodeKeys has an empty Tipo, so it keeps an empty
            // Obb.
            setMandatoryAttribute(K1, vMandatoryAttributeValue);
            setMandatoryAttribute(K2, vMandatoryAttributeValue);
            setMandatoryAttribute(K3, vMandatoryAttributeValue);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //I metodi seguenti si basano sulle chiavi K1, K2, ... Kn
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Tipo" della chiave "Ki" (i-esima passato).
     */
    public String getTipo(int pIndexKey) {
        // An index of zero or below returns null. An index beyond the existing keys yields ""
        // through getValue.
        if (pIndexKey <= 0) {
            return null;
        }
        return getTipo(K + (pIndexKey));
    }

    /**
     * Recupera l'attributo "Tipo" della chiave keyName.
     */
    public String getTipo(String keyName) {
        return getValue(keyName, TIPO);
    }

    /**
     * Recupera l'attributo "Parametro" della chiave "Ki" (i-esima passato).
     */
    public String getParametro(int pIndexKey) {
        if (pIndexKey <= 0) {
            return null;
        }
        return getParametro(K + (pIndexKey));
    }

    /**
     * Recupera l'attributo "Parametro" della chiave keyName.
     */
    public String getParametro(String keyName) {
        return getValue(keyName, PARA);
    }

    /**
     * Recupera l'attributo "Codice" della chiave "Ki" (i-esima passato).
     */
    public String getCodice(int pIndexKey) {
        if (pIndexKey <= 0) {
            return null;
        }
        return getCodice(K + (pIndexKey));
    }

    /**
     * Recupera l'attributo "Codice" della chiave keyName.
     */
    public String getCodice(String keyName) {
        return getValue(keyName, CODE);
    }

    /**
     * Recupera l'attributo "Testo" della chiave "Ki" (i-esima passato).
     */
    public String getTesto(int pIndexKey) {
        if (pIndexKey <= 0) {
            return null;
        }
        return getTesto(K + (pIndexKey));
    }

    /**
     * Recupera l'attributo "Testo" della chiave keyName.
     */
    public String getTesto(String keyName) {
        return getValue(keyName, DESC);
    }

    /**
     * Restituisce il livello di obbligatorietà della i-esima chiave.
     */
    public int getMandatoryLevel(int pIndexKey) {
        // An index of zero or below reports KEYOBJ_NOT_REQUIRED rather than failing.
        if (pIndexKey <= 0) {
            return KEYOBJ_NOT_REQUIRED;
        }
        return getMandatoryLevel(K + (pIndexKey));
    }

    /**
     * Restituisce il livello di obbligatorietà della chiave keyName.
     */
    public int getMandatoryLevel(String keyName) {
        // A missing Obb attribute or one outside "1".."3" decodes to KEYOBJ_NOT_REQUIRED. It is
        // then raised to REQUIRED when a Tipo is present. A stored "0" with a Tipo therefore still
        // reads as REQUIRED.
        String vValue = getValue(keyName, OBB);
        int vObb = decodeObb(vValue);
        if (vObb == KEYOBJ_NOT_REQUIRED) {
            //Valore proveniente da SMEc
            if (StringUtility.isNotEmpty(getTipo(keyName))) {
                //Viene settata di default una obbligatorietà richiesta (da 0 a 2) se è definito anche l'oggetto tipo.
                vObb = KEYOBJ_REQUIRED;
            }
        }
        return vObb;
    }

    /**
     * Restituisce il valore di bloccaggio oggetto della i-esima chiave.
     */
    public int getLockLevel(int pIndexKey) {
        // An index of zero or below reports BLOCCA_NIENTE, that is, no lock.
        if (pIndexKey <= 0) {
            return BLOCCA_NIENTE;
        }
        return getLockLevel(K + (pIndexKey));
    }

    /**
     * Restituisce il valore di bloccaggio oggetto della chiave keyName.
     */
    public int getLockLevel(String keyName) {
        String vValue = getValue(keyName, MOD);
        return decodeMod(vValue);
    }

    /**
     * restituisce TRUE se l'oggetto Tipo della i-esima chiave è modificabile.
     */
    public boolean isTipoEditable(int pIndexKey) {
        // An index of zero or below is reported as not editable.
        if (pIndexKey <= 0) {
            return false;
        }
        return isTipoEditable(K + (pIndexKey));
    }

    /**
     * restituisce TRUE se l'oggetto Tipo della chiave keyName è modificabile.
     */
    public boolean isTipoEditable(String keyName) {
        // KEYOBJ_MANDATORY has the value 1, the same as BLOCCA_TIPO, so this gives the same result
        // as isTipo1Editable for key 1.
        return isEditable(getLockLevel(keyName), KEYOBJ_MANDATORY);
    }

    /**
     * restituisce TRUE se l'oggetto Parametro della i-esima chiave è modificabile.
     */
    public boolean isParametroEditable(int pIndexKey) {
        if (pIndexKey <= 0) {
            return false;
        }
        return isParametroEditable(K + (pIndexKey));
    }

    /**
     * restituisce TRUE se l'oggetto Paramentro della chiave keyName è modificabile.
     */
    public boolean isParametroEditable(String keyName) {
        // KEYOBJ_REQUIRED has the value 2, the same as BLOCCA_PARAMETRO, so this gives the same
        // result as isParametro1Editable for key 1.
        return isEditable(getLockLevel(keyName), KEYOBJ_REQUIRED);
    }

    /**
     * restituisce TRUE se l'oggetto Codice della i-esima chiave è modificabile.
     */
    public boolean isCodiceEditable(int pIndexKey) {
        if (pIndexKey <= 0) {
            return false;
        }
        return isCodiceEditable(K + (pIndexKey));
    }

    /**
     * restituisce TRUE se l'oggetto Codice della chiave keyName è modificabile.
     */
    public boolean isCodiceEditable(String keyName) {
        // KEYOBJ_AUTO has the value 3, the same as BLOCCA_CODICE, so this gives the same result as
        // isCodice1Editable for key 1.
        return isEditable(getLockLevel(keyName), KEYOBJ_AUTO);
    }

    /**
     * restituisce TRUE se l'oggetto Testo della i-esima chiave è modificabile.
     */
    public boolean isTestoEditable(int pIndexKey) {
        if (pIndexKey <= 0) {
            return false;
        }
        return isTestoEditable(K + (pIndexKey));
    }

    /**
     * Restituisce sempre TRUE.
     */
    public boolean isTestoEditable(String keyName) {
        // keyName is not read; the description stays editable for every key, even one that does
        // not exist.
        return true;
    }

    /**
     * Imposta l'i-esima chiave.
     */
    public void setKey(int pIndexKey, Oggetto pOggetto) {
        // An index of zero or below is ignored. A positive index with no matching Ki is ignored by
        // the String overload.
        if (pIndexKey > 0) {
            setKey(K + (pIndexKey), pOggetto);
        }
    }

    /**
     * Imposta la chiave keyName.
     */
    public void setKey(String keyName, Oggetto pOggetto) {
        // A nonexistent key name is ignored, so keys beyond those present in the XML cannot be
        // created here.
        Element vKey = iKeys.element(keyName);
        if (vKey == null) {
            return;
        }
        // A null Oggetto clears Tipo, Parametro, Codice and Testo to empty strings rather than
        // leaving them unchanged.
        if (pOggetto == null) {
            pOggetto = new Oggetto("", "", "", "");
        }
        vKey.addAttribute(TIPO, pOggetto.getTipo());
        vKey.addAttribute(PARA, pOggetto.getParametro());
        vKey.addAttribute(CODE, pOggetto.getCodice());
        vKey.addAttribute(DESC, pOggetto.getDescrizione());
    }

    /**
     * Only Codice and Testo are overwritten. Tipo, Parametro, Mod and Obb keep their values, and a
     * missing key is ignored.
     */
    public void setKeyCodeDec(String keyName, String pCodice, String pDescrizione) {
        Element vKey = iKeys.element(keyName);
        if (vKey == null) {
            return;
        }
        vKey.addAttribute(CODE, pCodice);
        vKey.addAttribute(DESC, pDescrizione);
    }

    /**
     * Restituisce il numero di nodi contenuti nell'elemento Key (0 in caso di errore).
     */
    public int getKeyCount() {
        int vKeyCount = 0;

        try {
            // content() counts every child node of Key, not only the Ki elements. The result
            // equals the number of keys only when Key has no other children. On the template it is
            // 6.
            List vKeyList = iKeys.content();
            vKeyCount = vKeyList.size();
        } catch (Exception ex) {
            vKeyCount = 0;
        }

        return vKeyCount;
    }

    ///////////////////////////////////////////////////////////////////////////
    //METODI SUGGESTIVI
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //Tipo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Tipo" relativo alla prima chiave.
     */
    public String getTipo1() {
        return getValue(K1, TIPO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Parametro
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Parametro" relativo alla prima chiave.
     */
    public String getParametro1() {
        return getValue(K1, PARA);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Codice
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Codice" relativo alla prima chiave.
     */
    public String getCodice1() {
        return getValue(K1, CODE);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Testo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Descrizione" relativo alla prima chiave.
     */
    public String getTesto1() {
        return getValue(K1, DESC);
    }

    /**
     * Restituisce il livello di obbligatorietà della chiave 1.
     */
    public int getMandatoryLevel1() {
        return getMandatoryLevel(K1);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Mod
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Restituisce il valore di bloccaggio oggetto della chiave 1.
     */
    public int getLockLevel1() {
        String vValue = getValue(K1, MOD);
        return decodeMod(vValue);
    }

    ///////////////////////////////////////////////////////////////////////////
    //METODI SUGGESTIVI
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //Tipo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Tipo" relativo alla seconda chiave.
     */
    public String getTipo2() {
        return getValue(K2, TIPO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Parametro
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Parametro" relativo alla seconda chiave.
     */
    public String getParametro2() {
        return getValue(K2, PARA);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Codice
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Codice" relativo alla seconda chiave.
     */
    public String getCodice2() {
        return getValue(K2, CODE);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Testo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Descrizione" relativo alla seconda chiave.
     */
    public String getTesto2() {
        return getValue(K2, DESC);
    }

    /**
     * Restituisce il livello di obbligatorietà della chiave 2.
     */
    public int getMandatoryLevel2() {
        return getMandatoryLevel(K2);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Mod
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Restituisce il valore di bloccaggio oggetto della chiave 2.
     */
    public int getLockLevel2() {
        String vValue = getValue(K2, MOD);
        return decodeMod(vValue);
    }

    ///////////////////////////////////////////////////////////////////////////
    //METODI SUGGESTIVI
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //Tipo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Tipo" relativo alla terza chiave.
     */
    public String getTipo3() {
        return getValue(K3, TIPO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Parametro
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Parametro" relativo alla terza chiave.
     */
    public String getParametro3() {
        return getValue(K3, PARA);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Codice
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Codice" relativo alla terza chiave.
     */
    public String getCodice3() {
        return getValue(K3, CODE);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Testo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Testo" relativo alla terza chiave.
     */
    public String getTesto3() {
        return getValue(K3, DESC);
    }

    /**
     * Restituisce il livello di obbligatorietà della chiave 3.
     */
    public int getMandatoryLevel3() {
        return getMandatoryLevel(K3);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Mod
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Restituisce il valore di bloccaggio oggetto della chiave 3.
     */
    public int getLockLevel3() {
        String vValue = getValue(K3, MOD);
        return decodeMod(vValue);
    }
    ///////////////////////////////////////////////////////////////////////////
    //METODI SUGGESTIVI
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //Tipo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Tipo" relativo alla quarta chiave.
     */
    public String getTipo4() {
        return getValue(K4, TIPO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Parametro
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Parametro" relativo alla quarta chiave.
     */
    public String getParametro4() {
        return getValue(K4, PARA);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Codice
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Codice" relativo alla quarta chiave.
     */
    public String getCodice4() {
        return getValue(K4, CODE);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Testo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Testo" relativo alla quarta chiave.
     */
    public String getTesto4() {
        return getValue(K4, DESC);
    }

    /**
     * Restituisce il livello di obbligatorietà della chiave 4.
     */
    public int getMandatoryLevel4() {
        return getMandatoryLevel(K4);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Mod
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Restituisce il valore di bloccaggio oggetto della chiave 4.
     */
    public int getLockLevel4() {
        String vValue = getValue(K4, MOD);
        return decodeMod(vValue);
    }
    ///////////////////////////////////////////////////////////////////////////
    //METODI SUGGESTIVI
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //Tipo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Tipo" relativo alla quinta chiave.
     */
    public String getTipo5() {
        return getValue(K5, TIPO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Parametro
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Parametro" relativo alla quinta chiave.
     */
    public String getParametro5() {
        return getValue(K5, PARA);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Codice
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Codice" relativo alla quinta chiave.
     */
    public String getCodice5() {
        return getValue(K5, CODE);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Testo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Testo" relativo alla quinta chiave.
     */
    public String getTesto5() {
        return getValue(K5, DESC);
    }

    /**
     * Restituisce il livello di obbligatorietà della chiave 5.
     */
    public int getMandatoryLevel5() {
        return getMandatoryLevel(K5);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Mod
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Restituisce il valore di bloccaggio oggetto della chiave 5.
     */
    public int getLockLevel5() {
        String vValue = getValue(K5, MOD);
        return decodeMod(vValue);
    }
    ///////////////////////////////////////////////////////////////////////////
    //METODI SUGGESTIVI
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //Tipo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Tipo" relativo alla sesta chiave.
     */
    public String getTipo6() {
        return getValue(K6, TIPO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Parametro
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Parametro" relativo alla sesta chiave.
     */
    public String getParametro6() {
        return getValue(K6, PARA);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Codice
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Codice" relativo alla sesta chiave.
     */
    public String getCodice6() {
        return getValue(K6, CODE);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Testo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Recupera l'attributo "Testo" relativo alla sesta chiave.
     */
    public String getTesto6() {
        return getValue(K6, DESC);
    }

    /**
     * Restituisce il livello di obbligatorietà della chiave 6.
     */
    public int getMandatoryLevel6() {
        return getMandatoryLevel(K6);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Mod
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Restituisce il valore di bloccaggio oggetto della chiave 6.
     */
    public int getLockLevel6() {
        String vValue = getValue(K6, MOD);
        return decodeMod(vValue);
    }

    /**
     * Restituisce l'attributo key specificato nella chiave denominata nelle chiamate.
     */
    private String getValue(String pKeyCode, String pAttributeCode) {
        String vValue = "";

        try {
            // A missing key element makes vK null, and the resulting exception yields "". An
            // existing key without the requested attribute yields whatever attributeValue returns
            // for an absent attribute, not "".
            Element vK = iKeys.element(pKeyCode);
            vValue = vK.attributeValue(pAttributeCode);
        } catch (Exception ex) {
            vValue = "";
        }

        return vValue;
    }

    /**
     * Ritorna il valore nel formato di costante relativo all'obbligatorietà dell'oggetto.
     */
    private int decodeObb(String pObb) {
        int vObb = KEYOBJ_NOT_REQUIRED;
        // Only the exact strings "1", "2" and "3" are recognised. "0", blanks and any other text
        // all fall back to KEYOBJ_NOT_REQUIRED.
        if (!StringUtility.isEmptyString(pObb)) {
            if (StringUtility.equals("1", pObb)) {
                vObb = KEYOBJ_MANDATORY;
            } else if (StringUtility.equals("2", pObb)) {
                vObb = KEYOBJ_REQUIRED;
            } else if (StringUtility.equals("3", pObb)) {
                vObb = KEYOBJ_AUTO;
            }
        }

        return vObb;
    }

    /**
     * Ritorna il valore nel formato di costante relativo all'editabilità dei componenti dell'oggetto.
     */
    private int decodeMod(String pMod) {
        int vMod = BLOCCA_NIENTE;

        // Only the exact strings "1", "2" and "3" lock anything. Every other value, including the
        // template's empty string, means BLOCCA_NIENTE.
        if (StringUtility.equals("1", pMod)) {
            vMod = BLOCCA_TIPO;
        } else if (StringUtility.equals("2", pMod)) {
            vMod = BLOCCA_PARAMETRO;
        } else if (StringUtility.equals("3", pMod)) {
            vMod = BLOCCA_CODICE;
        }

        return vMod;
    }

    ///////////////////////////////////////////////////////////////////////////
    //METODI SUGGESTIVI
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //Tipo (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Tipo relativo alla prima chiave è modificabile.
     */
    public boolean isTipo1Editable() {
        // Tipo has the lowest threshold, so any lock level from BLOCCA_TIPO upward makes it
        // read-only.
        return isEditable(getLockLevel1(), BLOCCA_TIPO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Parametro (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Parametro relativo alla prima chiave è modificabile.
     */
    public boolean isParametro1Editable() {
        return isEditable(getLockLevel1(), BLOCCA_PARAMETRO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Codice (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Codice relativo alla prima chiave è modificabile.
     */
    public boolean isCodice1Editable() {
        // Codice is locked only at BLOCCA_CODICE or under ACTION_SAVE.
        return isEditable(getLockLevel1(), BLOCCA_CODICE);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Testo (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Restituisce sempre TRUE.
     */
    public boolean isTesto1Editable() {
        // Testo is never subject to the lock level or the action.
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    //METODI SUGGESTIVI
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //Tipo (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Tipo relativo alla seconda chiave è modificabile.
     */
    public boolean isTipo2Editable() {
        return isEditable(getLockLevel2(), BLOCCA_TIPO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Parametro (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Parametro relativo alla seconda chiave è modificabile.
     */
    public boolean isParametro2Editable() {
        return isEditable(getLockLevel2(), BLOCCA_PARAMETRO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Codice (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Codice relativo alla seconda chiave è modificabile.
     */
    public boolean isCodice2Editable() {
        return isEditable(getLockLevel2(), BLOCCA_CODICE);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Testo (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Restituisce sempre TRUE.
     */
    public boolean isTesto2Editable() {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    //METODI SUGGESTIVI
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //Tipo (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Tipo relativo alla terza chiave è modificabile.
     */
    public boolean isTipo3Editable() {
        return isEditable(getLockLevel3(), BLOCCA_TIPO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Parametro (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Parametro relativo alla terza chiave è modificabile.
     */
    public boolean isParametro3Editable() {
        return isEditable(getLockLevel3(), BLOCCA_PARAMETRO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Codice (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Codice relativo alla terza chiave è modificabile.
     */
    public boolean isCodice3Editable() {
        return isEditable(getLockLevel3(), BLOCCA_CODICE);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Testo (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Restituisce sempre TRUE.
     */
    public boolean isTesto3Editable() {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    //METODI SUGGESTIVI
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //Tipo (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Tipo relativo alla quarta chiave è modificabile.
     */
    public boolean isTipo4Editable() {
        return isEditable(getLockLevel4(), BLOCCA_TIPO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Parametro (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Parametro relativo alla quarta chiave è modificabile.
     */
    public boolean isParametro4Editable() {
        return isEditable(getLockLevel4(), BLOCCA_PARAMETRO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Codice (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Codice relativo alla quarta chiave è modificabile.
     */
    public boolean isCodice4Editable() {
        return isEditable(getLockLevel4(), BLOCCA_CODICE);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Testo (blocco)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Restituisce sempre TRUE.
     */
    public boolean isTesto4Editable() {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    //METODI SUGGESTIVI
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //Tipo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Tipo relativo alla quinta chiave è modificabile.
     */
    public boolean isTipo5Editable() {
        return isEditable(getLockLevel5(), BLOCCA_TIPO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Parametro
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Parametro relativo alla quinta chiave è modificabile.
     */
    public boolean isParametro5Editable() {
        return isEditable(getLockLevel5(), BLOCCA_PARAMETRO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Codice
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Codice relativo alla quinta chiave è modificabile.
     */
    public boolean isCodice5Editable() {
        return isEditable(getLockLevel5(), BLOCCA_CODICE);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Testo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Restituisce sempre TRUE.
     */
    public boolean isTesto5Editable() {
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    //METODI SUGGESTIVI
    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    //Tipo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Tipo relativo alla sesta chiave è modificabile.
     */
    public boolean isTipo6Editable() {
        return isEditable(getLockLevel6(), BLOCCA_TIPO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Parametro
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Parametro relativo alla sesta chiave è modificabile.
     */
    public boolean isParametro6Editable() {
        return isEditable(getLockLevel6(), BLOCCA_PARAMETRO);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Codice
    ///////////////////////////////////////////////////////////////////////////

    /**
     * restituisce TRUE se l'oggetto Codice relativo alla sesta chiave è modificabile.
     */
    public boolean isCodice6Editable() {
        return isEditable(getLockLevel6(), BLOCCA_CODICE);
    }

    ///////////////////////////////////////////////////////////////////////////
    //Testo
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Restituisce sempre TRUE.
     */
    public boolean isTesto6Editable() {
        return true;
    }

    /**
     * Helper per la gestione del bloccaggio.
     */
    private boolean isEditable(int pMod, int pLockLevel) {
        // Lock levels are cumulative. A component is locked when the key's level is at least that
        // component's threshold (Tipo 1, Parametro 2, Codice 3). ACTION_SAVE locks every component
        // whatever the level. For example, Mod "2" locks Tipo (2 >= 1) and Parametro (2 >= 2) but
        // leaves Codice editable (2 < 3), unless the action is ACTION_SAVE.
        boolean vLock = (pMod >= pLockLevel || iActionRequired == ACTION_SAVE);
        return (!vLock);
    }

    /**
     * Restituisce l'azione richiesta.
     */
    public int getActionRequired() {
        return iActionRequired;
    }

    ///////////////////////////////////////////////////////////////////////////
    //METODI SUGGESTIVI
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Restituisce TRUE se c'è da sovrascrivere.
     */
    public boolean getOverwrite() {
        return iOverwrite;
    }

    /**
     * Restituisce l'elemento Xml delle chiavi.
     */
    public Element getElementKey() {
        // The live element is returned, not a copy, so changes made through it alter this
        // instance's keys.
        return iKeys;
    }

    /**
     * Imposta l'azione richiesta.
     *
     * @param pActionRequired Se pari a UISaveInfo.ACTION_EXIT_NO_SAVE si uscirà senza salvare.
     */
    public void setActionRequired(int pActionRequired) {
        // Changing the action also changes every editable check, because ACTION_SAVE locks all
        // components.
        iActionRequired = pActionRequired;
    }

    /**
     * Utilizzato per settare dall'esterno il valore ricevuto dall'utente.
     *
     * @param pOverwrite TRUE sovrascrivo.
     */
    public void setOverwrite(boolean pOverwrite) {
        iOverwrite = pOverwrite;
    }

    //////////////////////////////////////////////////////////////////////
    // Metodi per l'impostazione dei parametri"Key" (Tipo, Parametro, Codice e Descrizione) private
    /////////////////////////////////////////////////////////////////////

    /**
     * Permette l'impostazione della Key. La descrizione è impostata a stringa vuota.
     */
    private void setKey(String pKey, String pTipo, String pParametro, String pCodice) {
        setKey(pKey, pTipo, pParametro, pCodice, "");
    }

    /**
     * Permette l'impostazione della Key (chiave identificativa).
     */
    private void setKey(String pKey, String pTipo, String pParametro, String pCodice, String pDescrizione) {
        // A nonexistent key is skipped silently. The four attributes are always written together,
        // so a null argument replaces the previous value.
        Element vKey = iKeys.element(pKey);
        if (vKey != null) {
            vKey.addAttribute(TIPO, pTipo);
            vKey.addAttribute(PARA, pParametro);
            vKey.addAttribute(CODE, pCodice);
            vKey.addAttribute(DESC, pDescrizione);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //Metodi per l'impostazione dei parametri "Key" (Tipo, Parametro, Codice e Descrizione)
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Imposta l'attributo Codice di una chiave.
     */
    public void setCodice(int pIndexKey, String pCodice) {
        if (pIndexKey <= 0) {
            return;
        }
        setKeyAttribute(K + pIndexKey, CODE, pCodice);
    }

    /**
     * Imposta l'attributo Codice della prima chiave.
     */
    public void setCodice1(String pCodice) {
        setKeyAttribute(K1, CODE, pCodice);
    }

    /**
     * Imposta l'attributo Codice della seconda chiave.
     */
    public void setCodice2(String pCodice) {
        setKeyAttribute(K2, CODE, pCodice);
    }

    /**
     * Imposta l'attributo Codice della terza chiave.
     */
    public void setCodice3(String pCodice) {
        setKeyAttribute(K3, CODE, pCodice);
    }

    /**
     * Imposta l'attributo Codice della quarta chiave.
     */
    public void setCodice4(String pCodice) {
        setKeyAttribute(K4, CODE, pCodice);
    }

    /**
     * Imposta l'attributo Codice della quinta chiave.
     */
    public void setCodice5(String pCodice) {
        setKeyAttribute(K5, CODE, pCodice);
    }

    /**
     * Imposta l'attributo Codice della sesta chiave.
     */
    public void setCodice6(String pCodice) {
        setKeyAttribute(K6, CODE, pCodice);
    }

    /**
     * Imposta l'attributo Tipo di una chiave.
     */
    public void setTipo(int pIndexKey, String pTipo) {
        if (pIndexKey <= 0) {
            return;
        }
        setKeyAttribute(K + pIndexKey, TIPO, pTipo);
    }

    /**
     * Imposta l'attributo Parametro di una chiave.
     */
    public void setParametro(int pIndexKey, String pParametro) {
        if (pIndexKey <= 0) {
            return;
        }
        setKeyAttribute(K + pIndexKey, PARA, pParametro);
    }

    /**
     * Imposta un attributo di una chiave.
     */
    private void setKeyAttribute(String pKey, String pAtrCode, String pValue) {
        // A null key name or attribute name does nothing.
        if (pKey == null || pAtrCode == null) {
            return;
        }
        // A null value is stored as an empty string, so a later read of this attribute never gives
        // null.
        if (pValue == null) {
            pValue = "";
        }
        try {
            // A missing key makes element() return null, and the exception is swallowed, so
            // setting an attribute on a nonexistent Ki does nothing.
            iKeys.element(pKey).addAttribute(pAtrCode, pValue);
        } catch (Exception ee) {
        }
    }

    /** @see java.lang.Object#toString() */
    @Override
    public String toString() {
        String vString = "";

        // iKeys is set by every constructor. The guard only matters if it is ever null, in which
        // case the result is an empty string.
        if (iKeys != null) {
            vString = "Xml Key=\n" + iKeys.asXML();
            vString += "\n AzioneRichiesta ";
            // There is no default branch. An action code not listed here leaves nothing after
            // "AzioneRichiesta".
            switch (iActionRequired) {
                case ACTION_NO_DEFINED:
                    vString += "Non definita";
                    break;
                case ACTION_CANCEL:
                    vString += "Cancel";
                    break;
                case ACTION_EXIT_NO_SAVE:
                    vString += "Esci senza salvare";
                    break;
                case ACTION_SAVE:
                    vString += LangManager.getMessage("LAB.0012");
                    break;
                case ACTION_SAVE_AS:
                    vString += LangManager.getMessage("LAB.0013");
                    break;
            }
            if (iExitWithoutSave) {
                vString += "\nEsci senza salvare";
            }
            if (iExitAfterSave) {
                vString += "\nEsci dopo salvataggio";
            }
            if (iOverwrite) {
                vString += "\nSovrascrivi";
            }
        }
        return vString;
    }

    /**
     * Imposta il livello di bloccaggio della i-esima chiave.
     */
    public void setLockLevelKey(int pIndexKey, int pLockLevel) {
        // Levels outside BLOCCA_NIENTE..BLOCCA_CODICE (0..3) are ignored silently, leaving Mod
        // unchanged.
        if (pLockLevel < BLOCCA_NIENTE || pLockLevel > BLOCCA_CODICE) {
            return;
        }
        if (pIndexKey <= 0) {
            return;
        }
        setKeyAttribute(K + pIndexKey, MOD, String.valueOf(pLockLevel));
    }

    /**
     * Imposta il livello di bloccaggio della chiave indicata.
     */
    public void setLockLevelKey(String pKey, int pLockLevel) {
        // Levels outside 0..3 are ignored silently. A null or missing pKey is also absorbed by
        // setKeyAttribute.
        if (pLockLevel < BLOCCA_NIENTE || pLockLevel > BLOCCA_CODICE) {
            return;
        }
        setKeyAttribute(pKey, MOD, String.valueOf(pLockLevel));
    }

    /**
     * Imposta l'attributo Lock sulla chiave indicata.
     */
    private void setLockLevelKey(String pKey, boolean pTipoIsEditable, boolean pParametroIsEditable,
                                 boolean pCodiceIsEditable) {
        Element vKey = iKeys.element(pKey);
        int vLockLevel = BLOCCA_NIENTE;
        // The most restrictive flag wins, and because levels are cumulative, a non-editable Codice
        // gives BLOCCA_CODICE and so also locks Tipo and Parametro, even if those were passed as
        // editable. Likewise a non-editable Parametro locks Tipo too.
        if (!pCodiceIsEditable) {
            vLockLevel = BLOCCA_CODICE;
        } else if (!pParametroIsEditable) {
            vLockLevel = BLOCCA_PARAMETRO;
        } else if (!pTipoIsEditable) {
            vLockLevel = BLOCCA_TIPO;
        }
        // vKey is not checked for null here. This is only called from the constructor's template
        // branch, where K1..K3 always exist.
        vKey.addAttribute(MOD, String.valueOf(vLockLevel));
    }

    /**
     * Imposta l'attributo Mandatory sulla chiave indicata.
     */
    private void setMandatoryAttribute(int pIndexKey, int pMandatory) {
        // Values outside 0..3 are ignored silently. Unlike the String overload, this writes Obb
        // even when the key has no Tipo.
        if (pMandatory < KEYOBJ_NOT_REQUIRED || pMandatory > KEYOBJ_AUTO) {
            return;
        }
        if (pIndexKey <= 0) {
            return;
        }
        setKeyAttribute(K + pIndexKey, OBB, String.valueOf(pMandatory));
    }

    /**
     * Imposta l'attributo Mandatory sulla chiave indicata (solo se la chiave ha un Tipo).
     */
    private void setMandatoryAttribute(String pKey, String pValue) {
        // The Tipo check makes the mandatory level meaningful only for keys that identify an
        // object type. Keys without a Tipo are left untouched.
        Element vKey = iKeys.element(pKey);
        if (vKey == null) {
            return;
        }
        String vTipo = vKey.attributeValue(TIPO);
        if (StringUtility.isEmptyString(vTipo)) {
            return;
        }
        vKey.addAttribute(OBB, pValue);
    }

    /**
     * Imposta se uscire dopo il salvataggio.
     */
    public void setExitAfterSave(boolean pExitAfterSave) {
        iExitAfterSave = pExitAfterSave;
    }

    /**
     * Indica se si deve uscire dopo il salvataggio.
     *
     * @return TRUE se l'utente ha scelto di uscire dopo il salvataggio.
     */
    public boolean getExitAfterSave() {
        return iExitAfterSave;
    }

    /**
     * Setta il valore della check box "Esci senza salvare".
     */
    public void setExitWithoutSave(boolean pExitWithoutSave) {
        iExitWithoutSave = pExitWithoutSave;
    }

    /**
     * Restituisce il valore scelto dall'utente con lo stato della check box "Esci senza salvare".
     */
    public boolean getExitWithoutSave() {
        return iExitWithoutSave;
    }

    ///////////////////////////////////////////////////////////////////////////
    //Metodi per l'impostazione dei parametri "Key" (Tipo, Parametro, Codice e Descrizione) pubblici
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Restituisce l'elenco dei codici delle chiavi K1, K2, ...
     */
    public String[] getKeyCodes() {
        // This assumes keys are named K1..Kn consecutively. A count that includes other nodes, or
        // a gap in the numbering, reads names that are absent, and those entries come back as "".
        int vKeyCount = getKeyCount();
        String[] vKeys = new String[vKeyCount];
        for (int i = 0; i < vKeyCount; i++) {
            // The index is shifted to 1-based names, so vKeys[0] holds K1's Codice.
            vKeys[i] = getCodice(K + (i + 1));
        }
        return vKeys;
    }

    /**
     * Restituisce Tipo, Parametro e Codice di ogni chiave in sequenza (almeno 3 chiavi, quindi almeno 9 elementi).
     */
    public String[] getKeyArray() {
        String[] vRet = null;
        int vKeyCount = getKeyCount();
        // Callers can always index at least nine entries. With zero or fewer keys, K1..K3 are
        // still read, and absent keys give "". For example, 2 keys yield 9 entries and 6 keys
        // yield 18.
        if (vKeyCount < 3) {
            vKeyCount = 3;
        } //Almeno 3 chiavi.

        int vRespNum = 3 * vKeyCount;
        if (vRespNum < 9) {
            vRespNum = 9;
        } //Almeno 9 elementi.

        vRet = new String[vRespNum];
        // The layout is Tipo, Parametro, Codice per key. Key i (1-based) starts at index 3*(i-1),
        // so K2's Codice is at index 5.
        for (int i = 0; i < vKeyCount; i++) {
            vRet[i * 3] = getTipo(K + (i + 1)); //Ki_TIPO;
            vRet[i * 3 + 1] = getParametro(K + (i + 1)); //Ki_PARA;
            vRet[i * 3 + 2] = getCodice(K + (i + 1)); //Ki_CODE;
        }
        return vRet;
    }

    /**
     * Restituisce una copia dell'elemento Key senza gli attributi Mod e Obb.
     */
    public Element getKeyElement() {
        // The clone keeps the detach calls from removing Mod and Obb from iKeys itself.
        Element vKeyRet = (Element)iKeys.clone();
        int vKeyCount = getKeyCount();
        Element vKey;
        // A key named in the count but absent from the copy makes vKey null. Both detaches then
        // fail silently.
        for (int i = 1; i <= vKeyCount; i++) {
            vKey = vKeyRet.element(K + (i));
            // attribute() returns null for a missing attribute, and the resulting exception is
            // swallowed, so keys without Mod or Obb are simply skipped.
            try {
                vKey.attribute(MOD).detach();
            } catch (Exception ee) {
            }
            try {
                vKey.attribute(OBB).detach();
            } catch (Exception ee) {
            }
        }
        return vKeyRet;
    }

    /**
     * Indica se si deve richiedere una descrizione all'utente.
     */
    public boolean isDescriptionRequired() {
        return iRequestDescription;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Metodi per l'accesso alle "Key"
    ///////////////////////////////////////////////////////////////////////////

    public boolean isFieldsVisible() {
        return iShowInputFields;
    }

    public boolean existKey1() {
        return existKey(K1);
    }

    public boolean existKey2() {
        return existKey(K2);
    }

    public boolean existKey3() {
        return existKey(K3);
    }

    public boolean existKey4() {
        return existKey(K4);
    }

    public boolean existKey5() {
        return existKey(K5);
    }

    public boolean existKey6() {
        return existKey(K6);
    }

    /**
     * Verifica se la chiave keyName è presente.
     */
    public boolean existKey(String keyName) {
        boolean vExistKey = false;

        try {
            // This reports only whether the element exists. A key present with all attributes
            // empty still counts as existing.
            Element vKey = iKeys.element(keyName);
            if (vKey != null) {
                vExistKey = true;
            }
        } catch (Exception ex) {
            vExistKey = false;
        }
        return vExistKey;
    }

    /**
     * Restituisce un oggetto di tipo Oggetto (comprensivo di tipo,parametro,codice e descrizione) relativo alla prima chiave.
     */
    public Oggetto getKeyObject1() {
        return getKeyObject(K1);
    }

    /**
     * Restituisce un oggetto di tipo Oggetto (comprensivo di tipo,parametro,codice e
     * descrizione) relativo alla seconda chiave.
     */
    public Oggetto getKeyObject2() {
        return getKeyObject(K2);
    }

    /**
     * Restituisce un oggetto di tipo Oggetto (comprensivo di tipo,parametro,codice e descrizione) relativo alla terza chiave.
     */
    public Oggetto getKeyObject3() {
        return getKeyObject(K3);
    }

    /**
     * Restituisce un oggetto di tipo Oggetto (comprensivo di tipo,parametro,codice e descrizione) relativo alla quarta chiave.
     */
    public Oggetto getKeyObject4() {
        return getKeyObject(K4);
    }

    /**
     * Restituisce un oggetto di tipo Oggetto (comprensivo di tipo,parametro,codice e descrizione) relativo alla quinta chiave.
     */
    public Oggetto getKeyObject5() {
        return getKeyObject(K5);
    }

    /**
     * Restituisce un oggetto di tipo Oggetto (comprensivo di tipo,parametro,codice e descrizione) relativo alla sesta chiave.
     */
    public Oggetto getKeyObject6() {
        return getKeyObject(K6);
    }

    /**
     * Restituisce un oggetto di tipo Oggetto (comprensivo di tipo,parametro,codice e descrizione) associato alla chiave indicata.
     */
    public Oggetto getKeyObject(String keyName) {
        Oggetto vKeyObject = null;

        try {
            // A missing key makes vKey null, and the exception is caught, so callers get null
            // instead of an empty Oggetto.
            Element vKey = iKeys.element(keyName);
            vKeyObject = new Oggetto(vKey.attributeValue(TIPO), vKey.attributeValue(PARA), vKey.attributeValue(CODE),
                                     vKey.attributeValue(DESC));
        } catch (Exception ex) {
            vKeyObject = null;
        }

        return vKeyObject;
    }

    /**
     * Restituisce la descrizione. Se non già scelto viene restituita una stringa vuota e mai null.
     */
    public String getDescrizione() {
        // The null is replaced lazily, so after the first call the field itself holds "" until
        // setDescrizione sets it again.
        if (iDescrizione == null) {
            iDescrizione = "";
        }
        return iDescrizione;
    }

    /**
     * Setta la descrizione di UISaveInfo.
     */
    public void setDescrizione(String pDescrizione) {
        iDescrizione = pDescrizione;
    }

    ///////////////////////////////////////////////////////////////////////////
    //Metodi per la manipolazione dell'aspetto della maschera
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Imposta se mostrare i campi di input.
     */
    public void setFieldsVisible(boolean pIsVisible) {
        this.iShowInputFields = pIsVisible;
    }

    public void setRequestDescription(boolean pIsRequest) {
        iRequestDescription = pIsRequest;
    }

    public void setMaiuscoloMinuscolo(int pKeyNum, boolean pMaiuscoloMinuscolo) {
        // The flag arrays have six entries, one per key K1..K6, so pKeyNum must be 1..6. Any other
        // value throws ArrayIndexOutOfBoundsException.
        iMaiuscoloMinuscolo[pKeyNum - 1] = pMaiuscoloMinuscolo;
    }

    public boolean getMaiuscoloMinuscolo(int pKeyNum) {
        return iMaiuscoloMinuscolo[pKeyNum - 1];
    }

    /**
     * @param pMaiuscoloMinuscoloEnabled Il valore da impostare per la chiave pKeyNum.
     */
    public void setMaiuscoloMinuscoloEnabled(int pKeyNum, boolean pMaiuscoloMinuscoloEnabled) {
        iMaiuscoloMinuscoloEnabled[pKeyNum - 1] = pMaiuscoloMinuscoloEnabled;
    }

    /**
     * @return Returns the iMaiuscoloMinuscoloEnabled.
     */
    public boolean isMaiuscoloMinuscoloEnabled(int pKeyNum) {
        return iMaiuscoloMinuscoloEnabled[pKeyNum - 1];
    }

    /**
     * Indica se alla chiave in posizione keyNum bisogna controllare che la descrizione
     * inserita sia effettivamente presente nella tabella di riferimento.
     */
    public boolean acceptOnlyValid(int pKeyNum) {
        return iAcceptOnlyValid[pKeyNum - 1];
    }

    /**
     * Indica se alla chiave in posizione keyNum bisogna controllare che la descrizione
     * inserita sia effettivamente presente nella tabella di riferimento.
     */
    public void setAcceptOnlyValid(int pKeyNum, boolean pAcceptOnlyValid) {
        // Only non-positive numbers are filtered here. A pKeyNum above 6 still throws.
        if (pKeyNum <= 0) {
            return;
        }
        iAcceptOnlyValid[pKeyNum - 1] = pAcceptOnlyValid;
    }

    /**
     * Indica se per la chiave pKeyNum deve essere mostrato il solo campo codice (senza Tipo
     * e Parametro) o tutti (default)
     */
    public void setShowOnlyCodeField(int pKeyNum, boolean pShowOnlyCodiceField) {
        // Only non-positive numbers are filtered here. A pKeyNum above 6 still throws.
        if (pKeyNum <= 0) {
            return;
        }
        iShowOnlyCodiceField[pKeyNum - 1] = pShowOnlyCodiceField;
    }

    /**
     * Restituisce TRUE se per la chiave pKeyNum deve essere mostrato il solo campo codice (senza Tipo
     * e Parametro) o tutti (default)
     */
    public boolean showOnlyCodeField(int pKeyNum) {
        return iShowOnlyCodiceField[pKeyNum - 1];
    }

    /**
     * Nasconde la riga pKeyNum.
     */
    public void hideField(int pKeyNum) {
        // There is no range check, so pKeyNum must be 1..6.
        iHideFields[pKeyNum - 1] = true;
    }

    /**
     * Ripristina la vista (default) della riga pKeyNum.
     */
    public void showField(int pKeyNum) {
        iHideFields[pKeyNum - 1] = false;
    }

    /**
     * Restituisce TRUE se la riga del campo è visibile.
     */
    public boolean isFieldVisible(int pKeyNum) {
        return !iHideFields[pKeyNum - 1];
    }

    /**
     * Nasconde la casella "Sovrascrivi".
     */
    public void hideCheckBoxOverwrite() {
        iHideCheckBoxOverwrite = true;
    }

    /**
     * Restituisce TRUE se la casella "Sovrascrivi" è visibile.
     */
    public boolean isCheckBoxOverwriteVisible() {
        return !iHideCheckBoxOverwrite;
    }

    /**
     * Nasconde la casella "Esci dopo salvataggio".
     */
    public void hideCheckBoxExitAfterSave() {
        iHideCheckBoxExitAfterSave = true;
    }

    /**
     * Restituisce TRUE se la casella "Esci dopo salvataggio" è visibile.
     */
    public boolean isCheckBoxExitAfterSaveVisible() {
        return !iHideCheckBoxExitAfterSave;
    }

    /**
     * Imposta i parametri di ricerca della funzione chiamata per proporre una lista di oggetti da cui caricare un dato già salvato oppure impostare un identificativo.
     */
    public void setListObjectParameters(String listObjectTipo, String listObjectParametro, String listObjectQuery) {
        this.iListObjectTipo = listObjectTipo;
        this.iListObjectParametro = listObjectParametro;
        this.iListObjectQuery = listObjectQuery;
    }

    /**
     * Restituisce il tipo da passare all'eventuale funzione che deve restituire una lista di già salvati. null se
     * si vuole mostrare la sola maschera di input.
     */
    public String getListObjectTipo() {
        return iListObjectTipo;
    }

    /**
     * Restituisce il parametro da passare all'eventuale funzione che deve restituire una lista di già salvati.
     */
    public String getListObjectParametro() {
        return iListObjectParametro;
    }

    /**
     * Restituisce le condizioni da passare all'eventuale funzione che deve restituire una lista di già salvati.
     */
    public String getListObjectQuery() {
        return iListObjectQuery;
    }

    /**
     * Restituisce TRUE se setListObjectParameters è stato definito
     */
    public boolean isListObjectDefined() {
        // All three values must be non-null. Passing any null to setListObjectParameters leaves
        // the list undefined.
        return (iListObjectTipo != null && iListObjectParametro != null && iListObjectQuery != null);
    }

    /**
     * Imposta il titolo della finestra di consultazione lista oggetti.
     */
    public void setTitleListObject(String pTitle) {
        iTitleObjectList = pTitle;
    }

    /**
     * Restituisce il titolo della finestra di consultazione lista oggetti.
     */
    public String getTitleListObject() {
        return iTitleObjectList;
    }

    /**
     * Imposta i nomi dei gruppi delle chiavi.
     */
    public void setObjGroupNames(String[] pObjGroupNames) {
        iObjGroupNames = pObjGroupNames;
    }

    /**
     * Restituisce il nome del gruppo della chiave pKeyNum (null se non definito).
     */
    public String getObjGroupName(int pKeyNum) {
        String vObjGroupName = null;
        try {
            // Both a null iObjGroupNames and an index outside the array are absorbed and give
            // null.
            vObjGroupName = iObjGroupNames[pKeyNum - 1];
        } catch (Exception ee) {
        }
        return vObjGroupName;
    }

    /**
     * Imposta il focus sul primo campo non completo (default no).
     */
    public void setFocusOnFirstEmptyField(boolean pSetFocus) {
        iSetFocusOnFirstEmptyField = pSetFocus;
    }

    /**
     * Restituisce se il focus va sul primo campo non completo.
     */
    public boolean getFocusOnFirstEmptyField() {
        return iSetFocusOnFirstEmptyField;
    }
}
