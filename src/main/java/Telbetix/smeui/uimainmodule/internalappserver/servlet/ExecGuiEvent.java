/*
 * Runs a decoded GUI function request for a servlet and turns its outcome into an XML reply
 * string. A batch-mode request is dispatched and answered at once with a confirmation message. Any
 * other request is dispatched with this object as its finished listener, and the calling thread
 * then blocks on a per-request lock from ServletLockController until onFinishedGuiEvent clears it.
 * Dispatch goes to the main frame's session transaction when a main frame exists, otherwise to a
 * new worker thread that runs the module itself. The finished event and its response are handed
 * back through two instance fields, written under the same lock the caller waits on.
 */
package Telbetix.smeui.uimainmodule.internalappserver.servlet;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.lang.LangManager;
import Telbetix.smeui.uiflow.UIFlowManager;
import Telbetix.smeui.uig53.UIG53Module;
import Telbetix.smeui.uimainmodule.MainGuiFrame;
import Telbetix.smeui.uimainmodule.UIFunInputStructure;
import Telbetix.smeui.uimainmodule.events.ErrorEvent;
import Telbetix.smeui.uimainmodule.events.ExternalEvent;
import Telbetix.smeui.uimainmodule.events.FlowEvent;
import Telbetix.smeui.uimainmodule.events.FunctionToGuiEventDecoder;
import Telbetix.smeui.uimainmodule.events.G53Event;
import Telbetix.smeui.uimainmodule.events.GenericGuiEvent;
import Telbetix.smeui.uimainmodule.events.GuiEventFinishedListener;
import Telbetix.smeui.uimainmodule.events.PdfFormEvent;
import Telbetix.smeui.uimainmodule.events.ReportEvent;
import Telbetix.smeui.uimainmodule.internalappserver.ServletLockController;
import Telbetix.smeui.uimainmodule.session.SessionManager;
import Telbetix.smeui.uireportmodule.UIReportModule;
import Telbetix.smeui.uiutilities.UIXmlUtilities;

import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Holds the result of the most recent finished event, so concurrent waiting calls on one instance
 * all read these same fields.
 */
public class ExecGuiEvent implements GuiEventFinishedListener {

    /**
     * Label added to the lock-trace log messages.
     */
    private String parentName;
    /**
     * Response text passed to onFinishedGuiEvent; it becomes the RESPONSE element for report,
     * external and PDF form events.
     */
    private String iResponse;
    /**
     * Event passed to onFinishedGuiEvent; its runtime type picks how execGuiEvent builds the
     * reply.
     */
    private GenericGuiEvent iFinishedEvent;

    public ExecGuiEvent(String parentName) {
        this.parentName = parentName;
    }

    /**
     * Used when no main frame exists: the event runs on its own thread inside a session
     * transaction opened for the given connection code, and this method returns as soon as the
     * thread starts.
     */
    private void execGuiEventAsFun(GenericGuiEvent genericGuiEvent, final String codCon_final) {

        Thread t = new Thread() {

            @Override
            public void run() {

                ErrorEvent errorEvent = null;

                try {
                    // Every path through the finally block closes this transaction, so each run
                    // has one open and one close.
                    SessionManager.getInstance().openTransaction(codCon_final);
                    final UIFunInputStructure vFun = genericGuiEvent.getFunInputStructure();

                    // The event's runtime type picks the module; an event matching none of these
                    // four types does nothing and is reported to listeners as finished.
                    if (genericGuiEvent instanceof G53Event) {
                        UIG53Module vModule = new UIG53Module(null,
                                vFun,
                                SessionManager.getInstance().getTransaction().getServerSessionID(),
                                null,
                                false,
                                true);
                        vModule.setSerialExecution(true);
                        vModule.setGuiEvent((G53Event) genericGuiEvent);
                        vModule.work();

                    } else if (genericGuiEvent instanceof ReportEvent) {
                        UIReportModule vModule = new UIReportModule(null,
                                vFun, null, true);
                        vModule.setGuiEvent((ReportEvent) genericGuiEvent);
                        vModule.work();

                    } else if (genericGuiEvent instanceof FlowEvent) {
                        UIFlowManager vFlowManager = new UIFlowManager(null, vFun, null);
                        vFlowManager.setGuiEvent((FlowEvent) genericGuiEvent);
                        vFlowManager.startFlow();

                    } else if (genericGuiEvent instanceof ExternalEvent) {
                        // The thrown exception is caught just below, so an external event always
                        // reaches its listeners as an ErrorEvent carrying this message.
                        throw new HeadlessException("Unsopported Function : " + vFun.toString());
                    }

                } catch (Throwable t) {
                    // An ErrorEvent is built only when someone will receive it; the failure is
                    // logged either way.
                    if (!genericGuiEvent.getGuiEventFinishedListenerList().isEmpty()) {
                        String errorMessage = t.getMessage();
                        errorEvent = new ErrorEvent(genericGuiEvent.getSource(), errorMessage, null, t);
                        errorEvent.setFunInput(genericGuiEvent.getFunInputStructure());
                    }
                    LogManager.error(t);
                } finally {
                    // Listeners hear on success and on failure alike, which is what releases a
                    // caller blocked in execGuiEvent; without it that caller would wait forever.
                    if (!genericGuiEvent.getGuiEventFinishedListenerList().isEmpty()) {
                        for (GuiEventFinishedListener finischedListener : genericGuiEvent.getGuiEventFinishedListenerList()) {
                            if (errorEvent != null) {
                                finischedListener.onFinishedGuiEvent(errorEvent, null);
                            } else {
                                finischedListener.onFinishedGuiEvent(genericGuiEvent, null);
                            }
                        }
                    }
                    SessionManager.getInstance().closeTransaction();
                }
            }
        };
        t.start();
    }

