/*
 * Maps one fixed-layout message onto eleven named NetDataField slots and moves it through two
 * queues per session: ICTS plus the session ID for sending, ISTC plus the session ID for
 * receiving. write joins the fields in array order into one string, and writeOnQueue converts
 * everything after the 69-character header to EBCDIC and may split it into several messages. read
 * and readFromQueue go the other way: they take one message, convert it from EBCDIC, size it to
 * 35000 characters and slice it into the fields by their lengths. The getters and setters find
 * fields by name through getInputDataField and size text to each field's width. The field array is
 * per-instance state shared by all of these, so a read overwrites any values a caller set: set
 * fields before write, and read them after read.
 */
package Telbetix.smeui.uicommon.ui5250service;

import Telbetix.smec_s.net.AbstractNetServer;
import Telbetix.smec_s.net.NetDataField;
import Telbetix.smec_s.net.NetDataFieldException;
import Telbetix.smec_s.utility.EbcdicUtility;
import Telbetix.smec_s.utility.ExtendedOptionPane;
import Telbetix.smec_s.utility.LogLoocup;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uicommon.UIBaseQueueService;
import Telbetix.smeui.uimainmodule.MainApplication;

public class UI5250Service extends UIBaseQueueService {

	/**
	 * Each prefix is joined directly to the session ID to name a queue. For example, session "A1"
	 * sends on "ICTSA1" and receives on "ISTCA1".
	 */
	public static final String SND_QUEUE_PREFIX = "ICTS";
	public static final String RCV_QUEUE_PREFIX = "ISTC";

	/**
	 * The array order is the wire layout used by write and both reads. The fields before Buffer
	 * take 10+10+10+10+1+10+9+1+1+7 = 69 characters, so a full message with Buffer is 30069
	 * characters.
	 */
	public NetDataField[] iMsgFields = { new NetDataField("HeaderControllo", 1, 10, 0),
			new NetDataField("Programma", 1, 10, 0),
			new NetDataField("FileVideo", 1, 10, 0),
			new NetDataField("FormatoVideo", 1, 10, 0),
			new NetDataField("TipoFormato", 1, 1, 0),
			new NetDataField("CodiceOperativo", 1, 10, 0),
			new NetDataField("NumeroRecord", 2, 9, 0),
			new NetDataField("EndOfFile", 1, 1, 0),
			new NetDataField("UltimoComando", 1, 1, 0),
			new NetDataField("CodiceRitorno", 1, 7, 0),
			new NetDataField("Buffer", 1, 30000, 0) };

	
	private boolean iFormatted = true;
	
    public UI5250Service() {    	
    }     	  

    public UI5250Service(boolean aFormattedResults) {this(); iFormatted = aFormattedResults;}


    public String getHeaderControllo()
    {
        NetDataField vData = getInputDataField("HeaderControllo");
        return StringUtility.toSizedString(vData.toString(), 10, true);
    }

    /**
     * Whatever is set here never reaches the queue, because writeOnQueue always replaces the first
     * 10 characters with "CONT" or "FINE" padded to 10 characters.
     */
    public void setHeaderControllo(String aValue)
    {
        NetDataField vData = getInputDataField("HeaderControllo");
        try
        {
            aValue = StringUtility.toSizedString(aValue, 10, true);   
            vData.setValue(aValue);
        }
        catch (NetDataFieldException exc)
        {
        	LogManager.error(LogManager.LOGGER.QUE, "UI5250Service: Format not valid for value assign", exc);
        }
    }
  
    public String getProgramma()
    {
        NetDataField vData = getInputDataField("Programma");
        return StringUtility.toSizedString(vData.toString(), 10, true);
    }

    public void setProgramma(String aValue)
    {
        NetDataField vData = getInputDataField("Programma");
        try
        {
            aValue = StringUtility.toSizedString(aValue, 10, true);   
            vData.setValue(aValue);
        }
        catch (NetDataFieldException exc)
        {
        	LogManager.error(LogManager.LOGGER.QUE, "UI5250Service: Format not valid for value assign", exc);
        }
    }
    public String getFileVideo()
    {
        NetDataField vData = getInputDataField("FileVideo");
        return StringUtility.toSizedString(vData.toString(), 10, true);
    }

    public void setFileVideo(String aValue)
    {
        NetDataField vData = getInputDataField("FileVideo");
        try
        {
            aValue = StringUtility.toSizedString(aValue, 10, true);   
            vData.setValue(aValue);
        }
        catch (NetDataFieldException exc)
        {
        	LogManager.error(LogManager.LOGGER.QUE, "UI5250Service: Format not valid for value assign", exc);
        }
    }    
    public String getFormatoVideo()
    {
        NetDataField vData = getInputDataField("FormatoVideo");
        return StringUtility.toSizedString(vData.toString(), 10, true);
    }

