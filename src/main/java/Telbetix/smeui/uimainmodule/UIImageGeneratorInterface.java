package Telbetix.smeui.uimainmodule;

public interface UIImageGeneratorInterface {
}
