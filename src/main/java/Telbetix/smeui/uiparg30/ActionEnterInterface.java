package Telbetix.smeui.uiparg30;

public interface ActionEnterInterface {
}
