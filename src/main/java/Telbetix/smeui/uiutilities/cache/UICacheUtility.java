/*
 * Keeps per-session Ehcache caches, one for each TYPE, under a single shared CacheManager reached
 * through the singleton getInstance. A cache name is the type name followed by the client session
 * id of the current transaction. getCache creates a missing cache on first use through initCache
 * and records its name on that transaction. The tipo/parametro/codice overloads store entries
 * under a string key that also ends with the session id, and getOggettoFromKey splits such a key
 * back into its three parts.
 */
package Telbetix.smeui.uiutilities.cache;

import Telbetix.smec_s.businnesObj.oggetti.Oggetto;
import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uiutilities.ImagePathInfo;

import java.util.LinkedList;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;

public class UICacheUtility {
    /**
     * Obtained with CacheManager.create(), so caches added by name start from that manager's
     * default cache configuration before initCache adjusts their timeouts.
     */
    private CacheManager cacheManager;
    /**
     * Created lazily by getInstance and then reused for every caller.
     */
    private static UICacheUtility myCache = null;

    public enum TYPE {IMG, RESOURCE_HTTP, ERR_MSG, XML_FUN, RULE}

    private UICacheUtility(){
        Configuration config = new Configuration();
        config.setDynamicConfig(true);
        cacheManager = CacheManager.create(); 
    }

    public static UICacheUtility getInstance(){
        if(myCache==null){
            myCache = new UICacheUtility();
        }
        return myCache;
    }

    /**
     * Called by getCache when the session's cache for this type does not exist yet; Ehcache
     * rejects adding a name that is already present, which is why getCache checks first while
     * holding a lock.
     */
    public boolean initCache(TYPE cacheType){
        cacheManager.addCache(getCacheName(cacheType));

        Cache cache = this.cacheManager.getCache(getCacheName(cacheType));
			CacheConfiguration cc = cache.getCacheConfiguration();
			// XML_FUN entries expire after 600 seconds idle or 600 seconds of life; every other
			// type gets 0 for both, which Ehcache treats as no time limit.
			switch(cacheType) {
			case XML_FUN: cc.setTimeToIdleSeconds(600);
										cc.setTimeToLiveSeconds(600);
										break;
			default: cc.setTimeToIdleSeconds(0);
										cc.setTimeToLiveSeconds(0);
			}
        
        LogManager.debug(LogManager.LOGGER.ALL, "Cachetype: "+cacheType.name()+" TimeToIdleSeconds:"+cc.getTimeToIdleSeconds()+" Session id:"+SessionManager.getInstance().getTransaction().getClientSessionID());
        LogManager.debug(LogManager.LOGGER.ALL, "Cachetype: "+cacheType.name()+" TimeToLiveSeconds:"+cc.getTimeToLiveSeconds()+" Session id:"+SessionManager.getInstance().getTransaction().getClientSessionID());
			
        return cache!=null;
    }

