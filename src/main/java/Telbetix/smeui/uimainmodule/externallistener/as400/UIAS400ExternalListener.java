package Telbetix.smeui.uimainmodule.externallistener.as400;

public class UIAS400ExternalListener {
}
