package Telbetix.smec_s.utility.lang;

public class LangVariable {
}
