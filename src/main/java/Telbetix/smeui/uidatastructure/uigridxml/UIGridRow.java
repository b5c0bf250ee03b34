/*
 * Holds one data row of an XML grid as decoded strings, one per column. The element constructor
 * reads the row's attributes and splits its pipe-delimited Fld attribute, then buildValues aligns
 * the pieces to the columns, turns escape tokens back into pipes and line breaks, and normalises
 * numeric cells through elaborateNumericValue. Normalising mutates the shared UIGridColumn
 * objects: it adds each numeric value to the column total and can raise the column's decimal
 * count. getXml writes the row back in the same escaped form. For jxls export, setIndex and
 * setUIGridXmlObject link the row to its grid so get and getValuesJxls can return formatted cells.
 */
package Telbetix.smeui.uidatastructure.uigridxml;

import Telbetix.smec_s.utility.TelbetixUtility;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.util.ArrayList;
import java.util.Arrays;

import org.dom4j.Element;

public class UIGridRow {
	
    Element iRowElement = null;
	private String iTipo = null;
	private String iParametro = null;
	private String iCodice = null;
	private String iFld =null;
	private String[] iValues = null;
	UIGridColumn[] iColumns = null;
	String iDecimalSeparator = ",";
	String iThousandSeparator = ".";
	private int iIndex;
	private UIGridXmlObject iUxo;
	/**
	 * True when Fld already holds blank slots for formula columns, so buildValues must not insert
	 * them again; it is written back as FSp.
	 */
	private boolean iFormulaSpaceInserted = false;
	
	public UIGridRow(String aTipo, String aParametro, String aCodice, String[] aValues){
		iTipo = aTipo;
		iParametro = aParametro;
		iCodice = aCodice;
		iValues = aValues;
	}
	
    public UIGridRow(UIGridColumn[] aColums, Element aRowElement, String aDecimalSeparator, String aThousandSeparator) {
        iColumns = aColums;
        iRowElement = aRowElement;
        iTipo = iRowElement.attributeValue("Tipo");
        iParametro = iRowElement.attributeValue("Parametro");
        iCodice = iRowElement.attributeValue("Codice");
        iFld = iRowElement.attributeValue("Fld");
        // Any FSp value other than a case-insensitive Yes, or a missing attribute, leaves the flag
        // false.
        iFormulaSpaceInserted = "Yes".equalsIgnoreCase(iRowElement.attributeValue("FSp"));
		// A null or empty decimal separator keeps the default comma.
		if(StringUtility.isNotEmptyString(aDecimalSeparator))
			iDecimalSeparator = aDecimalSeparator;
        if(aThousandSeparator != null)
	        iThousandSeparator = aThousandSeparator.trim();
        buildValues();
    }
	
	public String getTipo(){
		return iTipo;
	}
	
	public String getParametro(){
		return iParametro;
	}
	
	public String getCodice(){
		return iCodice;
	}
	
	public String getFld(){
		return iFld;
	}
	
	public String[] getValues(){
		return iValues;
	}
	
