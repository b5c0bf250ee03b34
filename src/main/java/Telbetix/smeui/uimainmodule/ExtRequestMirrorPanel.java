package Telbetix.smeui.uimainmodule;

public class ExtRequestMirrorPanel {
}
