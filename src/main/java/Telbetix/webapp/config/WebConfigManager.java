/*
 * Holds one process-wide set of web application settings as string key/value pairs. Each typed
 * setter passes its value to setParamValue under the name of the matching CONFIG_PARAM constant,
 * so the enum names are the keys readers pass to getConfigValue. Callers get the shared instance
 * through getInstance, fill it with the setters, then read values back by key or walk the stored
 * keys. A key appears only after it has received non-blank text.
 */
package Telbetix.webapp.config;

import java.util.Enumeration;
import java.util.Hashtable;

public class WebConfigManager {
	/*
	 * Inizio Gestione Singleton
	 */
	public static enum CONFIG_PARAM {
		configPath						,
		user							,
		password						,
		server							,
		env								,
		loocupEncCode					,
		logLevel						,
		logPath							,
		logRollingFileNum				,
		logRollingFileSize				,
		logMaxAgeDays					,
		logComunication					,
		logMsgMaxLength					,
		logLongMsg						,
		debugMode						,
		dbgPageEnabled					,
		rootFolder						,
		serverQName						,
		pingPeriod						,
		subsystem						,
		cleanDBPeriod					,
		dblogtype						,
		logdblib						,
		xmlini							,
		preserveQueueServer				,
		mappingPath						,
		publicUrl						,
		privateUrl
	};
	private static WebConfigManager webConfigManager = null;
	private WebConfigManager() {}	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so every
	 * setter and getter works on one shared table.
	 */
	public static WebConfigManager getInstance() {
		if (webConfigManager == null) {
			webConfigManager = new WebConfigManager();
		}
		
	    return webConfigManager;
	}
	
	/*
	 * Fine Gestione Singleton
	 */
	
	private Hashtable<String, String> configParameters = new Hashtable<String, String>();
	private void setConfigurationParameters(String val, String key) {
		if(val!=null  &&  val.trim().length()>0) {
			configParameters.put(key, val);
		}
	}

	/**
	 * Lists only keys that have received non-blank values, so the result depends on which setters
	 * have already run.
	 */
	public Enumeration<String> getConfigParametersKeys() {
		return configParameters.keys();
	}
	
	/**
	 * Returns null for a key never set or only ever given blank text.
	 */
	public String getConfigValue(String key) {
		return configParameters.get(key);
	}	
	
	
	
	/**
	 * Like the other setters, this delegates to setParamValue with the constant's name, so the
	 * value is stored under "configPath".
	 */
	public void setConfigPath(String val) {
		setParamValue(CONFIG_PARAM.configPath.name(), val);
	}
	
	public void setUser(String val) {
		setParamValue(CONFIG_PARAM.user.name(), val);
	}
	
	public void setPassword(String val) {
		setParamValue(CONFIG_PARAM.password.name(), val);
	}
	
	public void setServer(String val) {
		setParamValue(CONFIG_PARAM.server.name(), val);
	}
	
	public void setEnv(String val) {
		setParamValue(CONFIG_PARAM.env.name(), val);
	}
	
	public void setLoocupEncCode(String val) {
		setParamValue(CONFIG_PARAM.loocupEncCode.name(), val);
	}
	
	public void setLogLevel(String val) {
		setParamValue(CONFIG_PARAM.logLevel.name(), val);
	}
	
	public void setLogPath(String val) {
		setParamValue(CONFIG_PARAM.logPath.name(), val);
	}
	
	public void setLogRollingFileNum(String val) {
		setParamValue(CONFIG_PARAM.logRollingFileNum.name(), val);
	}
	
	public void setLogRollingFileSize(String val) {
		setParamValue(CONFIG_PARAM.logRollingFileSize.name(), val);
	}
	
	public void setLogMaxAgeDays(String val) {
		setParamValue(CONFIG_PARAM.logMaxAgeDays.name(), val);
	}
	
	public void setLogComunication(String val) {
		setParamValue(CONFIG_PARAM.logComunication.name(), val);
	}
	
	public void setLogMsgMaxLength(String val) {
		setParamValue(CONFIG_PARAM.logMsgMaxLength.name(), val);
	}

	public void setLogLongMsg(String val) {
		setParamValue(CONFIG_PARAM.logLongMsg.name(), val);
	}
	
	public void setDebugMode(String val) {
		setParamValue(CONFIG_PARAM.debugMode.name(), val);
	}
	
	public void setDbgPageEnabled(String val) {
		setParamValue(CONFIG_PARAM.dbgPageEnabled.name(), val);
	}
	
	public void setRootFolder(String val) {
		setParamValue(CONFIG_PARAM.rootFolder.name(), val);
	}
	
	public void setServerQName(String val) {
		setParamValue(CONFIG_PARAM.serverQName.name(), val);
	}

	public void setPingPeriod(String val) {
		setParamValue(CONFIG_PARAM.pingPeriod.name(), val);
	}
	
	public void setSubsystem(String val) {
		setParamValue(CONFIG_PARAM.subsystem.name(), val);
	}
	
	public void setCleanDBPeriod(String val) {
		setParamValue(CONFIG_PARAM.cleanDBPeriod.name(), val);
	}
	
	public void setDBlogtype(String val) {
		setParamValue(CONFIG_PARAM.dblogtype.name(), val);
	}
	
	public void setLogdblib(String val) {
		setParamValue(CONFIG_PARAM.logdblib.name(), val);
	}
	
	public void setXmlini(String val) {
		setParamValue(CONFIG_PARAM.xmlini.name(), val);
	}
	
	public void setPreserveQueueServer(String val) {
		setParamValue(CONFIG_PARAM.preserveQueueServer.name(), val);
	}
	
	public void setMappingPath(String val) {
		setParamValue(CONFIG_PARAM.mappingPath.name(), val);
	}
	
	/**
	 * Null, empty or whitespace-only values are ignored and leave any earlier value in place. The
	 * value is stored untrimmed, so " DEBUG " keeps its spaces. A later non-blank call overwrites
	 * the earlier value.
	 */
	private void setParamValue(String key, String val) {
		if (val!=null  &&  val.trim().length()>0) {
			configParameters.put(key, val);
		}
	}


	public void setPublicUrl(String val) {
		setParamValue(CONFIG_PARAM.publicUrl.name(), val);
	}

	/**
	 * Stores under the key "privateUrl", following the same blank-value rule as every other
	 * setter.
	 */
	public void setPrivateUrl(String val) {
		setParamValue(CONFIG_PARAM.privateUrl.name(), val);
	}

}
