package Telbetix.smeui.uicommon.uiexternalservices.http;

public class InvalidCredentialException extends Exception {

	private static final long serialVersionUID = 1L;
}
