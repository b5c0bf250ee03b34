package Telbetix.smeui.uimainmodule;

public class UIDocOpener {
}
