/*
 * Serialises a request into the nine fixed-width string parameters exchanged with a server
 * program, and parses the reply back into typed fields. Subclasses supply the input and response
 * field layouts through two abstract methods. prepareDataStructure packs the input values into one
 * string whose length is the larger of the two layouts. execute hands this object to
 * AbstractNetServer and retries once on failure or on an "ERROR" receipt. processResponse takes
 * the nine-slot reply, parses the receipt from slot 7, and unpacks slot 8 into the response fields
 * by a running offset. Header fields and input-condition values are set through setters before
 * execute, and the getters strip padding with trim.
 */
package Telbetix.smec_s.net;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.MainApplication;

import java.io.UnsupportedEncodingException;

/**
 * Holds the header strings, the input condition, the receipt and the reply text as per-instance
 * state, so one instance describes one exchange. Subclasses provide only the two field arrays;
 * packing and unpacking happen here.
 */
public abstract class NetBaseObject
{
    /**
     * The header fields start as empty strings rather than null, so their trimming getters can be
     * called before any setter.
     */
    protected String iTipoMessaggio    =new String();
    protected String iMessaggio        =new String();
    protected String iFunzione         =new String();
    protected String iMetodo           =new String();
    protected String iMittente         =new String();
    protected String iDestinatario     =new String();
    /**
     * Both structures are created in the constructor and are never reassigned here, so every
     * delegating setter and getter below writes to and reads from the same two objects.
     */
    protected NetInputCondition iInputCondition     =null;
    protected NetReturnReceiptStructure iReceiptStruct=null;
    /**
     * Stays null until setResponseD2 or processResponse assigns it; getResponseD2 hides the null
     * by returning "".
     */
    protected String iResponseD2=null;
    protected String iErrorMessage=null;
    /**
     * Chosen through setThrowExceptionOnExcute; when false, a failed first call in execute is
     * retried instead of thrown.
     */
    private boolean iThrowExceptionOnExcute = false;


    /**
     * Size of the array built by prepareParameters; processResponse rejects any reply whose length
     * differs from it.
     */
    public static final int NUMERO_PARAMETRI=9;


    /**
     * Widths applied by prepareParameters; the six header widths add up to 4*10 + 2*15 = 70
     * characters.
     */
    static public final int LUN_TIPO_MESSAGGIO=10;
    static public final int LUN_MESSAGGIO=10;
    static public final int LUN_FUNZIONE=10;
    static public final int LUN_METODO=10;
    static public final int LUN_MITTENTE=15;
    static public final int LUN_DESTINATARIO=15;
    /**
     * Passed as the capacity to the NetInputCondition and NetReturnReceiptStructure constructors,
     * not to NetUtil.
     */
    static public final int LUN_CONDIZIONI_INPUT=512;
    static public final int LUN_RICEVUTA_RITORNO=128;
    /**
     * Width of slot 8 in prepareParameters, the slot that carries the reply text.
     */
    static public final int LUN_JACD2=1024;


    public NetBaseObject(){
        // prepara strutture input e output
        iInputCondition= new NetInputCondition(LUN_CONDIZIONI_INPUT);
        iReceiptStruct= new NetReturnReceiptStructure(LUN_RICEVUTA_RITORNO);
    }

    /**
     * Makes at most two calls to executeProgram. The second call runs when the first throws and
     * the flag is off, or when the receipt then reads "ERROR". The receipt is not re-checked after
     * the second call, so the caller sees whatever state that call leaves.
     */
    public void execute( String aConnectionKey) {
        boolean vReadOk = true;
        try{
            AbstractNetServer.getInstance().executeProgram(aConnectionKey, this);
        }catch(Exception e){
            //scrivo l'errore, dopodicche lancio una nuova execute
            e.printStackTrace();
            // With the flag set, the first failure is wrapped and thrown at once, and no retry
            // happens.
            if(iThrowExceptionOnExcute)
                throw new Telbetix.smec_s.net.NetBaseObjectExecuteException(e);
            // Recording the failure instead of returning lets the receipt check below trigger the
            // single retry.
            vReadOk=false;
        }
        // The receipt getter trims, so a padded "ERROR     " also matches. The retry happens
        // whichever of the two conditions holds.
        if(getRicevutaRitorno().equals("ERROR") || !vReadOk){
            try{
                // Any failure here is thrown as NetBaseObjectExecuteException whatever the flag
                // says, so at most two attempts are ever made.
                AbstractNetServer.getInstance().executeProgram(aConnectionKey, this);
            }catch(Exception e){
                throw new Telbetix.smec_s.net.NetBaseObjectExecuteException(e);
            }
        }
    }





