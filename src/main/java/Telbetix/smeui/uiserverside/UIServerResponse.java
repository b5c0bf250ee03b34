package Telbetix.smeui.uiserverside;

public class UIServerResponse {
}