    /**
     * Returns the XML reply for one request. A batch request never waits. A non-batch request
     * waits for its event to finish. It throws RuntimeException when the finished event is an
     * ErrorEvent.
     */
    public String execGuiEvent(UIFunInputStructure aFun, String codConn) throws IOException {
        String vXml = null;
        // The main frame is the event source when it exists, else this object.
        Object source = MainGuiFrame.getFramePrincipale() == null ? this : MainGuiFrame.getFramePrincipale();
        FunctionToGuiEventDecoder vDecoder = new FunctionToGuiEventDecoder(source);
        GenericGuiEvent vEvt = null;

        // Batch path: no finished listener is added and no lock is set, so the reply only confirms
        // the dispatch, not the outcome.
        if (UIFunInputStructure.GRAPH_MODE_BCH.equalsIgnoreCase(aFun.getModoGrafico())) {
            vEvt = vDecoder.getGuiEvent(aFun);
            if (MainGuiFrame.getFramePrincipale() != null) {
                SessionManager.getInstance().getTransaction().
                        guiActionRequested(vEvt);
            } else {
                execGuiEventAsFun(vEvt, codConn);
            }
            // A failure to serialize this document is logged and yields a null reply instead of an
            // exception.
            Document vDoc = UIXmlUtilities.buildLoocupDocument("UITelbetix", aFun);
            UIXmlUtilities.addMessage(20,
                    LangManager.getMsgDef("MSG.1046", "Eseguita funzione batch %0", aFun.toString()),
                    vDoc);
            try {
                vXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
            } catch (Exception exc) {
                LogManager.error("Eccezione controllata.", exc);
                vXml = null;
            }
        } else {
            // A request with program "EXC" is decoded as batch, but it stays on this waiting path.
            // For example, program "EXC" with a non-batch mode is switched to batch mode here and
            // the caller still blocks until the event finishes.
            if ("EXC".equals(aFun.getProgramma())) {
                aFun.setModoGrafico(UIFunInputStructure.GRAPH_MODE_BCH);
            }
            vEvt = vDecoder.getGuiEvent(aFun);
            vEvt.addGuiEventFinishedListener(this);
            // Locked before the event starts, so an event that finishes at once still finds the lock to release
            ServletLockController.setLocked(aFun, codConn, true);
            // External events are told not to show a popup, since the caller is waiting for a
            // result and not a dialog.
            if (vEvt instanceof ExternalEvent) {
                vEvt.setPopupRequested(false);
            }
            if (MainGuiFrame.getFramePrincipale() != null) {
                SessionManager.getInstance().getTransaction().
                        guiActionRequested(vEvt);
            } else {
                execGuiEventAsFun(vEvt, codConn);
            }

            // Wait until onFinishedGuiEvent releases the lock
            try {
                // The loop, not a single wait, guards against spurious wakeups. If the lock is
                // already cleared on entry, the wait is skipped entirely.
                synchronized (ServletLockController.getLockObj(aFun, codConn)) {
                    while (ServletLockController.isLocked(aFun, codConn)) {
                        log(LogManager.LEVEL.INFO, "********* Locked in " + parentName + " ******** ");
                        ServletLockController.getLockObj(aFun, codConn).wait();
                    }
                }
            } catch (InterruptedException exc) {
                LogManager.error("Eccezione controllata", exc);
            }
            Document vDoc = UIXmlUtilities.buildLoocupDocument(aFun);
            // For G53 only the first generated file becomes a Link element, holding its absolute
            // path.
            if (iFinishedEvent instanceof G53Event) {
                ArrayList<File> generatedFileList = ((G53Event) iFinishedEvent).getGeneratedFiles();
                Element vLinks = vDoc.getRootElement().addElement("Links");
                Iterator<File> iterator = generatedFileList.iterator();
                if (iterator.hasNext()) {
                    File file = iterator.next();
                    Element vLink = vLinks.addElement("Link");
                    vLink.addAttribute("URL", file.getAbsolutePath());
                }
                vXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
            } else if (iFinishedEvent instanceof ReportEvent) {
                LogManager.info(LogManager.LOGGER.SERVICEPROVIDER, "Report Event - " + (iResponse == null ? "" : iResponse));

                ArrayList<File> generatedFileList = ((ReportEvent) iFinishedEvent).getGeneratedFiles();
                if (generatedFileList != null) {
                    Element vLinks = vDoc.getRootElement().addElement("Links");
                    Iterator<File> iterator = generatedFileList.iterator();
                    if (iterator.hasNext()) {
                        File file = iterator.next();
                        Element vLink = vLinks.addElement("Link");
                        vLink.addAttribute("URL", file.getAbsolutePath());
                    }
                } else {
                    vDoc.getRootElement().addElement("RESPONSE").setText(iResponse);
                }
                vXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
            } else if (iFinishedEvent instanceof ExternalEvent) {
                LogManager.info(LogManager.LOGGER.SERVICEPROVIDER, "External Event - " + (iResponse == null ? "" : iResponse));
                vDoc.getRootElement().addElement("RESPONSE").setText(iResponse);
                vXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
            } else if (iFinishedEvent instanceof PdfFormEvent) {
                LogManager.info(LogManager.LOGGER.SERVICEPROVIDER, "PdfForm Event - " + (iResponse == null ? "" : iResponse));

                ArrayList<File> generatedFileList = ((PdfFormEvent) iFinishedEvent).getGeneratedFiles();
                if (generatedFileList != null) {
                    Element vLinks = vDoc.getRootElement().addElement("Links");
                    Iterator<File> iterator = generatedFileList.iterator();
                    if (iterator.hasNext()) {
                        File file = iterator.next();
                        Element vLink = vLinks.addElement("Link");
                        vLink.addAttribute("URL", file.getAbsolutePath());
                    }
                } else {
                    vDoc.getRootElement().addElement("RESPONSE").setText(iResponse);
                }
                vXml = UIXmlUtilities.writeToStringFromDocument(vDoc);
            } else if (iFinishedEvent instanceof ErrorEvent) {
                ErrorEvent errorEvent = (ErrorEvent) iFinishedEvent;
                LogManager.error(LogManager.LOGGER.SERVICEPROVIDER, "Errore: " + errorEvent.getErrorMessage() + " Respone: " + (iResponse == null ? "" : iResponse));
                if (errorEvent.getException() != null) {
                    throw new RuntimeException(errorEvent.getErrorMessage(), errorEvent.getException());
                } else {
                    throw new RuntimeException(errorEvent.getErrorMessage());
                }
            } else {
                // Any other event type supplies its own result string unchanged.
                vXml = iFinishedEvent.getOriginatedResult();
            }

            log(LogManager.LEVEL.INFO, parentName + " - SUPERATO LOCK");
        }
        return vXml;
    }

