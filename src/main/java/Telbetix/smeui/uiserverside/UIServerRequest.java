package Telbetix.smeui.uiserverside;

public class UIServerRequest {
}
