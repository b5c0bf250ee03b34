package Telbetix.smeui.uimainmodule;

public class UISocketClient {
}
