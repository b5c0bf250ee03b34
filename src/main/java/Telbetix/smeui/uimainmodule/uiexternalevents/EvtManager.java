package Telbetix.smeui.uimainmodule.uiexternalevents;

public class EvtManager {
}
