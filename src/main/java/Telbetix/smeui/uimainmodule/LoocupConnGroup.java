package Telbetix.smeui.uimainmodule;

public class LoocupConnGroup {
}
