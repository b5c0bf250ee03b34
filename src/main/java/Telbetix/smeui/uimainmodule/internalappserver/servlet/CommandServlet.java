package Telbetix.smeui.uimainmodule.internalappserver.servlet;

public class CommandServlet {
}
