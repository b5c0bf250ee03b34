package Telbetix.smeui.uimainmodule.externallistener;

public class UIEvtManage {
}
