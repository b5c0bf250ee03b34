package com.telbetix.asup.comobj.json;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telbetix.asup.comobj.AbstractRequestBean;

/**
 * Conversione delle richieste Asup da e verso JSON; il tipo del messaggio e' il nome semplice
 * della classe della richiesta.
 */
public class JsonHelper {
	private static final Gson GSON = new Gson();
	/**
	 * Request classes are looked up only in the package of AbstractRequestBean, so every request
	 * class must be there.
	 */
	private static final String PACKAGE = AbstractRequestBean.class.getPackage().getName();

	/** Tipo del messaggio della richiesta. */
	public static String getRequestBeanType(AbstractRequestBean aRequest) {
		return aRequest.getClass().getSimpleName();
	}

	public static String toJson(AbstractRequestBean aRequest) {
		return GSON.toJson(aRequest);
	}

	/** Richiesta letta dal JSON, della classe indicata dal suo tipo messaggio. */
	public static AbstractRequestBean fromJson(String aJson) throws ClassNotFoundException {
		// JSON that is not an object throws IllegalStateException from getAsJsonObject.
		JsonObject vObj = JsonParser.parseString(aJson).getAsJsonObject();
		if (!vObj.has("messageType"))
			throw new ClassNotFoundException("JSON message without messageType");
		String vType = vObj.get("messageType").getAsString();
		Class<?> vClass = Class.forName(PACKAGE + "." + vType);
		// A name that resolves to a class that is not a request is reported as
		// ClassNotFoundException.
		if (!AbstractRequestBean.class.isAssignableFrom(vClass))
			throw new ClassNotFoundException(vType);
		return (AbstractRequestBean) GSON.fromJson(vObj, vClass);
	}
}