	private void buildValues() {
        String[] vValues = StringUtility.words(getFld(), "|");
        ArrayList<String> vValuesListForFormulas = new ArrayList<>(Arrays.asList(vValues));
        boolean vApplySpaceInserted = false;
        for (int vI = 0; vI < iColumns.length; vI++) {
            // The flag is only set after the loop, so every formula column gets a blank slot in
            // this pass, not just the first one.
            if (iColumns[vI].hasFormula() && !isFormulaSpaceInserted()) {
                // If the column index is past the end of the list, blanks are added first so that
                // add(vI, "") gets a valid position.
                if (vI > vValuesListForFormulas.size()) {
                    for (int vJ = vValuesListForFormulas.size(); vJ < vI; vJ++) {
                        vValuesListForFormulas.add(vJ, "");
                    }
                }
                vValuesListForFormulas.add(vI, "");
                vApplySpaceInserted = true;
            }
        }
        if (vApplySpaceInserted)
            setFormulaSpaceInserted(vApplySpaceInserted);
        vValues = vValuesListForFormulas.toArray(new String[vValuesListForFormulas.size()]);
        
        
        iValues = new String[iColumns.length];
        ArrayList<String> vValuesList = new ArrayList<>(Arrays.asList(vValues));
        // Too few Fld pieces are padded with empty strings up to the column count, so every column
        // has a value.
        if (iColumns.length > vValues.length) {
            for (int vI = 0; vI < (iColumns.length - vValues.length); vI++) {
                vValuesList.add("");
            }
        }
        vValues = vValuesList.toArray(new String[iColumns.length]);
        
        for (int x = 0; x < iColumns.length; x++) {
            if (iColumns != null && iColumns.length > x) {
                // The combined CR and LF token is replaced before the single tokens so that the
                // pair becomes one newline. CR becomes newline and LF becomes carriage return,
                // which undoes the mapping used by getXml.
                if (vValues[x] != null && StringUtility.contains(vValues[x], "_$_PIPE_$_", true))
                    vValues[x] = StringUtility.replace(vValues[x], "_$_PIPE_$_", "|");
                if (vValues[x] != null && StringUtility.contains(vValues[x], "_$_CR_$_".concat("_$_LF_$_"), true))
                    vValues[x] = StringUtility.replace(vValues[x], "_$_CR_$_".concat("_$_LF_$_"), "\n");
                if (vValues[x] != null && StringUtility.contains(vValues[x], "_$_CR_$_", true))
                    vValues[x] = StringUtility.replace(vValues[x], "_$_CR_$_", "\n");
                if (vValues[x] != null && StringUtility.contains(vValues[x], "_$_LF_$_", true))
                    vValues[x] = StringUtility.replace(vValues[x], "_$_LF_$_", "\r");
                if (TelbetixUtility.isNumericObject(iColumns[x].getTipoTelbetix())) {
                    vValues[x] = StringUtility.trim(vValues[x]);
                    // An empty numeric cell becomes 0, so it is added to the column total as zero.
                    if ("".equalsIgnoreCase(vValues[x]))
                        vValues[x] = "0";
                    if (vValues[x].endsWith(","))
                        vValues[x] = vValues[x].substring(0, vValues[x].length() - 1);
                    vValues[x] = elaborateNumericValue(vValues[x], iColumns[x], iDecimalSeparator);
                    vValues[x] = StringUtility.trim(vValues[x]);
                }
            }
            iValues[x] = StringUtility.rightTrim(vValues[x]);
        }
    }

    /**
     * With auto-decimal, a trailing minus is held back, trailing zeros after the separator are
     * dropped, and the decimals are filled out to the column's count or the count is raised to
     * fit. For example, 3,1400- with one decimal becomes 3,14 and the column count is set to 2,
     * giving 3,14-. The result, if it parses, is then added to the column total.
     */
    public String elaborateNumericValue(String aValue, UIGridColumn aColumn, String aDecimalSeparator) {
        String vDecimalSeparator = StringUtility.isEmptyString(aDecimalSeparator) ? "," : aDecimalSeparator;
        String vValue = aValue;
        if (aColumn != null && aColumn.isAutoDecimal()) {
            String vIntPart = "", vSign = "", vDecPart = "";
            if (vValue.endsWith("-")) {
                vSign = "-";
                vValue = vValue.substring(0, vValue.length() - 1);
            }    
            // The separator check means zeros are stripped only from a fractional part. Without
            // it, 10 would lose its zero.
            if (vValue.indexOf(vDecimalSeparator) > -1 && vValue.endsWith("0")) 
                vValue = StringUtility.stripTrailingChar(vValue, '0');
            if (vValue.contains(vDecimalSeparator)) {
                vIntPart = vValue.substring(0, vValue.indexOf(vDecimalSeparator));
                vDecPart = vValue.substring(vValue.indexOf(vDecimalSeparator) + 1);
            } else {
                vIntPart = vValue;
                vDecPart = "";
            }
            if (vDecPart.length() < aColumn.getNumDec())
                vDecPart = StringUtility.toSizedString(vDecPart, aColumn.getNumDec(), true, '0');
            else
                aColumn.setNumDec(vDecPart.length());
            vValue = vIntPart;
            if (vDecPart.length() > 0)
                vValue = vValue + vDecimalSeparator + vDecPart;
            // The sign is put back at the end, keeping the trailing-minus form of the input.
            vValue += vSign;
        }
        if (aColumn != null) {
            int vDecSepIndex = vValue.indexOf(vDecimalSeparator);
            int vDec = 0;
            if (vDecSepIndex > -1)
                vDec = vValue.substring(vDecSepIndex + 1).length();
            // The decimal count passed in is taken from the final string. A null result means no
            // number could be read, and the total is left unchanged.
            Double vValueTest = TelbetixUtility.codeToDouble(vValue, vValue.length(), vDec, false);
            if (vValueTest != null)
                aColumn.setTotal(aColumn.getTotal() + vValueTest);
        }
        return vValue;
    }
    