    public void setFormatoVideo(String aValue)
    {
        NetDataField vData = getInputDataField("FormatoVideo");
        try
        {
            aValue = StringUtility.toSizedString(aValue, 10, true);   
            vData.setValue(aValue);
        }
        catch (NetDataFieldException exc)
        {
        	LogManager.error(LogManager.LOGGER.QUE, "UI5250Service: Format not valid for value assign", exc);
        }
    }

    public String getTipoFormato()
    {
        NetDataField vData = getInputDataField("TipoFormato");
        return StringUtility.toSizedString(vData.toString(), 1, true);
    }

    /**
     * This setter writes the TipoFormato field, the same one getTipoFormato reads, sized to one
     * character.
     */
    public void setTipoFormatoVideo(String aValue)
    {
        NetDataField vData = getInputDataField("TipoFormato");
        try
        {
            aValue = StringUtility.toSizedString(aValue, 1, true);   
            vData.setValue(aValue);
        }
        catch (NetDataFieldException exc)
        {
        	LogManager.error(LogManager.LOGGER.QUE, "UI5250Service: Format not valid for value assign", exc);
        }
    }  
    public String getCodiceOperativo()
    {
        NetDataField vData = getInputDataField("CodiceOperativo");
        return StringUtility.toSizedString(vData.toString(), 10, true);
    }

    public void setCodiceOperativo(String aValue)
    {
        NetDataField vData = getInputDataField("CodiceOperativo");
        try
        {
            aValue = StringUtility.toSizedString(aValue, 10, true);   
            vData.setValue(aValue);
        }
        catch (NetDataFieldException exc)
        {
        	LogManager.error(LogManager.LOGGER.QUE, "UI5250Service: Format not valid for value assign", exc);
        }
    }
    /**
     * The cast assumes the field's stored value is an Integer. A value of any other type makes
     * this throw ClassCastException.
     */
    public Integer getNumeroRecord()
    {
        NetDataField vData = getInputDataField("NumeroRecord");
        return (Integer)vData.getValue();
    }

    /**
     * The value is stored without sizing. A rejected value is only logged, and the field keeps its
     * previous content.
     */
    public void setNumeroRecord(Integer aValue)
    {
        NetDataField vData = getInputDataField("NumeroRecord");
        try
        {
            vData.setValue(aValue);
        }
        catch (NetDataFieldException exc)
        {
        	LogManager.error(LogManager.LOGGER.QUE, "UI5250Service: Format not valid for value assign", exc);
        }
    }
    public String getEndOfFile()
    {
        NetDataField vData = getInputDataField("EndOfFile");
        return StringUtility.toSizedString(vData.toString(), 1, true);
    }

    public void setEndOfFile(String aValue)
    {
        NetDataField vData = getInputDataField("EndOfFile");
        try
        {
            aValue = StringUtility.toSizedString(aValue, 1, true);   
            vData.setValue(aValue);
        }
        catch (NetDataFieldException exc)
        {
        	LogManager.error(LogManager.LOGGER.QUE, "UI5250Service: Format not valid for value assign", exc);
        }
    }
    public String getUltimoComando()
    {
        NetDataField vData = getInputDataField("UltimoComando");
        return StringUtility.toSizedString(vData.toString(), 1, true);
    }

    public void setUltimoComando(String aValue)
    {
        NetDataField vData = getInputDataField("UltimoComando");
        try
        {
            aValue = StringUtility.toSizedString(aValue, 1, true);   
            vData.setValue(aValue);
        }
        catch (NetDataFieldException exc)
        {
        	LogManager.error(LogManager.LOGGER.QUE, "UI5250Service: Format not valid for value assign", exc);
        }
    }
    public String getCodiceRitorno()
    {
        NetDataField vData = getInputDataField("CodiceRitorno");
        return StringUtility.toSizedString(vData.toString(), 7, true);
    }

    public void setCodiceRitorno(String aValue)
    {
        NetDataField vData = getInputDataField("CodiceRitorno");
        try
        {
            aValue = StringUtility.toSizedString(aValue, 7, true);   
            vData.setValue(aValue);
        }
        catch (NetDataFieldException exc)
        {
        	LogManager.error(LogManager.LOGGER.QUE, "UI5250Service: Format not valid for value assign", exc);
        }
    }
    /**
     * The result is always sized to 30000 characters, even though write sends only the buffer's
     * own text.
     */
    public String getBuffer()
    {
        NetDataField vData = getInputDataField("Buffer");
        return StringUtility.toSizedString(vData.toString(), 30000, true);
    }

    /**
     * Unlike the other setters, the value is not sized. write appends the Buffer field without
     * padding, so this value's length decides how long the outgoing message is.
     */
    public void setBuffer(String aValue)
    {
        NetDataField vData = getInputDataField("Buffer");
        try
        {
            vData.setValue(aValue);
        }
        catch (NetDataFieldException exc)
        {
        	LogManager.error(LogManager.LOGGER.QUE, "UI5250Service: Format not valid for value assign", exc);
        }
    }    
    
