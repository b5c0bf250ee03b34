package Telbetix.smeui.uiserverside;

public class LoocupServerDispatcher {
}
