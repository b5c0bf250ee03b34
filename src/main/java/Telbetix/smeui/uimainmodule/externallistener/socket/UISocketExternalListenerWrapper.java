package Telbetix.smeui.uimainmodule.externallistener.socket;

public class UISocketExternalListenerWrapper {
}