    public String getXml(){
        return getXml(false);
    }
    
	/**
	 * When aOnlyDataGrid is true, only the Fld attribute is written.
	 */
	public String getXml(boolean aOnlyDataGrid){
		StringBuffer vStrBuff = new StringBuffer();
		vStrBuff.append("<Riga ");
		if(!aOnlyDataGrid)
			vStrBuff.append("Tipo=\"").append(UIXmlUtilities.encodeString(iTipo)).append("\" "). 
			append("Parametro=\"").append(UIXmlUtilities.encodeString(iParametro)).append("\" ").
			append("FSp=\"").append(isFormulaSpaceInserted() ? "Yes" : "No").append("\" ").
			append("Codice=\"").append(UIXmlUtilities.encodeString(iCodice)).append("\" ");
		vStrBuff.append("Fld=\"");
		for(int j = 0; j < iValues.length; j++){
			String vValue = UIXmlUtilities.encodeString(iValues[j]);
			// Each value is XML-encoded first, then its pipes and line breaks become the tokens
			// that buildValues decodes, so they cannot clash with the pipe delimiter.
			vStrBuff.append(StringUtility.replace(StringUtility.replace(StringUtility.replace(vValue, "|", "_$_PIPE_$_"), "\n", "_$_CR_$_"), "\r", "_$_LF_$_") );
			if (j + 1 < iValues.length)
                vStrBuff.append('|');
		}
			vStrBuff.append("\"/>\n");
		return vStrBuff.toString();
	}
	
	/**
	 * Appends aNewColumnNumber empty strings to the values. The column array is left as it is.
	 */
	public void addEmptyValues(int aNewColumnNumber){
		String[] vNewValues = new String[iValues.length+aNewColumnNumber];
		System.arraycopy(iValues, 0, vNewValues, 0, iValues.length);
		for(int vI=iValues.length; vI<vNewValues.length; vI++)
			vNewValues[vI] = "";
		iValues = vNewValues;  
	}
	
	
	public boolean isFormulaSpaceInserted(){
	    return iFormulaSpaceInserted;
	}
	
	public void setFormulaSpaceInserted(boolean aB){
	    iFormulaSpaceInserted = aB;
	}
	
	/**
	 * Compares column codes ignoring case and returns the first match, or null if no column has
	 * that code.
	 */
	public String getValueForColumnCode(String aColumnCode) {
		String vRet = null;
		for(int vI=0;vI<iColumns.length;vI++) {
			if(iColumns[vI].getCod().equalsIgnoreCase(aColumnCode)) {
				vRet = iValues[vI];
				break;
			}
		}
		return vRet;
	}
	
	/*
	 * Metodi realativi alla integrazione con libreria jxls
	 */
	public Object get(String aColumnCode) {
		Object vResult = null;
		
		/*
		 * Utilizzando l'uxo ritorno il valore della cella 
		 * parammetrizzato rispetto alla sua label
		 */
		if(iUxo != null)
			vResult = iUxo.getFormattedValueForCell(iIndex, aColumnCode);
		
		/*
		 * In caso contrario ritorno la stringa associata ai dati della riga
		 */
		else 
			vResult = getValueForColumnCode(aColumnCode);
		
		return vResult;
	}
	
	/**
	 * Needs setUIGridXmlObject to have been called first, because it reads the grid's columns
	 * without a null check. Values follow the grid's column order.
	 */
	public ArrayList<Object> getValuesJxls(){
		
		ArrayList<Object> vResults = new ArrayList<>();
		
		for(UIGridColumn vColumn : iUxo.getColumns()) {
			Object vObject = iUxo.getFormattedValueForCell(iIndex, vColumn.getCod());
			vResults.add(vObject);
		}
		
		return vResults;
	}
	
	/**
	 * The row's position in its grid, used with the grid to look up formatted cells.
	 */
	public void setIndex(int aIndex) {
		this.iIndex = aIndex;
	}
	
	public void setUIGridXmlObject(UIGridXmlObject aUxo) {
		this.iUxo = aUxo;
	}
}
