package renberio.medical.slyy.remote.wsbw;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import renberio.medical.slyy.BaseActivity;
import renberio.medical.slyy.model.ChattingClientBean;
import renberio.medical.slyy.model.ChattingMsgBase;
import renberio.medical.slyy.remote.WebServiceRemoter;
import renberio.medical.slyy.session.SessionUtil;

/**
 * A single poller for the whole process. One thread repeatedly asks for unread messages for the
 * session user and forwards every non-empty reply to the handler registered as "msgStoC".
 */
public class ChattingBackgroundWorker {
    /**
     * _ctx is static: getInstance(BaseActivity) sets it, and getInstance passes its current value
     * to the constructor. The poller's session and remote calls use it.
     */
    private static BaseActivity _ctx;
    private Map<String, Handler> handlerMap;
    private volatile boolean _run = true;

    private static ChattingBackgroundWorker instance = null;

    private ChattingBackgroundWorker(BaseActivity context) {
        _ctx = context;
        initMap();
        startThread();
    }

    /**
     * Lazy creation is guarded by a lock on ChattingClientBean.class. The first call also starts
     * the polling thread, because the constructor does.
     */
    public static ChattingBackgroundWorker getInstance() {
        if (instance == null) {
            synchronized (ChattingClientBean.class) {
                if (instance == null) {
                    instance = new ChattingBackgroundWorker(_ctx);
                }
            }
        }
        return instance;
    }

    /** As getInstance(), with the chat screen whose context the poller uses. */
    public static ChattingBackgroundWorker getInstance(BaseActivity context) {
        _ctx = context;
        return getInstance();
    }

    private void initMap() {
        handlerMap = new ConcurrentHashMap<String, Handler>();
    }

    /**
     * Passing true stops the loop: a request under way ends its pass, a sleeping pass sends none.
     * Either way the singleton is cleared, so
     * the next getInstance builds a new worker with its own thread.
     */
    public void close(boolean stop) {
        instance = null;
        _run = !stop;
    }

    private void startThread() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                while (_run) {
                    try {
                        // The thread sleeps before each request, so the first poll happens only
                        // after one refresh interval.
                        Thread.sleep(ChattingClientBean.getInstance()
                                .getRefreshTime());
                        // A worker closed during the sleep asks for nothing more, so no unread
                        // message is taken for a screen that is gone.
                        if (!_run) {
                            break;
                        }
                        ChattingMsgBase chattingMsgBase = new ChattingMsgBase();
                        // With no session or no user id, the pass is skipped and the loop keeps
                        // sleeping and retrying.
                        if (SessionUtil.getInstance(_ctx) != null
                                && SessionUtil.getInstance(_ctx)
                                .getSession() != null
                                && SessionUtil.getInstance(_ctx)
                                .getSession().getUserId() != null) {

                            chattingMsgBase.setReceiveID(SessionUtil
                                    .getInstance(_ctx).getSession()
                                    .getUserId());
                            Handler handler;
                            Message msg;
                            String result;
                            Gson gson = new Gson();
                            String json = gson.toJson(chattingMsgBase);
                            result = WebServiceRemoter.getInstance(_ctx)
                                    .call("GetUnReadMessage", json,
                                            WebServiceRemoter.CHATTING_FLAG,0);
                            // An empty reply means nothing to deliver, so no message is posted.
                            if (!result.equals("")) {
                                handler = handlerMap.get("msgStoC");
                                // A reply that arrives with no registered handler is logged and
                                // dropped.
                                if (handler == null) {
                                    Log.d("initSocket", "handler is null");
                                } else {
                                    Log.d("initSocket", "handler:msgStoC");

                                    Log.d("initSocket", "Result:" + result);

                                    msg = new Message();
                                    msg.obj = result;

                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Replaces any existing handler for the key. The polling thread reads only the key "msgStoC".
     */
    public void putHandler(String key, Handler handler) {
        this.removeHandler(key);
        handlerMap.put(key, handler);
    }

    public void removeHandler(String key) {
        if (handlerMap.containsKey(key)) {
            handlerMap.remove(key);
        }
    }

}
