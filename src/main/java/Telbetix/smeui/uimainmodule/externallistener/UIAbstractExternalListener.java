package Telbetix.smeui.uimainmodule.externallistener;

public class UIAbstractExternalListener {
}
