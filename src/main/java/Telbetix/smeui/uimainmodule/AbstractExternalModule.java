package Telbetix.smeui.uimainmodule;

public class AbstractExternalModule {
}