    /**
     * This is a linear, case-sensitive search that returns the first field whose name matches. A
     * name not in iMsgFields returns null, and every getter and setter would then dereference it,
     * so callers must pass names exactly as they are declared in the array.
     */
    protected NetDataField getInputDataField(String aName) {
        boolean found = false;
        NetDataField vData = null;
        for (int i=0; i<iMsgFields.length; i++) {
            vData = iMsgFields[i];
            if (vData.getName().equals(aName)){
                return vData;
            }
        }
        return null;
    }


    /**
     * When aRawString is true, the message is read and sliced without checking the connection, and
     * the converted message is returned. When it is false, this delegates to the two-argument read
     * and returns null, because vResponse is never assigned on that path.
     */
    public String read(String aKey, String aSessionID, boolean aRawString)
    {
        String vResponse = null;

        if (aRawString)
        {
            
            String vRcvQueueName = RCV_QUEUE_PREFIX + aSessionID;
            vResponse = readFromQueue(aKey, vRcvQueueName, -1);
            // Sizing to 35000 characters, which is more than the 30069 that all fields take, keeps
            // every substring below in range even when a message arrives short.
            vResponse = StringUtility.toSizedString(vResponse, 35000, true);
            int vBegin = 0;

            for (int j=0; j<iMsgFields.length; j++)
            {
                NetDataField iField = iMsgFields[j];
                int vFieldLenght = iField.getLength();
                String vValue = vResponse.substring(vBegin, vBegin + vFieldLenght);
                try
                {
                    // A value the field rejects is silently dropped and the field keeps its old
                    // content. vBegin still advances, so later fields stay aligned with their
                    // offsets.
                    iField.setValue(vValue);
                }
                catch (NetDataFieldException e) {};

                vBegin = vBegin + vFieldLenght;
            };
        }
        else
        {
           read(aKey, aSessionID); 
        };

        return vResponse;
    }

    /**
     * The received message fills iMsgFields in place and nothing is returned. Callers read the
     * results afterwards through the getters.
     */
    public void read(String aKey, String aSessionID)

    {
        AbstractNetServer instance = AbstractNetServer.getInstance();
        if (instance.isConnected()){

            String vRcvQueueName = RCV_QUEUE_PREFIX + aSessionID;
            String vResponse = readFromQueue(aKey, vRcvQueueName, -1);

            vResponse = StringUtility.toSizedString(vResponse, 35000, true);
            int vBegin = 0;

            for (int j=0; j<iMsgFields.length; j++)
            {
                // The inner loop always ends in break, so its body runs exactly once for each
                // field. The slicing is therefore the same as in the raw branch of read above.
                while (true)
                {
                    NetDataField iField = iMsgFields[j];
                    int vFieldLenght = iField.getLength();
                    // The fields are consumed one after another. For example, Programma is taken
                    // from characters 10 to 20, and Buffer starts at offset 69.
                    String vValue = vResponse.substring(vBegin, vBegin + vFieldLenght);
                    try
                    {
                        iField.setValue(vValue);
                    }
                    catch (NetDataFieldException e) {};

                    vBegin = vBegin + vFieldLenght;                
                    break;

                }
            };
        }
        else
        {
            LogManager.error(LogManager.LOGGER.QUE, "Error in method requestXML in class UIXmlservice: there isn't a valid connection");
        };
    }

    /**
     * The message is sent only while the shared AbstractNetServer instance reports a connection.
     * Otherwise an error is logged and nothing is queued.
     */
    public void write(String aKey, String aSessionID)
    {
        AbstractNetServer instance = AbstractNetServer.getInstance();
        if (instance.isConnected())
        {
            String vRequest = "";

            for (int i=0; i<iMsgFields.length; i++)
            {
                // Every field except the last is added at its fixed width through toSizedString.
                // Buffer is added through toString, so a buffer holding "ABC" gives a request of
                // 69 + 3 = 72 characters.
                if (i != (iMsgFields.length - 1))
                {
                    vRequest = vRequest + iMsgFields[i].toSizedString();
                }
                else
                {
                    vRequest = vRequest + iMsgFields[i];
                };
            };

            String vSndQueueName = SND_QUEUE_PREFIX + aSessionID;
            
            // The request is logged before conversion, so the log shows the text form rather than
            // EBCDIC.
            if (LogManager.isLogComEnabled()) LogLoocup.log(LogManager.LOGGER.QUE, "1", "UI5250Service", "WRITE",  vSndQueueName, vRequest);
            writeOnQueue(aKey, vSndQueueName, vRequest);
        }
        else
        {
            LogManager.error(LogManager.LOGGER.QUE, "Error in method requestXML in class UIXmlservice: there isn't a valid connection");
        };
    }

