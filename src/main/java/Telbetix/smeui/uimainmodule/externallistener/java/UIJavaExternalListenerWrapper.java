package Telbetix.smeui.uimainmodule.externallistener.java;

public class UIJavaExternalListenerWrapper {
}
