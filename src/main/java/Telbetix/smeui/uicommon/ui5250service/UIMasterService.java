package Telbetix.smeui.uicommon.ui5250service;

public class UIMasterService {
}
