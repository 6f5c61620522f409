/*
 * Keeps one MINA connector and one session to the chat server, and sends each MyMessage over it as
 * Gson JSON, one UTF-8 text line per message. login, sendMessage and sendMessageByCallBack share
 * the session and connector fields: each opens a new connection when there is no live session and
 * otherwise reuses the current one. login and sendMessage wait for the write to finish and return
 * a boolean, while sendMessageByCallBack reports later through a listener. Outcomes are recorded
 * as 0 for written and 1 for not written.
 */
package com.dorvonor.china.jstx.mina;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;

import java.net.SocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.IoFuture;
import org.apache.mina.core.future.IoFutureListener;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.filter.logging.MdcInjectionFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ChatClientSupport {

    /**
     * Receives the outcome of sendMessageByCallBack. A chat-model write that finishes gives
     * sendSuccess or sendFail. A failed connect or a thrown exception gives disconnect.
     */
    public interface MessageCallBack {
        void sendSuccess();

        void sendFail();

        void disconnect();
    }

    private final String mName;
    private final IoHandler handler;
    private IoSession session;
    /**
     * Null until getConnector builds it. After a failed connect it is reset to null, so the next
     * attempt starts with a fresh connector and filter chain.
     */
    private NioSocketConnector connector;
    private static final String TAG = "ChatClientSupport";

    public ChatClientSupport(String name, IoHandler handler) {

        this.mName = name;
        this.handler = handler;
    }

    /**
     * Builds the connector when there is none (at first, or after a failed connect disposed it)
     * and returns the same instance on later calls.
     */
    public NioSocketConnector getConnector() {
        if (connector != null) {
            return connector;
        }
        connector = new NioSocketConnector();
        IoFilter LOGGING_FILTER = new LoggingFilter();

        IoFilter CODEC_FILTER = new ProtocolCodecFilter(new TextLineCodecFactory(Charset.forName("UTF-8")));

        connector.getFilterChain().addLast("loggingFilter", LOGGING_FILTER);

        connector.getFilterChain().addLast("mdcFilter", new MdcInjectionFilter());

        // The codec is added last, so it sits nearest the handler. Incoming bytes are split into
        // one String per line after the logging filter has seen them, and outgoing Strings are
        // encoded here before they reach the logging filter.
        connector.getFilterChain().addLast("codecFilter", CODEC_FILTER);

        connector.setHandler(  handler);
		// Sets how long the blocking connect waits in the send methods before it reports a
		// failure.
		connector.setConnectTimeoutMillis(SysConstants.TIME_OUT1);
        return connector;
    }

    /**
     * close(true) closes at once without waiting for queued writes. The session field stays set,
     * but isConnected() then returns false, so the next send reconnects.
     */
    public void logout() {
        if (session != null && session.isConnected()) {
            session.close(true);
        }

    }

    public boolean isConnect() {
        if (session == null) {
            return false;
        }
        if (!session.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Sends mymsg and waits for the write. It returns true only when the write completed, and a
     * failed connect returns false before any preference is written. ReConnectStatus gets 0 or 1,
     * ReConnect gets "1" after a failed write, and isclientok gets "true" unless an exception was
     * thrown.
     */
    public boolean login(SocketAddress addr, MyMessage mymsg) {
        try {
            Gson g = new Gson();
            String json = g.toJson(mymsg);

            WriteFuture future;
            if (session == null || !session.isConnected()) {

                connector = getConnector();
                ConnectFuture cf = connector.connect(addr);
                // Blocks the calling thread until the connect succeeds, fails or reaches the
                // connector's timeout.
                cf.awaitUninterruptibly();
                if (!cf.isConnected()) {
                    connector.dispose();
                    connector = null;
                    return false;
                }
                session = cf.getSession();
                // This path sets a 5-second idle time, while the other send methods set 10, so the
                // value in force depends on which method opened the session.
                session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 5);
                session.getConfig().setReadBufferSize(1024);
                future = session.write(json);
            } else {
                future = session.write(json);
            }

            boolean isSendOk = false;
            int msgStatus = 1;

            future.awaitUninterruptibly();

            if (future.isWritten()) {
                isSendOk = true;
                msgStatus = 0;
            } else {
                isSendOk = false;
                msgStatus = 1;
                // Set only when a write fails and never cleared in this class, so it stays "1"
                // after later successful sends.
                SharedPrefereceHelper.putString("ReConnect", "1");
            }
            SharedPrefereceHelper.putString("ReConnectStatus", msgStatus);

            // Written as "true" even when the write failed; only the exception path below writes
            // "false".
            SharedPrefereceHelper.putString("isclientok", "true");
            return isSendOk;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("" + e);

            SharedPrefereceHelper.putString("isclientok", "false");
            return false;
        }
    }

    /**
     * Blocking send like login, but the outcome is stored per message. ChatTable.setReadedFlag
     * receives the message id with 0 or 1, and a local broadcast carries msguuid and status. A
     * failed connect returns false without touching the table or sending a broadcast. An exception
     * marks the message 1 and sends the same broadcast.
     */
    public boolean sendMessage(SocketAddress addr, MyMessage msg) {
        boolean isSendOk = false;
        Gson g = new Gson();
        try {
            String json = g.toJson(msg);

            Log.d("mytag", "json=====================" + json);
            WriteFuture future;

            if (session == null || !session.isConnected()) {

                connector = getConnector();
                ConnectFuture cf = connector.connect(addr);
                cf.awaitUninterruptibly();
                if (!cf.isConnected()) {
                    connector.dispose();
                    connector = null;
                    return false;
                }

                session = cf.getSession();
                session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 10);
                session.getConfig().setWriteTimeout(1000);
                future = session.write(json);
            } else {
                future = session.write(json);
            }

            int msgStatus = 1;

            future.awaitUninterruptibly();

            if (future.isWritten()) {
                isSendOk = true;
                msgStatus = 0;
            } else {
                isSendOk = false;
                msgStatus = 1;
            }

            
            AppApplication.getInstance();
			ChatTable.setReadedFlag(AppApplication.getAppContext(),
					msg.getMsgid(), msgStatus);
			
            
            Intent intent = new Intent();
            intent.putExtra("msguuid", msg.getMsgid());
            intent.putExtra("status", msgStatus);
            intent.setAction(Chat.getAction(3));
            AppApplication.getInstance().getLocalBroadcastManager().sendBroadcast(intent);
            return isSendOk;
        } catch (Exception e) {
            // Covers exceptions from Gson, connect or write; the message is marked 1, as a failed
            // write would be.
            AppApplication.getInstance();
			ChatTable.setReadedFlag(AppApplication.getAppContext(), msg.getMsgid(), 1);
            
            Intent intent = new Intent();
            intent.putExtra("msguuid", msg.getMsgid());
            intent.putExtra("status", 1);
            intent.setAction(Chat.getAction(3));
            AppApplication.getInstance().getLocalBroadcastManager().sendBroadcast(intent);
            DebugLog.logd("sendMessage -- " + e.getMessage());
            return false;
        }

    }
    
    /**
     * Non-blocking variant: the connect still blocks, but after queuing the write the method
     * returns, and the result arrives later through the listener. A failed connect is reported as
     * disconnect(), not sendFail().
     */
    public void sendMessageByCallBack(SocketAddress addr, final MyMessage msg, final MessageCallBack callBack) {
        Gson g = new Gson();
        try {
            String json = g.toJson(msg);

            Log.d("mytag", "json=====================" + json);
            WriteFuture future;

            if (session == null || !session.isConnected()) {

                connector = getConnector();
                ConnectFuture cf = connector.connect(addr);
                cf.awaitUninterruptibly();
                if (!cf.isConnected()) {
                    connector.dispose();
                    connector = null;
                    if (callBack != null) {
                        callBack.disconnect();
                        return;
                    }
                }
                session = cf.getSession();
                session.getConfig().setIdleTime(IdleStatus.BOTH_IDLE, 10);
                session.getConfig().setWriteTimeout(1000);
                future = session.write(json);
            } else {
                future = session.write(json);
            }

            // MINA runs the listener when the write completes, on the thread that completes it, or
            // at once if the write is already done. callBack methods may therefore run on a thread
            // other than the caller's.
            future.addListener(new IoFutureListener() {

                @Override
                public void operationComplete(IoFuture future) {
                    WriteFuture wfuture = (WriteFuture) future;

                    // Only messages whose model is "chat" get a table update and a callback;
                    // writes of any other model finish without notice.
                    if ("chat".equals(msg.getModel())) {
                        int msgStatus = 1;
                        boolean isSendOk = false;  
                        
                        if (wfuture.isWritten()) {
                            isSendOk = true;
                            msgStatus = 0;
                        } else {
                            isSendOk = false;
                            msgStatus = 1;
                        }

                        AppApplication.getInstance();
                        ChatTable.setReadedFlag(AppApplication.getAppContext(), msg.getMsgid(), msgStatus);
                        if(callBack != null) {
	                        if (isSendOk) {
	                            DebugLog.logd("--------------callBack.sendSuccess");
	                            callBack.sendSuccess();
	                        } else {
	                            DebugLog.logd("--------------callBack.sendFail");
	                            callBack.sendFail();
	                        }
                        }
                    }

                }

            });
            
        } catch (Exception e) {
            AppApplication.getInstance();
            ChatTable.setReadedFlag(AppApplication.getAppContext(), msg.getMsgid(), 1);
            if (callBack != null) {
                DebugLog.logd("--------------callBack.disconnect");
                callBack.disconnect();
            }
        }

    }

}
