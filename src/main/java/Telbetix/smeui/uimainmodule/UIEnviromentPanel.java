package Telbetix.smeui.uimainmodule;

public class UIEnviromentPanel {
}
