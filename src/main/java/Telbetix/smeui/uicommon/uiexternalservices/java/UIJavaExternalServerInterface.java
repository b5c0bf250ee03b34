package Telbetix.smeui.uicommon.uiexternalservices.java;

public interface UIJavaExternalServerInterface {
}
