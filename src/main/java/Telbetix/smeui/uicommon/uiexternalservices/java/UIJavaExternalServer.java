package Telbetix.smeui.uicommon.uiexternalservices.java;

public class UIJavaExternalServer {
}
