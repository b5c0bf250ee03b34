package Telbetix.smeui.uimainmodule.externallistener.java;

public interface UIJavaExternalListenerInterface {
}