    /**
     * Only reports whether this session already has a cache for the type; tipo and parametro do
     * not affect the result.
     */
    public boolean isEnabled(String tipo, String parametro, TYPE cacheType){
        String cacheName = getCacheName(cacheType);
        if(cacheManager.getCache(cacheName)==null){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Example: type IMG and session id "S1" give the cache name "IMGS1".
     */
    private String getCacheName(TYPE cacheType){
        return cacheType.name()+SessionManager.getInstance().getTransaction().getClientSessionID();
    }

    /**
     * Looks up the key object itself rather than a built string key; any failure, including a
     * missing element, returns null.
     */
    private Object getObject(Object key, TYPE cacheType) {
        if(key != null){
            try{
                return getCache(cacheType).get(key).getObjectValue();
            }catch(Exception e){
                return null;
            }
        }
        return null;
    }

    /**
     * With an Oggetto-typed argument, getObject resolves to the public overload, which builds the
     * string key from the Oggetto's parts.
     */
    public String get(Oggetto oggetto, TYPE cacheType) {
        Object o = getObject(oggetto,cacheType);
        return o!=null?o.toString():null;
    }

    public Object getObject(Oggetto oggetto, TYPE cacheType) {
        if(oggetto != null){
            return getObject(oggetto.getTipo(),oggetto.getParametro(),oggetto.getCodice(), cacheType);
        }
        return null;
    }
	
    public String get(String tipo, String parametro, String codice, TYPE cacheType) {
        Object o = getObject(tipo,parametro,codice,cacheType);
        return o!=null?o.toString():null;
    }

    /**
     * A missing element returns null, and a NullPointerException along the way is also turned into
     * null.
     */
    public Object getObject(String tipo, String parametro, String codice, TYPE cacheType) {
        try {
            Element cacheElement = getCache(cacheType).get(getKey(tipo, parametro, codice));
            if(cacheElement==null) return null;
            LogManager.debug(LogManager.LOGGER.ALL,"letto da cache: Key="+getKey(tipo, parametro, codice)+",  value="+cacheElement.getObjectValue());
            return cacheElement.getObjectValue();
        }catch(NullPointerException e){
            return null;
        }

    }

    private Cache getCache(TYPE cacheType) {
        // Locking on the enum constant serialises creation per type across all sessions, so two
        // threads cannot both see the cache missing and add it twice.
        synchronized (cacheType) {
            String name = getCacheName(cacheType);
            Cache ehcache = this.cacheManager.getCache(name);
            if(ehcache == null){
                this.initCache(cacheType);
            }
            // Fetched again so that a cache just created by initCache is returned; the name is
            // passed to addCacheName on every access, not only on creation.
            ehcache = this.cacheManager.getCache(name);
            SessionManager.getInstance().getTransaction().addCacheName(name);
            return ehcache;
        }
    }


    /**
     * Stores under the raw key object with no session suffix; main uses it with both Oggetto and
     * plain String keys.
     */
    private void putObject_TEST(Object key, Object value, TYPE cacheType) {
        if(key != null && value!=null){
            Element cacheElement = new Element(key, value);
            getCache(cacheType).put(cacheElement);
        }
    }
	
    public void put(Oggetto oggetto, String valore, TYPE cacheType) {
        putObject(oggetto,valore,cacheType);
    }

    public void putObject(Oggetto oggetto, Object valore, TYPE cacheType) {
        if(oggetto != null){
            putObject(oggetto.getTipo(),oggetto.getParametro(),oggetto.getCodice(), valore, cacheType);
        }
    }
	
    public void put(String tipo, String parametro, String codice, String aValore, TYPE cacheType) {
        putObject(tipo,parametro,codice,aValore,cacheType);
    }

    /**
     * A null value is ignored, so null is never cached; null parts of the key become empty
     * segments.
     */
    public void putObject(String tipo, String parametro, String codice, Object valore, TYPE cacheType) {
        if(valore != null) {
			Cache cache = getCache(cacheType);
			if(cache!=null){
					Element element = new Element(getKey(tipo, parametro, codice), valore);
					cache.put(element);
				}
		}
    }

    /**
     * Creates the cache first if this session had none, then removes all its elements.
     */
    public void clear(TYPE cacheType) {
        getCache(cacheType).removeAll();
    }

    /**
     * Shuts down the shared manager, which holds the caches of every session.
     */
    public void destroy() {
        this.cacheManager.shutdown();
    }

	/**
	 * Expects a full cache name as built by getCacheName; a failure is logged and not rethrown.
	 */
	public void destroySessionCache(String aCacheName) {
		try {
			this.cacheManager.removeCache(aCacheName);
		} catch (Exception e) {
			LogManager.error("errore nella eliminazione delle cache della sessione", e);
		}
	}
    

    /**
     * Example: tipo "AR", parametro "ART", codice "A01" and session "S1" give
     * "tip:AR;par:ART;cod:A01;sessId:S1". A null part leaves its segment empty, so null and ""
     * produce the same key.
     */
    private String getKey(String tipo, String parametro, String codice){
        StringBuilder b = new StringBuilder("tip:");
        if(tipo!=null) {
            b.append(tipo);
        }
        b.append(";par:");
        if(parametro!=null){
            b.append(parametro);
        }
        b.append(";cod:");
        if(codice!=null){
            b.append(codice);
        }
        b.append(";sessId:").append(SessionManager.getInstance().getTransaction().getClientSessionID());
        return b.toString();
    }


    /**
     * Expects a key in the getKey layout. For "tip:AR;par:ART;cod:A01;sessId:S1", pos1=0, pos2=6,
     * pos3=14 and pos4=22, so the substrings are "AR", "ART" and "A01". The session id is dropped
     * and the fourth Oggetto argument is empty.
     */
    public static Oggetto getOggettoFromKey(String key){
        if(key==null) {
            return null;
        }
        String tipo="";String para="";String codi="";
        int pos1 = key.indexOf("tip:");
        int pos2 = key.indexOf(";par:",pos1+4);

        int pos3 = key.indexOf(";cod:",pos2+5);
        int pos4 = key.indexOf(";sessId:",pos3+5);
        tipo = key.substring(pos1+4, pos2);
        para = key.substring(pos2+5, pos3);
        codi = key.substring(pos3+5, pos4);
        return new Oggetto(tipo, para, codi,"");
    }


//	SOLO PER TEST!
    public static void main(String[] arg) {
        // Writes two Oggetto keys and two String keys into the IMG cache as raw keys, then reads
        // them back and prints them. A03 was never stored, so its lookup yields null and the
        // resulting toString failure is swallowed by the empty catch.
        Object k = new Oggetto("AR","ART","A01","");
        UICacheUtility.getInstance().putObject_TEST(k,"1",TYPE.IMG);
        Object k1 = new Oggetto("AR","ART","A02","");
        UICacheUtility.getInstance().putObject_TEST(k1,"2",TYPE.IMG);
        UICacheUtility.getInstance().putObject_TEST("K1","V1",TYPE.IMG);
        UICacheUtility.getInstance().putObject_TEST("K2","V2",TYPE.IMG);


        Object o1 = new Oggetto("AR","ART","A01","");
        try{
        String s = UICacheUtility.getInstance().getObject(o1,TYPE.IMG).toString(); System.out.println(s);
        }catch(Exception e){}
        try{
            Object  o1a = new Oggetto("AR","ART","A02","");
        String s = UICacheUtility.getInstance().getObject(o1a,TYPE.IMG).toString(); System.out.println(s);
        }catch(Exception e){}
        try{
            Object  o1b = new Oggetto("AR","ART","A03","");
        String s = UICacheUtility.getInstance().getObject(o1b,TYPE.IMG).toString(); System.out.println(s);
        }catch(Exception e){}
        System.out.println(UICacheUtility.getInstance().getObject(k,TYPE.IMG).toString());
        System.out.println(UICacheUtility.getInstance().getObject(k1,TYPE.IMG).toString());
        System.out.println(UICacheUtility.getInstance().getObject("K1",TYPE.IMG).toString());
        System.out.println(UICacheUtility.getInstance().getObject("K2",TYPE.IMG).toString());
    }


    /**
     * Clears each type in turn for the current session only, since clear resolves the session's
     * cache name.
     */
    public void clearAll() {
        for (TYPE t : TYPE.values()) {
            this.clear(t);
        }
    }
	
    /**
     * Returns null for a null type; otherwise returns a new list with one entry per key of the
     * session's cache, each read through cache.get.
     */
    public List<Element> listCacheElements(TYPE cacheType){
        if(cacheType==null) {
            return null;
        }
        LinkedList<Element> list = new LinkedList<Element>();
					Cache cache = getCache(cacheType);
					List keys = cache.getKeys();
					for (Object key : keys) {
						Element e = cache.get(key);
						list.add(e);
					}
        return list;
    }

		/**
		 * Image entries show their path and other values their toString; a null element gives
		 * null.
		 */
		public static String getValueString(Element e){
			if(e==null) return null;
			if(e.getObjectValue() instanceof ImagePathInfo){
				return ((ImagePathInfo) e.getObjectValue()).getPath();
			}else {
				return e.getObjectValue().toString();
			}
		}

		public void delObject(Oggetto oggetto, TYPE cacheType) {
			if(oggetto==null) return;
			delObject(oggetto.getTipo(), oggetto.getParametro(), oggetto.getCodice(), cacheType);
			
		}

		/**
		 * Removes the entry stored under the string key built from the three parts and the current
		 * session id.
		 */
		public void delObject(String tipo, String parametro, String codice, TYPE cacheType) {
			Cache cache = getCache(cacheType);
			if(cache!=null){
				cache.remove(getKey(tipo, parametro, codice));
			}
		}
}
