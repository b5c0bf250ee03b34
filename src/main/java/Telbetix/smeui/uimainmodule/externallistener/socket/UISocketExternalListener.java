package Telbetix.smeui.uimainmodule.externallistener.socket;

public class UISocketExternalListener {
}
