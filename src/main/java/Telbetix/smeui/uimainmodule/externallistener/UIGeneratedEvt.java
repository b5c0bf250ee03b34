package Telbetix.smeui.uimainmodule.externallistener;

public class UIGeneratedEvt {
}