    /**
     * Builds the nine slots in a fixed order: six sized header fields, then the input condition
     * and the receipt serialised by their own structures, then the reply text sized to 1024.
     * processResponse reads slots 7 and 8 by the same positions, so the order must not change.
     */
    public String [] prepareParameters(){
        String [] vParamList=new String[NUMERO_PARAMETRI];
        vParamList[0]=NetUtil.toSizedString(iTipoMessaggio,LUN_TIPO_MESSAGGIO);
        vParamList[1]=NetUtil.toSizedString(iMessaggio,LUN_MESSAGGIO);
        vParamList[2]=NetUtil.toSizedString(iFunzione,LUN_FUNZIONE);
        vParamList[3]=NetUtil.toSizedString(iMetodo,LUN_METODO);
        vParamList[4]=NetUtil.toSizedString(iMittente,LUN_MITTENTE);
        vParamList[5]=NetUtil.toSizedString(iDestinatario,LUN_DESTINATARIO);
        // Slots 6 and 7 come from the structures' prepareStringStructure, not from NetUtil, so
        // their width is set by those classes.
        vParamList[6]=getInputCondition().prepareStringStructure();
        vParamList[7]=getReceiptStruct().prepareStringStructure();
        vParamList[8]=NetUtil.toSizedString(iResponseD2,LUN_JACD2);

        return vParamList ;
    }



    public NetInputCondition getInputCondition() {
        return iInputCondition;
    }

    public NetReturnReceiptStructure getReceiptStruct() {
        return iReceiptStruct;
    }

    /**
     * Returns "" instead of null, so callers can concatenate or measure the result without a null
     * check.
     */
    public String getResponseD2() {
        if (iResponseD2 != null) {
        return iResponseD2;
        }
        else
        {
            return "";
        }
    }

    public void setResponseD2(String aResponseD2) {
        this.iResponseD2 = aResponseD2;
    }

    /**
     * Joins the nine slots with no separator, giving the full fixed-width message as one string.
     */
    public String getDataStructureAsString(){
        String vParam[] = prepareParameters();
        String vDataString="";
        for (int i=0; i<NUMERO_PARAMETRI;i++){
            vDataString +=vParam[i];
        }
        return vDataString;

    }

    /**
     * Each slot is trimmed and prefixed with a comma, and a null slot becomes empty. The result
     * therefore starts with a comma and holds exactly nine of them: with only TipoMessaggio set to
     * "REQ" and everything else blank, it reads ",REQ,,,,,,,,".
     */
    public String toString()
    {
        String vParam[] = prepareParameters();
        StringBuilder vDataString=new StringBuilder();
        for (int i=0; i<NUMERO_PARAMETRI; i++){
            vDataString.append(",").append(vParam[i]==null?"":vParam[i].trim());
        }
        return vDataString.toString();
    }


    public void setTipoMessaggio(String aMsgType) {
        iTipoMessaggio = aMsgType;
    }


    public void setMessaggio(String aMsg) {
        iMessaggio= aMsg;
    }

    public void setFunzione(String aFun) {
        iFunzione= aFun;
    }

    public void setMetodo(String aMetodo) {
        iMetodo= aMetodo;
    }

    public void setMittente(String aMitt) {
        iMittente= aMitt;
    }


    public void setDestinatario(String aDest) {
        iDestinatario= aDest;
    }


    /**
     * From here on, setters store into the shared input condition. The matching getters further
     * down read the same slot back through trim.
     */
    public void setContesto(String aCont) {
        iInputCondition.setContesto( aCont);
    }


    public void setNrRecord(String aNrRec) {
        iInputCondition.setNrRecord(aNrRec);
    }


    public void setGriglia(String aGrid) {
        iInputCondition.setGriglia(aGrid);
    }


    public void setTipo1(String aTip) {
        iInputCondition.setTipo1(aTip);
    }


