package Telbetix.smeui.uimainmodule;

public class ErrorReadingFirstMenuException extends Exception {

	private static final long serialVersionUID = 1L;
}
