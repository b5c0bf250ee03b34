package Telbetix.smeui.uimainmodule;

import Telbetix.smec_s.utility.LogManager;
import Telbetix.smec_s.utility.StringUtility;
import Telbetix.smeui.uimainmodule.session.SessionManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ExternalSocketServerTest extends JFrame {
    JScrollPane jScrollPane1 = new JScrollPane();
    JTextArea jReplyArea = new JTextArea();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JTextField jRequestField = new JTextField();
    BorderLayout borderLayout2 = new BorderLayout();
    JButton jSendButton = new JButton();
    Server iServer = null;
    JTextField jRepeatCountField = new JTextField();
    /**
     * Port the requests are written to; replies are expected on PORTA_ASCOLTO.
     */
    private static  final int PORTA_SCRITTURA = 6000;
    private static  final int PORTA_ASCOLTO = 6001;
    /**
     * Replies received since the last Send click, shared between the Swing handler and the
     * listener thread.
     */
    public static int iCounter = 0;
    
    public ExternalSocketServerTest() {  
        // The listener thread is started before the frame is built and shown.
        iServer = new Server();
        iServer.start();
        try {
            jbInit();
        } catch (Exception e) {
            LogManager.error(e);
        }
        setBounds(200, 200, 400, 400);
        setVisible(true);
    }

    public static void main(String[] args) {
        new ExternalSocketServerTest();
    }


    private void jbInit() throws Exception {
        getContentPane().setLayout(borderLayout1);
        jPanel1.setLayout(borderLayout2);
        jSendButton.setText("Send");
        jSendButton.addActionListener(new ExternalSocketServerTest_jSendButton_actionAdapter(this));
        this.addWindowListener(new ExternalSocketServerTest_this_windowAdapter(this));
        jRepeatCountField.setText("1");
        jRepeatCountField.setColumns(3);
        jRepeatCountField.setHorizontalAlignment(SwingConstants.RIGHT);
        // Pipe-separated sample request prefilled for the user to edit.
        jRequestField.setText("|POPUP|AR|ART|A01|");
        this.jReplyArea.setLineWrap(true);
        setTitle("Test External Socket Request");
        this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        this.getContentPane().add(jPanel1, BorderLayout.SOUTH);
        this.jPanel1.add(this.jRequestField, BorderLayout.CENTER);
        this.jPanel1.add(this.jSendButton, BorderLayout.EAST);
        this.jPanel1.add(jRepeatCountField, BorderLayout.WEST);
        this.jScrollPane1.getViewport().add(this.jReplyArea, null);
    }



    public void sendString() {

        try
        {

            // A new connection is opened for every request.
            Socket vSock = new Socket("127.0.0.1", PORTA_SCRITTURA);

            String vTxt = this.jRequestField.getText();
            // For an empty request a notice is put in the reply area.
            if(StringUtility.isEmptyString(vTxt)) {
                jReplyArea.setText("Niente da scrivere");
                jReplyArea.validate();
                repaint();
            }

            // The text is written with no line terminator; closing the writer flushes it and
            // closes the socket's output stream, which ends the stream for the receiver.
            PrintWriter vOut = new PrintWriter(vSock.getOutputStream(), true);
            vOut.print(vTxt);
            vOut.close();

            vSock.close();
        }
        catch(Exception vExc)
        {
        }

    }

    void jSendButton_actionPerformed(ActionEvent e) {
        iCounter = 0;
        // Reads the repeat count from the left field and rewrites that field with the current
        // iteration, so it shows 1 up to N while sending.
        int vNum = Integer.parseInt(jRepeatCountField.getText()) ;
        for(int j = 0; j < vNum; j++) {
            jRepeatCountField.setText(Integer.toString( j + 1));
            jRepeatCountField.validate();
            sendString();
        }

    }

    class Server extends Thread
    {

        public void run()
        {
            Socket vClientSocket = null;

            ServerSocket vServerSocket = null;
            try {
                // If the port cannot be bound, the null check below skips the loop and the thread
                // ends without showing replies.
                vServerSocket = new ServerSocket(PORTA_ASCOLTO);
            } catch (IOException e) {

            }

            if(vServerSocket != null)
                while(true)
                {

                    try
                    {

                        // Connections are handled one at a time; the next accept waits until the
                        // current reply has been fully read.
                        vClientSocket = vServerSocket.accept();

                        iCounter++;

                        BufferedReader vIn = new BufferedReader(new InputStreamReader(vClientSocket.getInputStream()));
                        String vResult = "";

                        // Lines are joined without separators until end of stream, so a reply of
                        // the two lines "a" and "b" is shown as "ab".
                        while (true)
                        {
                            String vSocketInput = vIn.readLine();
                            if (vSocketInput == null)
                            {

                                vIn.close();
                                vClientSocket.close();
                                break;
                            }

                            vResult += vSocketInput;
                        }

                        jReplyArea.setText("Risposta " + iCounter + "\n" + vResult);
                        jReplyArea.validate();
                        repaint();

                    }
                    catch (IOException e)
                    {
                        LogManager.logSYSOUT("Accept failed on port 6161");
                        // Any I/O error while accepting or reading terminates the application with
                        // status -1.
                        SessionManager.getInstance().manageSystemExit(-1);
                    }
                }

        }


    }

    class ExternalSocketServerTest_jSendButton_actionAdapter implements ActionListener {
        ExternalSocketServerTest adaptee;

        ExternalSocketServerTest_jSendButton_actionAdapter(ExternalSocketServerTest adaptee) {
            this.adaptee = adaptee;
        }

        /**
         * Forwards the button click to the frame's handler.
         */
        public void actionPerformed(ActionEvent e) {
            adaptee.jSendButton_actionPerformed(e);
        }
    }


    /**
     * Stops the listener thread, disposes the frame and exits with status 0 through
     * SessionManager.
     */
    void this_windowClosing(WindowEvent e) {
        iServer.stop();
        dispose();
        SessionManager.getInstance().manageSystemExit(0);
    }
}