    public void setParametro1(String aParam) {
        iInputCondition.setParametro1(aParam);
    }


    public void setCodice1(String aCod) {
        iInputCondition.setCodice1(aCod);
    }


    public void setIntestazione1(String aIntest) {
        iInputCondition.setIntestazione1(aIntest);
    }


    public void setDescrizione1(String aDesc) {
        iInputCondition.setDescrizione1(aDesc);
    }


    public void setTipo2(String aTip) {
        iInputCondition.setTipo2(aTip);
    }


    public void setParametro2(String aParam) {
        iInputCondition.setParametro2(aParam);
    }


    public void setCodice2(String aCod) {
        iInputCondition.setCodice2(aCod);
    }


    public void setIntestazione2(String aIntest) {
        iInputCondition.setIntestazione2( aIntest);
    }


    public void setDescrizione2(String aDesc) {
        iInputCondition.setDescrizione2(aDesc);
    }


    public void setTipo3(String aTip) {
        iInputCondition.setTipo3(aTip);
    }


    public void setParametro3(String aParam) {
        iInputCondition.setParametro3(aParam);
    }


    public void setCodice3(String aCod) {
        iInputCondition.setCodice3(aCod);
    }


    public void setIntestazione3(String aIntest) {
        iInputCondition.setIntestazione3(aIntest);
    }


    public void setDescrizione3(String aDesc) {
        iInputCondition.setDescrizione3(aDesc);
    }


    /**
     * Writes the receipt that execute compares against "ERROR" after the first call.
     */
    public void setRicevutaRitorno(String aRic) {
        iReceiptStruct.setReceipt(aRic);
    }



    public void setCodice4(String aCod) {
        iInputCondition.setCodice4(aCod);
    }


    public void setIntestazione4(String aIntest) {
        iInputCondition.setIntestazione4(aIntest);
    }


    public void setCodice5(String aCod) {
        iInputCondition.setCodice5(aCod);
    }


    public void setIntestazione5(String aIntest) {
        iInputCondition.setIntestazione5(aIntest);
    }


    public void setCodice6(String aCod) {
        iInputCondition.setCodice6(aCod);
    }


    public void setIntestazione6(String aIntest) {
        iInputCondition.setIntestazione6(aIntest);
    }


    public void setParametroPassaggio(String aInset) {
        iInputCondition.setParametroPassaggio(aInset);
    }




    public void setTabellaNSC(String aInset) {
        iInputCondition.setTabellaNSC(aInset);
    }


    public void setParamTabCLiraE(String aInset) {
        iInputCondition.setParamTabCLiraE(aInset);
    }


    public void setIndicatore35(String aInset) {
        iInputCondition.setIndicatore35(aInset);
    }


    public void setIndicatore36(String aInset) {
        iInputCondition.setIndicatore36(aInset);
    }


    public void setDataContesto(String aInset) {
        iInputCondition.setDataContesto( aInset);
    }


    public void setQuantitaContesto(String aInset) {
        iInputCondition.setQuantitaContesto(aInset);
    }


    public void setSottoSettBLiraJ(String aInset) {
        iInputCondition.setSottoSettBLiraJ(aInset);
    }


    public void setElementoBLiraJ(String aInset) {
        iInputCondition.setElementoBLiraJ(aInset);
    }


    public void setParamPerCollJAC(String aInset) {
        iInputCondition.setParamPerCollJAC(aInset);
    }


    public void setVincoloUnoBLiraJ(String aInset) {
        iInputCondition.setVincoloUnoBLiraJ(aInset);
    }

    /**
     * Header getters trim. A value padded to width, such as "AB" stored as "AB        ", comes
     * back as "AB".
     */
    public String getTipoMessaggio() {
        return iTipoMessaggio.trim();
    }

    public String getMessaggio() {
        return iMessaggio.trim();
    }

    public String getFunzione() {
        return iFunzione.trim();
    }

    public String getMetodo() {
        return iMetodo.trim();
    }

    public String getMittente() {
        return iMittente.trim();
    }

    public String getDestinatario() {
        return iDestinatario.trim();
    }

    public String getContesto() {
        return iInputCondition.getContesto().trim();
    }

    public String getGriglia() {
        return iInputCondition.getGriglia().trim();
    }

