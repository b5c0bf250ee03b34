package Telbetix.smeui.uiannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Metodo di un servizio interno che esegue un metodo della funzione: name e' il metodo gestito.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FunzioneMetodo {

	/**
	 * Runtime retention lets getAnnotatedMethodList find the method by reflection.
	 */
	String name();
}
