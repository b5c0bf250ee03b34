package Telbetix.smeui.uiserverside.nodes;

public class XmlRequestData {
}