    public String getTipo1() {
        return iInputCondition.getTipo1().trim();
    }

    public String getParametro1() {
        return iInputCondition.getParametro1().trim();
    }

    public String getCodice1() {
        return iInputCondition.getCodice1().trim();
    }

    public String getIntestazione1() {
        return iInputCondition.getIntestazione1().trim();
    }

    public String getDescrizione1() {
        return iInputCondition.getDescrizione1().trim();
    }

    public String getTipo2() {
        return iInputCondition.getTipo2().trim();
    }

    public String getParametro2() {
        return iInputCondition.getParametro2().trim();
    }

    public String getCodice2() {
        return iInputCondition.getCodice2().trim();
    }

    public String getIntestazione2() {
        return iInputCondition.getIntestazione2().trim();
    }

    public String getDescrizione2() {
        return iInputCondition.getDescrizione2().trim();
    }

    public String getTipo3() {
        return iInputCondition.getTipo3().trim();
    }

    public String getParametro3() {
        return iInputCondition.getParametro3().trim();
    }

    public String getCodice3() {
        return iInputCondition.getCodice3().trim();
    }

    public String getIntestazione3() {
        return iInputCondition.getIntestazione3().trim();
    }

    public String getDescrizione3() {
        return iInputCondition.getDescrizione3().trim();
    }

    public String getCodice4() {
        return iInputCondition.getCodice4().trim();
    }

    public String getIntestazione4() {
        return iInputCondition.getIntestazione4().trim();
    }

    public String getCodice5() {
        return iInputCondition.getCodice5().trim();
    }

    public String getIntestazione5() {
        return iInputCondition.getIntestazione5().trim();
    }

    public String getCodice6() {
        return iInputCondition.getCodice6().trim();
    }

    public String getIntestazione6() {
        return iInputCondition.getIntestazione6().trim();
    }

    /**
     * These getters are protected, so only subclasses and classes in this package can read these
     * input-condition values.
     */
    protected String getParametroPassaggio() {
        return iInputCondition.getParametroPassaggio().trim();
    }

    protected String getTabellaNSC() {
        return iInputCondition.getTabellaNSC().trim();
    }

    protected String getParamTabCLiraE() {
        return iInputCondition.getParamTabCLiraE().trim();
    }

    protected String getNonUtilizzato() {
        return iInputCondition.getNonUtilizzato().trim();
    }

    protected String getIndicatore35() {
        return iInputCondition.getIndicatore35().trim();
    }

    protected String getIndicatore36() {
        return iInputCondition.getIndicatore36().trim();
    }

    protected String getDataContesto() {
        return iInputCondition.getDataContesto().trim();
    }

    protected String getQuantitaContesto() {
        return iInputCondition.getQuantitaContesto().trim();
    }

    protected String getSottoSettBLiraJ() {
        return iInputCondition.getSottoSettBLiraJ().trim();
    }

    protected String getElementoBLiraJ() {
        return iInputCondition.getElementoBLiraJ().trim();
    }

    protected String getParamPerCollJAC() {
        return iInputCondition.getParamPerCollJAC().trim();
    }

    protected String getVincoloUnoBLiraJ() {
        return iInputCondition.getVincoloUnoBLiraJ().trim();
    }

    /**
     * Trimmed so the comparison with "ERROR" in execute ignores padding.
     */
    public String getRicevutaRitorno(){
        return iReceiptStruct.getReceipt().trim();
    }


    /**
     * The array order is the wire order. prepareDataStructure writes fields in this order and the
     * field lookups scan it. getDataPartLength and prepareDataStructure accept null here.
     */
    public abstract NetDataField[] getAllInputDataFields();

    /**
     * toDataField consumes the reply text in this array's order, each field taking its own length,
     * so the order and lengths must match what the server sends.
     */
    public abstract NetDataField[] getAllResponseDataFields();

