package Telbetix.smeui.uimainmodule.extmodules;

public class UIExternalModulesManager {
}
