package Telbetix.smeui.uimainmodule;

public class UIFunctionPreview {
}