    //----------------------------------------------------------------------------
    //metodo per ritornare il campo della Response che si vuole in base al nome
    //----------------------------------------------------------------------------
    public NetDataField getResponseDataField(String aName) throws NetDataFieldException{
        // Linear scan that stops at the first field whose name equals aName, so with duplicate
        // names the earlier field wins.
        boolean found=false;
        NetDataField vResponseDataFields[]=getAllResponseDataFields();
        NetDataField vData=null;

        for (int i=0; i<vResponseDataFields.length; i++){

            vData =vResponseDataFields[i];
            if ((vData).getName().equals(aName)){
                 found=true;
                break;
            }
        }
        // Testing the found flag, rather than vData, matters because vData still holds the last
        // field examined when no name matched.
        if (!found)
            throw new NetDataFieldException(null,NetDataFieldException.FIELD_NOT_FOUND);
        return vData;

    }
    //------------------------------------------------------------------------
    // metodo per ritornare il campo della inputDataField che si vuole in base
    // al nome
    //------------------------------------------------------------------------
    public NetDataField getInputDataField(String aName)
    throws NetDataFieldException{

        // Same first-match scan as getResponseDataField, but over the input layout.
        boolean found=false;
        NetDataField vData=null;
        NetDataField vInputDataFields[]=getAllInputDataFields();
        for (int i=0; i<vInputDataFields.length; i++){
            vData =vInputDataFields[i];
            if ((vData).getName().equals(aName)){
                 found=true;
                break;
            }
        }
        if (!found)
            throw new NetDataFieldException(null,NetDataFieldException.FIELD_NOT_FOUND);
        return vData;
    }


    //-----------------------------------------------------------------------------------
    //metodo per avere la lunghezza della DataStructure (ritorna il maggiore tra i due)
    //-----------------------------------------------------------------------------------
    protected int getDataPartLength(){
        // Both layouts share one buffer length. For example, input fields of 10, 5 and 8 give 23,
        // and response fields totalling 40 give 40, so the method returns 40. A null array counts
        // as 0.
        int vLen=0;
        int vInputLen=0;
        int vResponseLen=0;
        NetDataField vInputDataFields[]=getAllInputDataFields();
        NetDataField vResponseDataFields[]=getAllResponseDataFields();
        if (vInputDataFields !=null){
            for (int i=0; i<vInputDataFields.length; i++){
                vInputLen+=vInputDataFields[i].getLength();
            }
        }
        if (vResponseDataFields !=null){
            for (int i=0; i<vResponseDataFields.length; i++){
                vResponseLen+=vResponseDataFields[i].getLength();
            }
        }

        vLen=vInputLen>vResponseLen? vInputLen: vResponseLen;
        return vLen;
    }




