package Telbetix.djava.cfwebexec;

/**
 * Base class of the rules class that CfWebRuntime.buildRules writes and compiles: each generated
 * method hands its rule to the rule parser, so the base class holds nothing of its own.
 */
public class RuleFunction {
}
