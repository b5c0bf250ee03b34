package Telbetix.smeui.uimainmodule;

public class UIExternalObjRequest {
}
