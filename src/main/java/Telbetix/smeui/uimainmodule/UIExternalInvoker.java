package Telbetix.smeui.uimainmodule;

public class UIExternalInvoker {
}
