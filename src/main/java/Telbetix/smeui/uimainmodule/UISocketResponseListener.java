package Telbetix.smeui.uimainmodule;

public interface UISocketResponseListener {
}
