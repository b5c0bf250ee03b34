package Telbetix.smeui.uiserverside.nodes;

public interface MessageReceiver {
}
