package Telbetix.smeui.uiserverside.nodes;

public interface NodeListener {
}
