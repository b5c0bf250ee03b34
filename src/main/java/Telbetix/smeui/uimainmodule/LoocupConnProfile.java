package Telbetix.smeui.uimainmodule;

public class LoocupConnProfile {
}
