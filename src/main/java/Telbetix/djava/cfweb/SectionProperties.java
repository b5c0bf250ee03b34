package Telbetix.djava.cfweb;

import Telbetix.smec_s.utility.StringUtility;

import org.dom4j.Element;

/**
 * proprieta di una sezione
 */
public class SectionProperties {

	public static final int SEC_UNDEFINED = -1;
	public static final int SEC = 0;	  // sezione single (no ripetibile e no figlie)
	public static final int SEC_REP = 1;  // sezione ripetibile
	public static final int SEC_FORM = 2; // sezione form (no ripetibile)
	public static final int SEC_FORM_REP = 3; // sezione form ripetibile
	
	/**
	 * Attribute names read from the section's Proprieta child element.
	 */
	public static final String PSEC_RIPTIPO     = "TACFSA";
	public static final String PSEC_RIPPARAM    = "TACFSB";
	public static final String PSEC_FORMCOD     = "TACFSC";
	public static final String PSEC_VISIBLE     = "VI";
	public static final String PSEC_COMPILED    = "Compilata";	
	
	public static final int TRIP_NO   = 0; // sezione non ripetibile			
	public static final int TRIP_NR   = 1; // sezione ripetibile con numero 
	public static final int TRIP_QST  = 2; // sezione ripetibile con domanda 
	
	public static final String VALUE_TRIP_NUMBER  = "N";
	public static final String VALUE_TRIP_QUEST   = "D";

	String iTipoRipetiz;
	String iParamRipetiz;
	String iFormCode; // codice della form associata
	
	boolean iIsForm;
	boolean iIsRipetibile;
	int 	iNumRipetizioni;
	
	Element iElement;
	
	/**
	 * costruttore
	 * @param aSezione
	 */
	public SectionProperties( Element aSezione ){
		
		iElement      = null;
		iTipoRipetiz  = "";
		iParamRipetiz = "";
		iFormCode     = "";
		iIsForm       = false;                 	
		iIsRipetibile = false;                 	

		// Without a Proprieta child iElement stays null; the setters below then do nothing and the
		// getters fall back to their defaults.
		if ( aSezione != null ) 
			iElement = aSezione.element("Proprieta");
		
		if ( iElement != null ) {
			// The default is empty, so getTipoRipetizioni returns TRIP_NO when TACFSA is missing.
			iTipoRipetiz   = iElement.attributeValue(  PSEC_RIPTIPO, "");
			iParamRipetiz  = iElement.attributeValue( PSEC_RIPPARAM, "");
			iFormCode      = iElement.attributeValue( PSEC_FORMCOD, "");
			iIsForm 	   = StringUtility.isNotEmpty( iFormCode );
			iIsRipetibile  = VALUE_TRIP_NUMBER.equals( iTipoRipetiz ) || 
			                 VALUE_TRIP_QUEST.equals( iTipoRipetiz );
			// iNumRipetizioni is also 0 when there is no Proprieta child, since int fields default
			// to 0.
			iNumRipetizioni = 0;
			
			// Only N-type repetition reads a number; a non-numeric parameter such as "x" gives 0
			// repetitions.
			if ( iIsRipetibile && StringUtility.equals( iTipoRipetiz, VALUE_TRIP_NUMBER ) ) {
				try {
				  iNumRipetizioni = Integer.parseInt( iParamRipetiz );		
				}
				catch (Exception ex) {
					iNumRipetizioni = 0;
				}
			}

		}
		
	}
	
	/**
	 * setta l'attributo VI della sezione con 1 se la sezione
	 * e' visibile oppure con il valore vuoto se la sezione non e' visibile
	 * l'attributo VI serve a stabilire se la sezione deve essere visibile a video
	 * oppure no
	 * @param aIsVisible
	 */
	public void setVisibility( boolean aIsVisible ){
		
		try {
		   iElement.addAttribute( PSEC_VISIBLE, (aIsVisible ? "1" : "")  ); 
		}
		catch (Exception ex){} // l'elemento potrebbe non esistere
		
	}

	/**
	 * setta l'attributo Compilata della sezione a true o false
	 * @param aIsCompilata
	 */
	public void setCompilata( boolean aIsCompilata ){
		
		try {
		   iElement.addAttribute( PSEC_COMPILED, (aIsCompilata ? "1" : "")  ); 
		}
		catch (Exception ex){} // l'elemento potrebbe non esistere
		
	}


	/**
	 * imposta tutti gli attributi a vuoto e rende la sezione visibile
	 */
	public void clearAllAttributes(){
		
		try {
		   // Every existing attribute is set to empty rather than removed, so the attribute names
		   // stay on the element.
		   for ( int i=0; i<iElement.attributeCount(); i++ )
		       iElement.attribute(i).setValue("");
			   
		   iElement.addAttribute( PSEC_VISIBLE, "1" );			   
		}
		catch (Exception ex){} // l'elemento potrebbe non esistere
		
	}

	public boolean isVisible(){
		boolean vIsVisible = true;
		try {
		   // A missing VI attribute counts as visible; only the value "1" counts as visible, so an
		   // empty VI means hidden.
		   vIsVisible = StringUtility.equals( iElement.attributeValue( PSEC_VISIBLE, "1" ), "1" );
		}
		catch (Exception ex){} // l'elemento potrebbe non esistere
		return vIsVisible;
	}

	public boolean isCompilata(){
		try {
		   return StringUtility.equals( iElement.attributeValue( PSEC_COMPILED, "" ), "1" );
		}
		catch (Exception ex){return false;}
		
	}

	public boolean isRipetibile(){
		return iIsRipetibile;
	}

	public int getNumeroRipetizioni(){
		return iNumRipetizioni;
	}

	/**
	 * @return tipo di ripetizioni
	 */
	public int getTipoRipetizioni(){
		
		// Any value other than empty or N, including an unknown code, is reported as TRIP_QST,
		// even though isRipetibile is false for it.
		if ( StringUtility.isEmpty( iTipoRipetiz ) ) return TRIP_NO;
		
		return ( StringUtility.equals( iTipoRipetiz, VALUE_TRIP_NUMBER ) ? 
				                                TRIP_NR : TRIP_QST );
	}

	public boolean isRipDepOnQst(){
		return ( StringUtility.equals( iTipoRipetiz, VALUE_TRIP_QUEST ) );
	}

	/**
	 * se e' ripetibile sulla base di una domanda ritorna il codice della
	 * domanda, altrimenti stringa vuota
	 */
	public String getNumRepQstDepend(){
		
		if ( iIsRipetibile && StringUtility.equals( iTipoRipetiz, VALUE_TRIP_QUEST ) ) 
			return iParamRipetiz;
		
		return "";
	}

	public String getFormCode(){
		return iFormCode;
	}

	public boolean isForm(){
		return iIsForm;
	}

	/**
	 * @return tipo di sezione (SEC, SEC_REP, SEC_FORM, SEC_FORM_REP o SEC_UNDEFINED)
	 */
	public int getSectionType(){

		// Form-ness is checked before repetition, so a repeatable form section is SEC_FORM_REP;
		// SEC_UNDEFINED applies only when Proprieta is missing.
		if ( iIsForm && iIsRipetibile ) return SEC_FORM_REP;
		if ( iIsForm ) 					return SEC_FORM;
		if ( iIsRipetibile )			return SEC_REP;
		if ( iElement == null )			return SEC_UNDEFINED;
		return SEC;
		
	}

}
