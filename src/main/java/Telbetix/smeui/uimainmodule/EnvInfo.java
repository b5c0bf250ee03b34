package Telbetix.smeui.uimainmodule;

public class EnvInfo {
}
