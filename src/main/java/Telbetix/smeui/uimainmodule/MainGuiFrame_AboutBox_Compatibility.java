package Telbetix.smeui.uimainmodule;

public class MainGuiFrame_AboutBox_Compatibility {
}
