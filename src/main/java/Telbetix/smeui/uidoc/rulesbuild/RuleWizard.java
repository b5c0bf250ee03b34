package Telbetix.smeui.uidoc.rulesbuild;

import Telbetix.smeui.uidoc.UIDocAbstract;

import java.awt.Window;

/**
 * Composizione guidata di una regola: il costruttore di regole parte da una regola vuota e il
 * risultato viene inserito nel documento delle regole alla posizione del cursore.
 */
public class RuleWizard {

	private final Window iFather;
	private final UIDocAbstract iDocModule;
	private RuleBuilder iRuleBuilder = null;

	public RuleWizard(Window aFather, RuleEnviroment aEnviroment, UIDocAbstract aDocModule) {
		iFather = aFather;
		iDocModule = aDocModule;
		iRuleBuilder = new RuleBuilder(aFather, aEnviroment);
	}

	public void buildRule(RuleEnviroment aEnviroment) {
		iRuleBuilder.setEnviroment(aEnviroment);
		// Every build starts from an empty rule, after the environment passed here replaces the
		// one given at construction.
		iRuleBuilder.buildRuleString("");
		String vResult = iRuleBuilder.getResult();
		// Nothing is inserted when the builder gives a null or empty result, or when there is no
		// document or panel to receive it.
		if (vResult != null && vResult.length() > 0 && iDocModule != null && iDocModule.getDocPanel() != null)
			iDocModule.getDocPanel().setRuleBuild(vResult);
	}
}
