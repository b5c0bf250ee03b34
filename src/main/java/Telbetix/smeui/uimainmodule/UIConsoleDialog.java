package Telbetix.smeui.uimainmodule;

public class UIConsoleDialog {
}
