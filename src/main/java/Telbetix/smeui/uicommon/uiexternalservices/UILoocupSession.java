package Telbetix.smeui.uicommon.uiexternalservices;

public class UILoocupSession {
}
