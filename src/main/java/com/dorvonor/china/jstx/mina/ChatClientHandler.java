/*
 * Turns Apache MINA session events into calls on a Callback. An opened session reports
 * connected(true), and each received message is passed on in its string form. When the session
 * throws or closes, the handler starts LoginService through the application context, so the next
 * login attempt begins in that service rather than here. Of the Callback methods, only connected
 * and messageReceived are called in this class.
 */
package com.dorvonor.china.jstx.mina;

import android.content.Intent;

import com.dorvonor.china.jstx.LoginService;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.tools.DebugLog;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class ChatClientHandler extends IoHandlerAdapter {

    public interface Callback {
        void loggedIn();

        void loggedOut();

        Object messageReceived(String messageType);

        void error(String errorMessage);
        
        void connected(boolean status);
    }

    private final Callback callback;

    public ChatClientHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
        callback.connected(true);
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        callback.messageReceived(message.toString());
    }


    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        super.exceptionCaught(session, cause);
        reLogin();
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        super.sessionClosed(session);
        DebugLog.logd("ChatClientHandler sessionClosed session: " + session);
        reLogin();
    }

    /**
     * Both the error path and the close path go through this method, so each of them starts the
     * service again.
     */
    private void reLogin(){
        AppApplication.getAppContext().startService(new Intent(AppApplication.getAppContext(), LoginService.class));
    }

}
