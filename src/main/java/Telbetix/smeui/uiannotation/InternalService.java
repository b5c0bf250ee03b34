package Telbetix.smeui.uiannotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Classe che realizza un servizio interno: name e' la funzione (servizio) che gestisce.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InternalService {

	/**
	 * Runtime retention lets getAnnotatedClassList find the class by reflection.
	 */
	String name();
}