    //---------------------------------------------------------------
    // metodo che ritorna una stringa a lunghezza fissa contenente
    // la struttura tutta
    //--------------------------------------------------------------
    protected String prepareDataStructure(){
        // Input fields are packed when the input array is non-null; otherwise the response layout
        // is used, so a subclass with no input layout sends its response fields.
        StringBuffer vBuffer= new StringBuffer(getDataPartLength());
        NetDataField vDataFields[]=null;
        NetDataField vData=null;
        NetDataField vInputDataFields[]=getAllInputDataFields();
        NetDataField vResponseDataFields[]=getAllResponseDataFields();
        if (vInputDataFields !=null){
            vDataFields =vInputDataFields;

        }
        else{
            vDataFields=vResponseDataFields;

        }
        for (int i=0; i<vDataFields.length; i++){
            vData=vDataFields[i];
            switch(vData.getType()){
                case NetDataField.STRING: //caso dato di tipo java.lang.String
                    // A null string value is sent as an empty string sized to the field, so the
                    // field's width is still used.
                    if ((vData).getValue()!=null)
                        vBuffer.append(NetUtil.toSizedString((String)((vData).getValue()),
                        ((vData).getLength())));
                    else{
                        vBuffer.append(NetUtil.toSizedString(new String(),
                        ((vData).getLength())));

                    }
                break;

                case NetDataField.INTEGER: //intero
                    if ((vData).getValue()!=null)
                        vBuffer.append(NetUtil.toSizedString(((Integer)((vData).getValue())).intValue(),
                        ((vData).getLength())));
                    else{
                        // A null integer is packed as 0 at the field's width.
                        vBuffer.append(NetUtil.toSizedString((new Integer(0)).intValue(),
                        ((vData).getLength())));
                    }
                break;
                case NetDataField.FLOAT: //double
                    if ((vData).getValue()!=null){
                        // Doubles are sized with both the field length and its decimal count;
                        // toDataField later splits the same width at length minus decimals to put
                        // the point back.
                        vBuffer.append(NetUtil.toSizedString(((Double)((vData).getValue())),
                        ((vData).getLength()), ((vData).getDecimals())));
                    }
                    else{
                            vBuffer.append(NetUtil.toSizedString(new Double(0),((vData).getLength()), ((vData).getDecimals())));
                    }

                break;
                case NetDataField.BOOLEAN: //booleano
                    // Booleans and the two stamp types are passed to NetUtil without the field
                    // length, so their width comes from NetUtil or from the fixed placeholders
                    // below.
                    if ((vData).getValue()!=null)
                        vBuffer.append(NetUtil.toSizedString((((Boolean)((vData).getValue())).booleanValue())));
                    else{
                        // A null boolean becomes the single character "0", which toDataField reads
                        // back as false.
                        vBuffer.append("0");
                    }
                break;
                case NetDataField.DATETIME: //NetTimeStamp
                    if ((vData).getValue()!=null){
                        vBuffer.append(NetUtil.toSizedString(((NetTimeStamp)(vData).getValue())));
                    }
                    else{
                        // Fourteen zeros match the 14-character timestamp read by toDataField,
                        // which maps an all-zero value back to a default NetTimeStamp.
                        vBuffer.append("00000000000000");
                    }
                break;
                case NetDataField.DATE: //NetDateStamp
                    if ((vData).getValue()!=null){
                        vBuffer.append(NetUtil.toSizedString(((NetDateStamp)(vData).getValue())));
                    }
                    else{
                        // Eight zeros match the 8-character date read by toDataField, which maps
                        // all zeros back to a default NetDateStamp.
                        vBuffer.append("00000000");
                    }
                break;
                default:
                    // Any type code outside the six handled ones stops packing with an unchecked
                    // exception.
                    throw new RuntimeException("Errore di programmazione: Tipo dati sconosciuto in NetDataField");
            }
        }
        // The final sizing to getDataPartLength makes the packed input as wide as the larger
        // layout, even when the response layout is longer than the input.
        return NetUtil.toSizedString( vBuffer.toString(),
                       getDataPartLength());
    }



    //--------------------------------------------------------------------
    // eseguo il processing dei vari parametri in stringa restituiti dalla
    // CLIENT.execute, uniformando tutto per l'utente
    //--------------------------------------------------------------------
    public void processResponse(String aResponse[]){
        // The reply must have exactly NUMERO_PARAMETRI entries; any other count is treated as a
        // programming error.
        if (aResponse.length !=NUMERO_PARAMETRI) {
        throw new RuntimeException("NetBaseObject:Errore di programmazione");
        }
        // Only slots 7 and 8 change state; slots 0 to 6 of the reply are only logged.
        iReceiptStruct.processReceipt(aResponse[7]);
        StringBuffer vD2=new StringBuffer(aResponse[8]);
        // The raw reply text is kept before decoding, so getResponseDataField values and
        // getResponseD2 come from the same string.
        iResponseD2=vD2.toString();
        // Logging runs when any of the three MainApplication flags is on, and empty slots are left
        // out.
        if (MainApplication.LOG_COM || MainApplication.DBG_STARTUP || MainApplication.DEBUG)
        {
            LogManager.logSYSOUT("JAJAC0 CALL");
            for (int i=0;i<aResponse.length;i++){
                if (StringUtility.isNotEmptyString(aResponse[i])) {
                    LogManager.logSYSOUT("response param["+i+"]="+aResponse[i]);
                }
            }
        }
        // Decoding runs after the receipt and reply text are stored, so those stay set even if
        // decoding throws partway through.
        toDataField(aResponse[8]);

    }


    //----------------------------------------------------------------------------------
    //metodo per estrarre l'informazione dalla stringona
    // che viene ritornata dal server e scriverla nei vari DataFields
    //----------------------------------------------------------------------------------

