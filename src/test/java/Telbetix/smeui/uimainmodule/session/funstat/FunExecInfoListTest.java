package Telbetix.smeui.uimainmodule.session.funstat;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import Telbetix.smeui.uimainmodule.session.FunExecInfo;

import org.junit.Test;

public class FunExecInfoListTest {

	/** Entries added by eight threads at once are all kept while the list is under its size (ten rounds). */
	@Test
	public void concurrentAddsKeepEveryEntry() throws Exception {
		for (int n = 0; n < 10; n++) {
			FunExecInfoList vList = new FunExecInfoList(10000);
			Thread[] vThreads = new Thread[8];
			for (int t = 0; t < vThreads.length; t++) {
				vThreads[t] = new Thread(() -> {
					for (int i = 0; i < 500; i++) {
						vList.add(new FunExecInfo("F", i, 0, "", ""));
					}
				});
				vThreads[t].start();
			}
			for (Thread vThread : vThreads) {
				vThread.join();
			}
			Set<Object> vDistinct = Collections.newSetFromMap(new IdentityHashMap<>());
			vDistinct.addAll(vList);
			assertEquals(4000, vDistinct.size());
		}
	}
}
