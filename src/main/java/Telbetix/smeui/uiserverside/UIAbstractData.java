/*
 * Fills a fixed-width record into the fields a subclass lays out through getInputFields(), and
 * reports how wide that record is. toDataField and toDataFieldFromByte walk the fields in array
 * order, cut each field's slice at a running offset, convert it to the field's type and store it
 * with setValue. The two differ only in whether they slice characters of the text or bytes of its
 * default-charset encoding. getInputDataField finds one of those fields again by name. Every
 * method calls getInputFields() again and again, so it must return the same fields on each call.
 */
package Telbetix.smeui.uiserverside;

import Telbetix.smec_s.net.NetDataField;
import Telbetix.smec_s.net.NetDataFieldException;
import Telbetix.smec_s.net.NetDateStamp;
import Telbetix.smec_s.net.NetTimeStamp;
import Telbetix.smec_s.utility.LogManager;

public abstract class UIAbstractData {

	/**
	 * Sums the declared length of every input field, which is the record width the parsers
	 * consume; for example, a 10-character STRING plus a 5-character INTEGER gives 15.
	 */
	public int size() {
		int vRes =0;
		for (int i=0; i < getInputFields().length; i++) {
			vRes += getInputFields()[i].getLength();
		}
		return vRes;
	}


	/**
	 * Supplies the field layout in the order the slices appear in the record; a null result makes
	 * both parsers do nothing, while size() and getInputDataField need it non-null.
	 */
	public abstract NetDataField[] getInputFields();