    /**
     * aValue must be at least 69 characters long, or the substring calls below throw
     * StringIndexOutOfBoundsException. The request built by write meets this only if each header
     * field's toSizedString gives its declared width.
     */
    public void writeOnQueue(String aKey, String aQueueName, String aValue)
    {
        // The first 69 characters are the header; only the data part is converted to EBCDIC
        // and split into blocks, each sent with the header ("CONT" for all but the last, "FINE" for the last)
        String vHeaderControllo = aValue.substring(0, 10);
        String vRemainHeader = aValue.substring(10, 69);
        String vData = aValue.substring(69);

        String vEbcdData = EbcdicUtility.stringToEbcdic(vData);

        // The header is 69 characters (10+10+10+10+1+10+9+1+1+7, the sizes of every field before
        // Buffer), so 25000 - 69 = 24931 characters of converted data still fit in one message
        // alongside it. Past that, the data is cut into 24931-character blocks, each sent after
        // its own header.
        if (vEbcdData.length() > (25000 - 69))
        {
            // For example, 60000 converted characters give blocks of 24931, 24931 and 10138. The
            // first two go out marked "CONT" and the last marked "FINE", all with the same 59
            // header characters after the control field.
            String[] vDataBlocks = StringUtility.cut(vEbcdData, 25000 - 69);
            // The loop stops one block short of the end, so that only the last block is sent
            // marked "FINE".
            for (int i=0; i<vDataBlocks.length - 1; i++)
            {
                vHeaderControllo = "CONT      ";
                super.writeOnQueue(aKey, aQueueName, vHeaderControllo + vRemainHeader + vDataBlocks[i]);
            }
            vHeaderControllo = "FINE      ";           
            super.writeOnQueue(aKey, aQueueName, vHeaderControllo + vRemainHeader + vDataBlocks[vDataBlocks.length - 1]);
        }
        else
        {
            // Converted data of 24931 characters or fewer goes out as a single message. This
            // includes exactly 24931 characters and an empty buffer.
            vHeaderControllo = "FINE      ";   
            super.writeOnQueue(aKey, aQueueName, vHeaderControllo + vRemainHeader + vEbcdData);
        }

    }

    /**
     * Each message is logged in its raw form before conversion. A null read is logged as an error
     * when communication logging is on and is returned as null. Otherwise the whole message,
     * header included, is converted from EBCDIC, even though writeOnQueue converts only the data
     * part when sending.
     */
    public String readFromQueue(String aKey, String aQueueName, int aWait)
    {
        String vLett = super.readFromQueue(aKey, aQueueName, aWait);

        if (LogManager.isLogComEnabled())
        {
        	if (vLett != null) LogLoocup.log(LogManager.LOGGER.QUE, "1", "UI5250Service", "READ",  aQueueName, vLett);
        	else LogManager.error(LogManager.LOGGER.QUE, "Lettura NULLA dalla coda 5250");
        }
        if (vLett==null) {
            return null;
        } else {
            return EbcdicUtility.ebcdicToString(vLett);
        }

    }

    /**
     * When MainApplication.SERVER is set, this reads once with a wait of -1 and returns whatever
     * it gets. Otherwise it waits 10 per attempt, and after each empty read it asks the user
     * whether to give up.
     */
    public String readFromQueue_TEST(String aKey, String aQueueName, int aWait)
    {
        String vLett = null;

        try {
            int vCount=0; int vRes;
            int vMax = 10;
            if (MainApplication.SERVER) vMax = -1;
            while (true)
            {
                vLett = super.readFromQueue(aKey, aQueueName, vMax);
                if ( (vLett!=null) || (MainApplication.SERVER) ) break;            
                vCount++;
                // vCount is incremented before the prompt, so the first miss reports 10 seconds,
                // the second 20, and so on.
                vRes = ExtendedOptionPane.showConfirmDialog(null, "Attenzione: non ricevuta risposta da " + (vMax*vCount) + " secondi. Abbandono?");
                // A dialog result of 0 ends the wait with "*CANCEL" followed by "*EOF" sized to 45
                // characters. This result is returned without EBCDIC conversion and without
                // logging.
                if (vRes == 0) {
                    vLett = StringUtility.toSizedString("*EOF", 45, false);
                    return "*CANCEL" + vLett;
                }
            }
        } catch (Exception e) {};

        if (LogManager.isLogComEnabled())
        {
        	if (vLett != null) LogLoocup.log(LogManager.LOGGER.QUE, "1", "UI5250Service", "READ_TEST",  aQueueName, vLett);
        	else LogManager.error(LogManager.LOGGER.QUE, "Lettura NULLA dalla coda 5250");        	
        }
        
        return EbcdicUtility.ebcdicToString(vLett);
    }


}
