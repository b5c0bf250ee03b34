package Telbetix.smeui.uicommon;

public class FunProvider {
}