	/**
	 * Parses like toDataField, but slices the bytes of the text in the platform default charset,
	 * so offsets and lengths count bytes and a multi-byte character shifts every later slice. A
	 * record shorter than the layout makes new String throw IndexOutOfBoundsException, which is
	 * not caught here.
	 */
	protected void  toDataFieldFromByte(StringBuffer aString) 
	{
		if (null != getInputFields()) {
			byte[] vValues = aString.toString().getBytes();
			int vOffset = 0;
			for (int i=0; i < getInputFields().length; i++) 
			{            
				NetDataField vDataField =  getInputFields()[i];
				try 
				{
					// An empty record is not sliced at all: every field gets its zero value, which
					// is an empty string, 0, 0.0, false, or a NetTimeStamp or NetDateStamp built
					// without arguments.
					if (vValues.length == 0) 
					{
						/*			
							INTEGER = 2,
							STRING = 1,
							FLOAT = 3,
							BOOLEAN = 4,
							DATETIME = 5,
							DATE = 6
						 */
						switch(vDataField.getType())
						{
						case NetDataField.STRING: 
						{
							String vTemp = new String();
							vDataField.setValue(vTemp);
						}
						break;
						case NetDataField.INTEGER:
							vDataField.setValue(new Integer(0));
							break;
						case NetDataField.FLOAT:
							vDataField.setValue(new Double(0));
							break;
						case NetDataField.BOOLEAN:  
							vDataField.setValue(new Boolean(false));
							break;
						case NetDataField.DATETIME:		// timestamp
						{									 
							vDataField.setValue(new NetTimeStamp());
						}									
						break;                               
						case NetDataField.DATE:
						{
							vDataField.setValue(new NetDateStamp());
						}                           
						break;
						}
					}

					else 
					{
						switch(vDataField.getType())
						{
						case NetDataField.STRING: 
						{
							int vLen = vDataField.getLength();
							// The slice is stored as is, with any padding, and the offset then
							// moves past the declared length.
							String vTemp = new String(vValues, vOffset, vLen );
							vDataField.setValue(vTemp);
							vOffset += vLen ;
						}
						break;
						case NetDataField.INTEGER:
						{
							int vLen = vDataField.getLength();
							String vTemp = new String(vValues, vOffset, vLen );

							// Integer parsing does not trim, so a space-padded slice such as " 42"
							// throws and the field becomes 0, while the zero-padded "0042" gives
							// 42.
							try 
							{
								vDataField.setValue(new Integer(vTemp));                    	
							}
							catch (NumberFormatException NfExc) 
							{
								vDataField.setValue(new Integer(0));   // nel caso di exception mette 0              
							} 
							vOffset += vLen;
						}
						break;
						case NetDataField.FLOAT:
						{
							int vLen = vDataField.getLength();
							String vTemp = new String(vValues, vOffset, vLen);
							String vFieldText = new String(vTemp);

							// Rebuilds the implied decimal point: with length 7 and 2 decimals,
							// "0012345" becomes "00123" + '.' + "45" and parses as 123.45; a slice
							// that does not parse becomes 0.0.
							vTemp = vFieldText.substring(0, vDataField.getLength()-vDataField.getDecimals());
							vTemp += '.'; 
							int da = vDataField.getLength()-vDataField.getDecimals();
							vFieldText.substring(da, vLen);
							vTemp += vFieldText.substring(vDataField.getLength()-vDataField.getDecimals(), vDataField.getLength());

							try 
							{
								vDataField.setValue(new Double(vTemp));                    	
							}
							catch (NumberFormatException NfExc) 
							{
								vDataField.setValue(new Double(0));   // nel caso di exception mette 0              
							} 
							vOffset += vLen;
						}  
						break;
						case NetDataField.BOOLEAN:  
						{
							int vLen = vDataField.getLength();
							String vTemp = new String(vValues, vOffset, vLen );
							Integer vVal = null;
							try 
							{
								// Only a slice whose integer value is 1 gives true, so "1" and
								// "01" both do; any other number, blanks or text give false.
								vVal = new Integer (vTemp);
								if (vVal.equals(new Integer(1)))
								{
									vDataField.setValue(new Boolean(true));
								}
								else 
								{
									vDataField.setValue(new Boolean(false));
								}
							} catch (NumberFormatException exc) 
							{
								vDataField.setValue(new Boolean(false));
							}
							vOffset += vLen;																		
						}
						break;
						case NetDataField.DATETIME:		// timestamp
						{									 
							int vYear = 0;
							int vMonth = 0;
							int vDay = 0;
							int vHour = 0;
							int vMinute = 0;							
							int vSecond = 0;							

							try 
							{								
								// Reads the slice as YYYYMMDDhhmmss from fixed positions 0, 4, 6,
								// 8, 10 and 12; a non-numeric part anywhere falls back to a
								// NetTimeStamp built without arguments.
								vYear = new Integer( new String(vValues, vOffset,4));
								vMonth =  new Integer( new String(vValues, vOffset+4,2));
								vDay =  new Integer( new String(vValues, vOffset+6,2));
								vHour =  new Integer( new String(vValues, vOffset+8,2));
								vMinute =  new Integer( new String(vValues, vOffset+10,2));
								vSecond = new Integer( new String(vValues, vOffset+12,2));

								// An all-zero slice, such as fourteen '0' characters, sums to 0
								// and is stored as a NetTimeStamp built without arguments rather
								// than as year 0.
								if((vYear + vMonth + vDay  + vHour + vMinute + vSecond)== 0) {
									vDataField.setValue(new NetTimeStamp());
								} else {
									// The month reaches NetTimeStamp one lower, so "03" is passed
									// as 2.
									vMonth--;
									vDataField.setValue(new NetTimeStamp(vYear, vMonth, vDay, vHour, vMinute, vSecond));
								}
							} catch (NumberFormatException exc) 
							{
								vDataField.setValue(new NetTimeStamp());
							}
							// The offset advances by the declared field length, not by the 14
							// characters read, so any characters past the first 14 are skipped.
							vOffset += vDataField.getLength();						
						}
						break;                               
						case NetDataField.DATE:
						{
							int vYearD = 0;
							int vMonthD = 0;
							int vDayD = 0;
							try 
							{
								// A date uses the first 8 characters as YYYYMMDD and follows the
								// same all-zero, lowered-month and fallback rules as the timestamp
								// case.
								vYearD = new Integer( new String(vValues, vOffset,4));
								vMonthD= new Integer( new String(vValues, vOffset+4,2));
								vDayD= new Integer( new String(vValues, vOffset+6,2));

								if((vYearD + vMonthD + vDayD )==0) {
									vDataField.setValue(new NetDateStamp());
								} else {
									vMonthD--;
									vDataField.setValue(new NetDateStamp(vYearD, vMonthD, vDayD));
								}
							} catch (NumberFormatException exc) 
							{
								vDataField.setValue(new NetDateStamp());
							}

							vOffset += vDataField.getLength();
						}                           
						break;
						}
					}
				} catch (NetDataFieldException ex)
				{
					// A failing setValue is only logged, and the loop goes on with the next field.
					LogManager.logSYSOUT("Errore di programmazione NetBaseObject.toDataField");
				}
			}
		}

	}

