package Telbetix.smec_s.utility.memory;

import Telbetix.smec_s.utility.LogManager;

/**
 * Attivita' periodica che scrive nel log MEM l'uso della memoria della JVM.
 */
public class LogMemoryTask implements Runnable {

	private static final long MB = 1024L * 1024L;

	public void run() {
		Runtime vRuntime = Runtime.getRuntime();
		// totalMemory is the heap reserved so far, not the maximum; used is total minus free, each
		// value cut to whole MB.
		long vTotal = vRuntime.totalMemory();
		long vFree = vRuntime.freeMemory();
		LogManager.info(LogManager.LOGGER.MEM, "Memoria usata(MB)=" + ((vTotal - vFree) / MB) + " libera(MB)=" + (vFree / MB) + " totale(MB)="
				+ (vTotal / MB) + " massima(MB)=" + (vRuntime.maxMemory() / MB) + " thread=" + Thread.activeCount());
	}
}
