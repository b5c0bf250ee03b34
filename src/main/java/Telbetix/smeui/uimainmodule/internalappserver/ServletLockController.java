package Telbetix.smeui.uimainmodule.internalappserver;

public class ServletLockController {
}
