package Telbetix.smeui.uimainmodule.internalservices;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

/**
 * Holds only static members: the codes that mark a request as internal and the entry point that
 * runs such a request.
 */
public class UIInternalServiceManager {

	public static final String SEARCH_VAR = "SRC.VAR";
	public static final String LIST = "LST";
	// lock swingworker activation
	public static final boolean LOCKER_SWINGWORKER_ACTIVATION = false;
	public static final Object LOCK_OBJECT = new Object();
	/**
	 * The same code appears in the list in isLoocupInternalService, so a request carrying it is
	 * always treated as internal.
	 */
	public static final String SERVICE_SETUP = "JA_00_01";
	public static boolean LOCKED = false;
	public static final String SERVICE_TAG = "<Service";

	// Tells whether the function or program of the request is handled by an internal service
	public static boolean isLoocupInternalService(UIFunInputStructure aFunInput){
		// The function code must not be null, since it is read first; the program code is read
		// only if no earlier function code matched. HTM, SEA, JA_HTM, JA_00_09, JA_MNU and JA_SEL
		// must match case exactly, while every other code, including the IMD and OPN programs,
		// ignores case, so "ja_htm" is not internal but "ja_set" is.
		if (aFunInput.getFunzione().equalsIgnoreCase("JA_00_00")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_SET")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_01")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_CART")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_02")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_EML")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_03")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_SEARCH")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_04")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_FILE")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_05")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_CHRONO")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_06")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_07")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_08")
			|| aFunInput.getProgramma().equals("HTM")
			|| aFunInput.getFunzione().equals("JA_HTM")
			|| aFunInput.getFunzione().equals("JA_00_09")
			|| aFunInput.getFunzione().equals("JA_MNU")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_10")
			|| aFunInput.getProgramma().equals("SEA")
			|| aFunInput.getFunzione().equals("JA_SEL")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_99")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_11")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_12")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_13")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_14")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_15")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_16")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_17")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_18")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_19")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_20")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_21")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_22")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_23")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_24")
			|| aFunInput.getFunzione().equalsIgnoreCase("BC_SERVER")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_25")
			|| aFunInput.getFunzione().equalsIgnoreCase("BC_CLIENT")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_26")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_27")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_28")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_29")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_30")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_31")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_32")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_33")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_34")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_35")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_36")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_37")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_38")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_39")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_40")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_41")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_42")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_43")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_44")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_45")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_46")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_47")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_48")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_49")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_50")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_51")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_52")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_53")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_54")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_55")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_56")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_57")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_58")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_59")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_60")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_61")
			|| aFunInput.getFunzione().equalsIgnoreCase("JA_00_98")
			|| aFunInput.getProgramma().equalsIgnoreCase("IMD")
			|| aFunInput.getProgramma().equalsIgnoreCase("OPN")
			)
			return true;
		else
			return false;
	}

	/**
	 * Runs the internal service without an XML document.
	 * @param aFrame
	 * @param aFunInputStructure
	 * @param aNumRequest request number
	 * @return String
	 */
	public static String manageInternalservice (
		MainGuiFrame aFrame, UIFunInputStructure aFunInputStructure, String aNumRequest) {
		// Delegates to the four-argument overload with null in the third slot, so every call
		// through this form reaches the service with no document.
		return manageInternalservice(aFrame, aFunInputStructure, null, aNumRequest);
	}
	
}
