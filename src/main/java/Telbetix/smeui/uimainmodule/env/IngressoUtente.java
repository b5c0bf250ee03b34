package Telbetix.smeui.uimainmodule.env;

public class IngressoUtente {
}