    protected void toDataField(String aString){
        NetDataField vData=null;
        NetDataField vResponseDataFields[]=getAllResponseDataFields();
        if (vResponseDataFields!=null){
            // Each field consumes its own length from the running offset. A reply shorter than the
            // sum of the lengths makes substring throw StringIndexOutOfBoundsException, which is
            // not caught here.
            int vOffset=0;
            for (int i=0; i<vResponseDataFields.length; i++){
                vData=vResponseDataFields[i];
                try{

                    //se la stringa di partenza e' vuota, ogni campo
                    //riceve il valore di default del suo tipo
                    if (aString.length()==0){
                        // In this branch no offset is consumed and every field gets its type's
                        // default.
                        switch (vData.getType()){
                            case NetDataField.STRING:
                                String vTemp=new String();
                                vData.setValue(vTemp);
                            break;
                            case NetDataField.INTEGER:
                                vData.setValue( new Integer(0));
                            break;
                            case NetDataField.FLOAT:
                                vData.setValue( new Double(0));
                            break;
                            case NetDataField.BOOLEAN:
                                vData.setValue( new Boolean(false));
                            break;
                            case NetDataField.DATETIME:
                                vData.setValue( new NetTimeStamp());
                            break;
                            case NetDataField.DATE:
                                vData.setValue( new NetDateStamp());
                            break;
                        }
                    }

                    else{
                        byte[] vTmpValue=null;
                        String vTemp=null;
                        switch (vData.getType()){

                            case NetDataField.STRING:
                            {
                                int vLen=vData.getLength();
                                try {
                                    // The slice is kept with its padding; callers that need the
                                    // bare text must trim it.
                                    vTmpValue=aString.substring(vOffset, vOffset+vLen).getBytes("UTF-8");
                                    vTemp=new String(vTmpValue, "UTF-8");
                                } catch (UnsupportedEncodingException vExc) {
                                    LogManager.error("Error encoding");
                                }
                                vData.setValue( vTemp);
                                vOffset+=vLen;
                                break;
                            }
                            case NetDataField.INTEGER:
                            {
                                int vLen=vData.getLength();
                                try {
                                    vTmpValue=aString.substring(vOffset, vOffset+vLen).getBytes("UTF-8");
                                    vTemp=new String(vTmpValue, "UTF-8");
                                    // Integer parsing allows a leading sign but no spaces, so a
                                    // slice like "  42" falls to the NumberFormatException branch
                                    // and becomes 0.
                                    vData.setValue( new Integer(vTemp));
                                }
                                catch (NumberFormatException NfExc){
                                    vData.setValue( new Integer(0));
                                } catch (UnsupportedEncodingException vExc) {
                                    LogManager.error(vExc);
                                }
                                vOffset+=vLen;
                            break;
                            }
                            case NetDataField.FLOAT:
                            {
                                int vLen=vData.getLength();
                                try {
                                    vTmpValue=aString.substring(vOffset, vOffset+vLen).getBytes("UTF-8");
                                    vTemp=new String(vTmpValue, "UTF-8");
                                } catch (UnsupportedEncodingException e) {

                                }
                                // A decimal point is inserted after length minus decimals
                                // characters. With length 7 and decimals 2, the slice "0012345"
                                // becomes "00123.45", which is 123.45.
                                String vTemp2=new String(vTemp);
                                // parte intera, punto decimale, parte decimale
                                vTemp=vTemp2.substring(0, vData.getLength()-vData.getDecimals());
                                vTemp=vTemp+'.';
                                int da =(vData.getLength()-vData.getDecimals());
                                vTemp2.substring(da, vLen);
                                vTemp=vTemp+vTemp2.substring(vData.getLength()-vData.getDecimals(),
                                vData.getLength());

                                try{
                                    vData.setValue( new Double(vTemp));
                                }
                                catch (NumberFormatException NfExc){
                                    // An unparsable slice, for example one holding letters,
                                    // becomes 0.0, and the offset still advances by the field
                                    // length.
                                    vData.setValue( new Double(0));
                                }
                                vOffset+=vLen;
                            break;
                            }
                            case NetDataField.BOOLEAN:
                            {

                                int vLen=vData.getLength();
                                try {
                                    // The boolean slice uses the field's own length and is read as
                                    // an integer: exactly 1 gives true; any other number or
                                    // unparsable text gives false.
                                    vTmpValue=aString.substring(vOffset, vOffset+vLen).getBytes("UTF-8");
                                } catch (UnsupportedEncodingException vExc) {
                                    LogManager.error(vExc);
                                }
                                vTemp=new String(vTmpValue);
                                Integer vVal=null;
                                try{
                                    vVal=new Integer(vTemp);
                                    if (vVal.equals(new Integer(1)))
                                        vData.setValue(new Boolean(true));
                                    else
                                        vData.setValue(new Boolean(false));
                                }
                                catch(NumberFormatException exc){
                                    vData.setValue(new Boolean(false));
                                }
                                vOffset+=vLen;
                            }
                                break;

                            case NetDataField.DATETIME:
                            {
                                int vYear=0;
                                int vMonth=0;
                                int vDay=0;
                                int vHour=0;
                                int vMinute=0;
                                int vSecond=0;
                                try{
                                    // The timestamp always reads 14 characters: year 0-3, month
                                    // 4-5, day 6-7, hour 8-9, minute 10-11, second 12-13. The
                                    // offset, however, advances by the field's length, so that
                                    // length should be 14 for the next field to line up.
                                    vTmpValue=aString.substring(vOffset, vOffset+14).getBytes("UTF-8");
                                    vYear=new Integer(new String(vTmpValue,0,4));
                                    vMonth=new Integer(new String(vTmpValue,4,2));
                                    vDay=new Integer(new String(vTmpValue,6,2));
                                    vHour=new Integer(new String(vTmpValue,8,2));
                                    vMinute=new Integer(new String(vTmpValue,10,2));
                                    vSecond=new Integer(new String(vTmpValue,12,2));
                                    // When every part parses as zero, as with the fourteen-zero
                                    // placeholder, the default NetTimeStamp is stored instead of a
                                    // constructed one.
                                    if (vYear+vMonth+vDay+vHour+vMinute+vSecond==0)
                                        vData.setValue(new NetTimeStamp());
                                    else{
                                        // A wire month of 01 reaches the NetTimeStamp constructor
                                        // as 0.
                                        vMonth-=1; //mese va da 0 a 11


                                        vData.setValue(new NetTimeStamp(vYear,vMonth,vDay,
                                                    vHour,vMinute, vSecond));
                                    }
                                }
                                catch(NumberFormatException exc){
                                    vData.setValue(new NetTimeStamp());
                                } catch (UnsupportedEncodingException e) {
                                }

                                vOffset+=vData.getLength();

                            }
                                break;


                            case NetDataField.DATE:
                            {
                                int vYearD=0;
                                int vMonthD=0;
                                int vDayD=0;
                                try
                                {
                                    try {
                                        // The date always reads 8 characters (year 0-3, month 4-5,
                                        // day 6-7), while the offset advances by the field length.
                                        vTmpValue=aString.substring(vOffset, vOffset+8).getBytes("UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                    }
                                    vYearD=new Integer(new String(vTmpValue,0,4));
                                    vMonthD=new Integer(new String(vTmpValue,4,2));
                                    vDayD=new Integer(new String(vTmpValue,6,2));

                                    // An "00000000" date maps back to the default NetDateStamp,
                                    // matching what prepareDataStructure writes for a null date.
                                    if (vYearD+vMonthD+vDayD==0)
                                    {
                                        vData.setValue(new NetDateStamp());
                                    }
                                    else
                                    {
                                        // A wire month of 12 reaches the NetDateStamp constructor
                                        // as 11.
                                        vMonthD-=1; //mese va da 0 a 11
                                        vData.setValue(new NetDateStamp(vYearD,vMonthD,vDayD));
                                    }
                                }
                                catch(NumberFormatException exc){
                                    vData.setValue(new NetDateStamp());

                                }
                                vOffset+=vData.getLength();
                            }
                            break;
                        }
                    }

                }
                catch(NetDataFieldException ex){
                    // A NetDataFieldException from any step for this field is logged, and the loop
                    // continues with the next field.
                    LogManager.logSYSOUT("Errore di programmazione NetBaseObject.toDataField");
                }
            }
        }
    }



	/**
	 * When true, the first failed call in execute is thrown at once as
	 * NetBaseObjectExecuteException instead of being retried.
	 */
	public void setThrowExceptionOnExcute(boolean aThrowExceptionOnExcute) {
		this.iThrowExceptionOnExcute = aThrowExceptionOnExcute;
	}



}
