package Telbetix.smeui.uimainmodule;

public class ExternalSocketServerTest_this_windowAdapter {
}
