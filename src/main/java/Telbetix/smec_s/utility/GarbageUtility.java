package Telbetix.smec_s.utility;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.EventListener;

/**
 * Vario uso in garbage collection
 */
public class GarbageUtility {
    
	/* Parametro debug*/
	private static boolean DEBUG = false;
		
    private static final Runtime s_runtime = Runtime.getRuntime();

     /**
      * It is strongly suggested to the JVM to garbage collect
     */
    public static void runGC()  {
        Runtime vRuntime = Runtime.getRuntime();
        long vUsedMem1   = vRuntime.totalMemory() - vRuntime.freeMemory();
        long vUsedMem2   = Long.MAX_VALUE;

        // Finalization and collection run up to five times and stop as soon as used memory no
        // longer drops. Starting the previous value at Long.MAX_VALUE makes the first pass always
        // run.
        for(int i=0; (vUsedMem1 < vUsedMem2) && (i < 5); ++ i){

            vRuntime.runFinalization();
            vRuntime.gc();
            // This call has no effect; only yield follows.
            Thread.currentThread();
            Thread.yield();

            vUsedMem2 = vUsedMem1;
            vUsedMem1 = vRuntime.totalMemory() - vRuntime.freeMemory();

        }

    } // runGC


    /**
     * Returns the memory used
     * @return long
     */
    public static long usedMemory() {
        return s_runtime.totalMemory() - s_runtime.freeMemory();
    }

    /**
     * To unreference a component recursively
     * 
     * Removes the listeners of the component and of its children,
     * and disposes it if it is a window
     * @param aComponent
     */
    public static void freeComponent(Component aComponent)  {
        if (aComponent != null)  {
            // for a container, the hosted components are freed first
            if (aComponent instanceof Container) {
                Component[] vKids = ((Container)aComponent).getComponents();
                for(int i=0; i<vKids.length; i++) {
                    freeComponent(vKids[i]);
                }
            }
            //remove all listeners
            removeAllListeners(aComponent);

            if (aComponent instanceof Window ){
                Window vWindow = (Window)aComponent;
                vWindow.dispose();
            }

            // This clears only the local parameter, not the caller's reference.
            aComponent = null;
        }
    }


    private static void removeAllListeners(Component aComponent){
        // Every public method named remove...Listener with one parameter is treated as a listener
        // remover for that parameter type.
        Method[] vMethods = aComponent.getClass().getMethods();
        for (int i = 0; i < vMethods.length; i++){
            Method vMethod = vMethods[i];
            String vName = vMethod.getName();
            if (vName.startsWith("remove") && vName.endsWith("Listener")){
                Class[] vParams = vMethod.getParameterTypes();
                if(vParams.length == 1){
                    EventListener[] vListeners = null;
                    try{
                        // Checking if listener extends EventListener
                        vListeners = aComponent.getListeners(vParams[0]);
                    }
                    catch(Exception e){
                        if(DEBUG)LogManager.logSYSOUT("Listener " + vParams[0] + " does not extend EventListener");
                        continue;
                    }
                    for(int j = 0; j < vListeners.length; j++){
                        try{
                            // Failures while removing a single listener are ignored so the
                            // remaining ones are still removed.
                            vMethod.invoke(aComponent, new Object[]{vListeners[j]});
                            if(DEBUG)LogManager.logSYSOUT("removed Listener " + vName + " for comp " + aComponent + "\n");
                        }
                        catch(Exception e){}
                    } //for
                }
                else  if (!vName.equals("removePropertyChangeListener"))
                    if(DEBUG) LogManager.logSYSOUT("    Wrong number of Args " + vName);
            }
        }

    }


}
