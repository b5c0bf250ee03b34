package Telbetix.smeui.uiserverside.nodes;

public class NodeIdentifier {
}
