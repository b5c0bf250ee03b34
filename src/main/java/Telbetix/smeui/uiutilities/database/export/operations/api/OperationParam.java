/*
 * Holds the settings for one export operation as plain mutable state: the destination descriptor,
 * the grid object to read, the target table name, key and excluded-key collections, and several
 * flags and text options. Each setter stores the given reference or value without checks or
 * copies, and each getter returns exactly what was last set. Collections passed in therefore stay
 * shared with the caller.
 */
package Telbetix.smeui.uiutilities.database.export.operations.api;

import Telbetix.smeui.uidatastructure.uigridxml.UIGridXmlObject;
import Telbetix.smeui.uiutilities.database.export.api.DestinationDescriptor;

import java.util.Collection;

public class OperationParam {
    
    private DestinationDescriptor destinationDescriptor;
    private UIGridXmlObject table;
    /**
     * These three booleans and createOnlyIfMissing below start false, so an object built without
     * calling their setters leaves them off.
     */
    private boolean markKeys = false;
    private boolean concatPrimaryKey = false;
    private String tableName;
    private Collection<String> keys;
    private Collection<String> excludeKeys;
    /**
     * A single String rather than a collection; it is stored and returned unchanged.
     */
    private String notAllowNullFields;
    private boolean manageNumericValues = false;
    
    public Collection<String> getExcludeKeys() {
        return excludeKeys;
    }

    public void setExcludeKeys(Collection<String> excludeKeys) {
        this.excludeKeys = excludeKeys;
    }
    /**
     * Exposed through setModeMaxColLength and getModeMaxColLength rather than accessors named
     * after the field, and null until set.
     */
    private String calcoloLarghezzaColonna;
    private boolean createOnlyIfMissing = false;
    /**
     * Starts at -1 and is returned exactly as set; this class does not check its range.
     */
    private int maxTableNumRows = -1;

    public DestinationDescriptor getDestinationDescriptor() {
        return destinationDescriptor;
    }

    public void setDestinationDescriptor(DestinationDescriptor destinationDescriptor) {
        this.destinationDescriptor = destinationDescriptor;
    }

    public Collection<String> getKeys() {
        return keys;
    }

    public void setKeys(Collection<String> keys) {
        this.keys = keys;
    }

    public UIGridXmlObject getTable() {
        return table;
    }

    public void setTable(UIGridXmlObject table) {
        this.table = table;
    }

    public boolean getConcatPrimaryKey() {
        return concatPrimaryKey;
    }

    public void setConcatPrimaryKey(boolean concatPrimaryKey) {
        this.concatPrimaryKey = concatPrimaryKey;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public void setModeMaxColLength(String calcoloLarghezzaColonna) {
        this.calcoloLarghezzaColonna = calcoloLarghezzaColonna;
    }
    
    public String getModeMaxColLength(){
        return calcoloLarghezzaColonna;
    }

    public void setNotAllowNullFields(String vnotAllowNullFields) {
        this.notAllowNullFields = vnotAllowNullFields;
    }
    
    public String getNotAllowNullFields(){
        return notAllowNullFields;
    }

    
    /**
     * CREA/AGGIORNA TABELLA SE MANCANTE
     * 
     * @return 
     */
    public boolean isCreateOnlyIfMissing() {
        return createOnlyIfMissing;
    }

    /**
     * CREA/AGGIORNA TABELLA SE MANCANTE
     * 
     * @param createOnlyIfMissing 
     */
    public void setCreateOnlyIfMissing(boolean createOnlyIfMissing) {
        this.createOnlyIfMissing = createOnlyIfMissing;
    }

    public void setMaxTableNumRows(int maxTableNumRows) {
        this.maxTableNumRows = maxTableNumRows;
    }
    
    public int getMaxTableNumRows() {
        return maxTableNumRows;
    }

    public boolean isManageNumericValues() {
        return manageNumericValues;
    }

    public void setManageNumericValues(boolean manageNumericValues) {
        this.manageNumericValues = manageNumericValues;
    }
}
