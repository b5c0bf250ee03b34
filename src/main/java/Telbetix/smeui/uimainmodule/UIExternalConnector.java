package Telbetix.smeui.uimainmodule;

public class UIExternalConnector {
}
