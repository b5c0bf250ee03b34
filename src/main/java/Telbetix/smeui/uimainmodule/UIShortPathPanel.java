package Telbetix.smeui.uimainmodule;

public class UIShortPathPanel {
}
