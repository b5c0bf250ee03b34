package Telbetix.smeui.uimainmodule.internalappserver.servlet;

public class A39Servlet {
}
