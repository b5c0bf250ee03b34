package Telbetix.smeui.uimainmodule;

public class UIStackUtility {
}
