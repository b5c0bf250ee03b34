package Telbetix.smeui.uimainmodule;

public class LoocupConnection {
}
