/*
 * Looks up a class carrying the InternalService annotation by name and calls one of its
 * FunzioneMetodo-annotated methods by name, passing the UIFunInputStructure through and returning
 * the result as a String. callService asks UITelbetixAnnotationManager for candidate classes,
 * while loadClasses and findInternalServiceClasses walk classpath directories themselves and fill
 * the services map. That map is shared state: loadClasses creates it before the recursive scan
 * writes into it.
 */
package Telbetix.smeui.uimainmodule.internalservices;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smeui.uiannotation.FunzioneMetodo;
import Telbetix.smeui.uiannotation.InternalService;
import Telbetix.smeui.uiannotation.UITelbetixAnnotationManager;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIInternalServiceCaller {

	
	/**
	 * Returns null when no class name matches, when the matched class has no method of the
	 * requested name, or when one of the caught exceptions is logged; a non-String return value
	 * would fail the cast instead.
	 */
	public String callService(UIFunInputStructure fun){
		
		//recupero la lista di classi connectore
		@SuppressWarnings("unchecked")
		List<Class> annotClassList = UITelbetixAnnotationManager.getInstance().getAnnotatedClassList("Telbetix.smeui.uiresource", InternalService.class);
		
		try {
			//ciclo la lista classi connectore
			for (Class Cliew2ks : annotClassList) {
				InternalService annotation = (InternalService) Cliew2ks.getAnnotation(InternalService.class);
				String name = annotation.name();
				
				// The search stops at the first class whose name matches, so a later class with
				// the same name is never tried, even if the first lacks the method.
				if (fun.getFunzione().equals(name)){//se il nome della condap(ambiente esterno) è uguale a quello di input(function application)
					Object cliew2ksService = Cliew2ks.newInstance();//istanzio la mia classe servizio java
					
					//recupero la lista di metodi annotati
					@SuppressWarnings("unchecked")
					List<Method> methodList = UITelbetixAnnotationManager.getInstance().getAnnotatedMethodList(Cliew2ks, FunzioneMetodo.class);
					
					//ciclo la lista di methodi annotati
					for (Method method : methodList) {
						
						//trovo il metodo annotato cercato
						FunzioneMetodo mAnnotation = method.getAnnotation(FunzioneMetodo.class);
						// Methods are compared in list order and the first name match is invoked
						// on a fresh instance.
						if (fun.getMetodo().equals(mAnnotation.name())){
							return (String)method.invoke(cliew2ksService, fun);
						}
					}
					// nessun metodo annotato corrispondente nella prima classe trovata
					return null;
				}
			}
		} catch (InstantiationException e3) {
			LogManager.error(e3);
		} catch (IllegalAccessException e4) {
			LogManager.error(e4);
		} catch (IllegalArgumentException e5) {
			LogManager.error(e5);
		} catch (InvocationTargetException e6) {
			LogManager.error(e6);
		} catch (NullPointerException e7) {
			// A null function or method name in the input, for instance, ends here and yields
			// null.
			LogManager.error(e7);
		}
		
		return null;
	}
	
	/**
	 * Only methods declared directly on the class are checked, not inherited ones; the first
	 * annotated match wins, and null means none matched.
	 */
	Method findAnnotatedMethod(Class service, String funMet) {
		Method metodi[] = service.getDeclaredMethods();
		
		for(Method method: metodi){
			LogManager.debug(LogManager.LOGGER.BAS,"Analizing: "+method.getName());
			
			if(method.isAnnotationPresent(FunzioneMetodo.class)){
				LogManager.debug(LogManager.LOGGER.BAS,"Method: "+method.getName()+" is annotated as FunzioneMetodo");
				
				if(funMet.equals(method.getAnnotation(FunzioneMetodo.class).name())){
					LogManager.debug(LogManager.LOGGER.BAS,"Method: "+method.getName()+" is annotated as FunzioneMetodo "+funMet);					
					return method;
				}
			}
		}
		return null;
	}
	
	@SuppressWarnings("unused")
	private void loadClasses(String packageName) throws ClassNotFoundException, IOException {

		//find classpath folders
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		// For example, "Telbetix.smeui.uiresource" becomes "Telbetix/smeui/uiresource" for the
		// resource lookup.
		String path = packageName.replace('.', '/');
		Enumeration<URL> resources = classLoader.getResources(path);
		List<File> dirs = new ArrayList<File>();
		while (resources.hasMoreElements()) {
		  URL resource = resources.nextElement();
		  dirs.add(new File(resource.getFile()));
		}
		ArrayList<Class> classes = new ArrayList<Class>();
		// The map must exist before findInternalServiceClasses runs, since that method puts into
		// it without checking.
		if (services == null)services = new HashMap<String, Class>();
		
		for (File directory : dirs) {
			findInternalServiceClasses(directory, packageName);
		}
	}
	
	@SuppressWarnings("unused")
	private Map<String, Class> services = null;
	
	private void findInternalServiceClasses(File directory, String packageName) throws ClassNotFoundException {
		List<Class> classes = new ArrayList<Class>();
		if (!directory.exists()) {
			return;
		}
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		File[] files = directory.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				// Subdirectories extend the package name, so directory "x" under package "p" is
				// scanned as "p.x".
				findInternalServiceClasses(file, packageName + "." + file.getName());
			} else if (file.getName().endsWith(".class")) {
				// Any Throwable while loading one class is logged and the scan moves on to the
				// next file.
				try{
				// Dropping the six characters of ".class" turns "Foo.class" into "Foo"; passing
				// false loads the class without running its static initializers.
				Class classToAnalize = Class.forName(packageName + '.' + file.getName().substring(0, file.getName().length() - 6), false, classLoader);
				LogManager.debug(LogManager.LOGGER.BAS,"analizzo classe: "+classToAnalize.getName());
				for(Annotation annotation : classToAnalize.getAnnotations()){
					LogManager.debug(LogManager.LOGGER.BAS,"trovata annotazione: "+annotation.toString());
				}
				// A later class with the same service name overwrites the earlier entry.
				if(classToAnalize.isAnnotationPresent(InternalService.class))services.put(((InternalService)classToAnalize.getAnnotation(InternalService.class)).name(), classToAnalize);
				classes.add(classToAnalize);}
				catch (Throwable exc){LogManager.error(exc);}
			}
		}
		
	}
	

}
