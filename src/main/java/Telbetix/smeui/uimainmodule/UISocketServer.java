package Telbetix.smeui.uimainmodule;

public class UISocketServer {
}
