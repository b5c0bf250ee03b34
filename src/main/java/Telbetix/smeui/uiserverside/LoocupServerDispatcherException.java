package Telbetix.smeui.uiserverside;

public class LoocupServerDispatcherException extends Exception {

	private static final long serialVersionUID = 1L;
}