	/**
	 * Valorizza i campi dati
	 * 
	 * @param aString stringa con i valori dei campi
	 */
	protected void  toDataField(StringBuffer aString) {

		// Slices characters with substring, so offsets count characters. A record shorter than the
		// layout throws StringIndexOutOfBoundsException out of the method.
		if (null != getInputFields()) {
			String vValues = aString.toString();
			int vOffset = 0;
			for (int i=0; i < getInputFields().length; i++) {            

				NetDataField vDataField =  getInputFields()[i];
				try {
					if (vValues.length() == 0) {
						/*			
									INTEGER = 2,
									STRING = 1,
									FLOAT = 3,
									BOOLEAN = 4,
									DATETIME = 5,
									DATE = 6
						 */
						switch(vDataField.getType()){
						case NetDataField.STRING: 
						{
							String vTemp = new String();
							vDataField.setValue(vTemp);
						}
						break;
						case NetDataField.INTEGER:
							vDataField.setValue(new Integer(0));
							break;
						case NetDataField.FLOAT:
							vDataField.setValue(new Double(0));
							break;
						case NetDataField.BOOLEAN:  
							vDataField.setValue(new Boolean(false));
							break;
						case NetDataField.DATETIME:		// timestamp
						{									 
							vDataField.setValue(new NetTimeStamp());
						}									
						break;                               
						case NetDataField.DATE:
						{
							vDataField.setValue(new NetDateStamp());
						}                           
						break;
						}
					}

					else {
						switch(vDataField.getType()){
						case NetDataField.STRING: 
						{
							int vLen = vDataField.getLength();
							String vTemp = vValues.substring(vOffset, (vOffset + vLen));
							vDataField.setValue(vTemp);
							vOffset += vLen;
						}
						break;
						case NetDataField.INTEGER:
						{
							int vLen = vDataField.getLength();
							String vTemp = vValues.substring(vOffset, (vOffset + vLen));

							try {
								vDataField.setValue(new Integer(vTemp));                    	
							}
							catch (NumberFormatException NfExc) {
								vDataField.setValue(new Integer(0));   // nel caso di exception mette 0              
							} 
							vOffset += vLen;
						}
						break;
						case NetDataField.FLOAT:
						{
							int vLen = vDataField.getLength();
							String vTemp = vValues.substring(vOffset, (vOffset + vLen));
							String vFieldText = new String(vTemp);

							vTemp = vFieldText.substring(0, vDataField.getLength()-vDataField.getDecimals());
							vTemp += '.'; 
							int da = vDataField.getLength()-vDataField.getDecimals();
							vFieldText.substring(da, vLen);

							vTemp += vFieldText.substring(vDataField.getLength()-vDataField.getDecimals(), vDataField.getLength());

							try {
								vDataField.setValue(new Double(vTemp));            
							}
							catch (NumberFormatException NfExc) {
								vDataField.setValue(new Double(0));   // nel caso di exception mette 0              
							} 
							vOffset += vLen;
						}  
						break;
						case NetDataField.BOOLEAN:  
						{
							int vLen = vDataField.getLength();
							String vTemp = vValues.substring(vOffset, (vOffset + vLen));
							Integer vVal = null;
							try {
								vVal = new Integer (vTemp);
								if (vVal.equals(new Integer(1)))
								{ vDataField.setValue(new Boolean(true));
								}
								else { vDataField.setValue(new Boolean(false));
								}
							} catch (NumberFormatException exc) {
								vDataField.setValue(new Boolean(false));
							}
							vOffset += vLen;																		
						}
						break;

						case NetDataField.DATETIME:	{	// timestamp												 
							int vYear = 0;
							int vMonth = 0;
							int vDay = 0;
							int vHour = 0;
							int vMinute = 0;							
							int vSecond = 0;							
							try {								
								// Uses the same fixed positions as the byte version: the year at
								// offset+0 to offset+4, then two characters each for month, day,
								// hour, minute and second.
								vYear = new Integer( vValues.substring(vOffset, (vOffset +4)));
								vMonth =  new Integer( vValues.substring((vOffset +4) , (vOffset + 6)));
								vDay =  new Integer( vValues.substring((vOffset + 6), (vOffset + 8)));
								vHour =  new Integer( vValues.substring((vOffset + 8), (vOffset + 10)));
								vMinute =  new Integer( vValues.substring((vOffset + 10) , (vOffset + 12)));
								vSecond =  new Integer( vValues.substring((vOffset + 12), (vOffset + 14)));

								if((vYear + vMonth + vDay  + vHour + vMinute + vSecond)== 0) {
									vDataField.setValue(new NetTimeStamp());
								} else {
									vMonth--;
									vDataField.setValue(new NetTimeStamp(vYear, vMonth, vDay, vHour, vMinute, vSecond));
								}
							} 
							catch (NumberFormatException exc) {
								vDataField.setValue(new NetTimeStamp());
							}
							vOffset += vDataField.getLength();						
						}
						break;                               
						case NetDataField.DATE:
						{
							int vYearD = 0;
							int vMonthD = 0;
							int vDayD = 0;
							try 
							{
								vYearD = new Integer( vValues.substring(vOffset, (vOffset +4)));
								vMonthD= new Integer(vValues.substring((vOffset + 4), (vOffset + 6)));
								vDayD= new Integer(vValues.substring((vOffset + 6), (vOffset + 8)));

								if((vYearD + vMonthD + vDayD )==0) {
									vDataField.setValue(new NetDateStamp());
								} else {
									vMonthD--;
									vDataField.setValue(new NetDateStamp(vYearD, vMonthD, vDayD));
								}
							} catch (NumberFormatException exc) {
								vDataField.setValue(new NetDateStamp());
							}

							vOffset += vDataField.getLength();
						}                           
						break;
						}
					}
				} catch (NetDataFieldException ex){
					LogManager.logSYSOUT("Errore di programmazione NetBaseObject.toDataField");
				}
			}
		}
	}
	
	/**
	 * Searches the layout in order and returns the first field whose name equals _name, or null
	 * when none matches.
	 */
	protected NetDataField getInputDataField(String _name){
		NetDataField vData = null;
		for (int i=0; i < getInputFields().length; i++) {        
			vData = getInputFields()[i];		 	
			if (vData.getName().equals(_name)) return vData;
		}
		return null;	  
	} 
	
}