    /**
     * Listener callback, possibly on the worker thread. It publishes the result and wakes the
     * caller waiting on the matching request.
     */
    @Override
    public void onFinishedGuiEvent(GenericGuiEvent aFinishedEvent, String aResponse) {
        LogManager.log(LogManager.LOGGER.SERVICEPROVIDER, LogManager.T_INFO, parentName + " - onFinishedGuiEvent. finischedEvent.getFunInput():" + aFinishedEvent.getFunInputStructure().toString());
        LogManager.log(LogManager.LOGGER.SERVICEPROVIDER, LogManager.T_INFO, parentName + " - onFinishedGuiEvent. restituito:" + aResponse);
        // The connection code comes from the session transaction current on the calling thread; it
        // must match the one used when the lock was set, or the lock is not found.
        String codConn = SessionManager.getInstance().getTransaction().getClientSessionID();
        // If the request is not locked, including a second finish call for it, nothing is stored
        // and no one is woken.
        if (ServletLockController.isLocked(aFinishedEvent.getFunInputStructure(), codConn)) {
            // The result fields are written and the lock is cleared inside the monitor, before
            // notify, so a waiting thread that finds the request unlocked under the monitor reads
            // this call's result, not a field still unset or holding the previous call's event.
            synchronized (ServletLockController.getLockObj(aFinishedEvent.getFunInputStructure(), codConn)) {
                iFinishedEvent = aFinishedEvent;
                iResponse = aResponse;
                ServletLockController.setLocked(aFinishedEvent.getFunInputStructure(), codConn, false);
                ServletLockController.getLockObj(aFinishedEvent.getFunInputStructure(), codConn).notify();
                LogManager.log(LogManager.LOGGER.SERVICEPROVIDER, LogManager.T_INFO, "---------- UNLOCKED  " + parentName + " ---------");
            }
        }

    }

    /**
     * Logs without a throwable.
     */
    protected void log(LogManager.LEVEL level, String string) {
        log(level, string, null);
    }

    protected void log(LogManager.LEVEL level, String string, Throwable aThrowable) {
        // Wraps the message with the runtime class name. For example, "hi" from this class becomes
        // "class.simpleName: ExecGuiEvent; message:hi;".
        StringBuilder b = new StringBuilder("class.simpleName: ").append(this.getClass().getSimpleName()).append(";");
        b.append(" message:").append(string).append(";");
        LogManager.log(LogManager.LOGGER.SERVICEPROVIDER, level, b.toString(), aThrowable, -1);
    }


}
