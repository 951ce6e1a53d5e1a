/*
 * Runs a sync made of several parts. Worker threads send the requests, the replies come back as
 * handler messages, and each part's packages are written to local storage one at a time before the
 * next reply is looked at. startDownload sends the head request of a RequestQueue. It then either
 * chains the next request through message 4 or gives up on the rest through message 19, and it
 * posts each reply as message 8. The reply is added to results and passed to processResults.
 * processResults looks only at the head of results and, based on its arg1 state, starts the write
 * (processPart, then message 5), waits, fetches the next package, retries, or reports the outcome
 * through onRequestDone. Subclasses supply the UI hooks and the actual write in onPartUpdated.
 */
package com.ralderel.common.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.model.MessageHandler;
import com.ralderel.common.model.MessageListener;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements MessageListener so the MessageHandler built in getHandler can deliver the worker
 * threads' messages to handleMessage.
 */
public abstract class BaseSyncData implements MessageListener {
    protected static boolean verbose = true;      // 调试结果
    /**
     * When false, handleMessage writes the package inline on the handler's thread instead of
     * through SyncUpdateTask.
     */
    protected static boolean async = true;        // 更新数据异步执行，不让主界面进行等待
    /**
     * When false, the next package is requested only in processResults, after the current one has
     * been written.
     */
    protected static boolean prefetchNext = true; // 预先获取下一个包的数据，当前包传入本地数据库。

    protected String logTag = "DownloadData";
    protected BaseGlobal context;
    /**
     * Replies waiting to be handled, oldest first; null entries are kept and count as failed
     * requests. Only the head is examined, so list order is processing order.
     */
    protected List<TransDataResult> results;
    protected Long requestCount;     // 请求包数
    protected Long startTime;        // 本次时间
    protected Long networkTime;      // 网络耗时
    protected Long parseTime;        // 解析数据耗时
    protected Long updateTime;       // 更新本地数据库耗时
    /**
     * Lowered when a first-request reply (requestPart > 0) arrives and once for each request
     * dropped in enqueueBatch; within this class it is otherwise only logged.
     */
    protected int pendingCount;      // 尚未回复的数据请求数

    /**
     * Created lazily by getHandler and shared by all worker threads to post back to this object.
     */
    private MessageHandler handler;

    protected abstract String getPartLabel(int partNo);
    protected abstract void showProgress(String message);
    protected abstract void showError(String message);
    protected abstract boolean shouldLogSummary();

    /**
     * Performs the local write for one package; any exception it throws is caught by
     * updateWithRetry and counted as a failed attempt.
     */
    protected abstract void onPartUpdated(int partNo, TransDataResult result);
    /**
     * Stage is 0 when a part fails or is abandoned, and 1 when its last package (partSign 0) has
     * been written. Once results is drained it is called with part -1, stage -1, an empty signId
     * and a null context.
     */
    protected abstract void onRequestDone(int partNo, int stage, String signId, RequestContext requestContext);

    /**
     * Called just before a package whose write failed (arg1 reset to 0) is passed to processPart
     * again.
     */
    protected abstract void onPartRetry(int partNo, String signId, RequestContext requestContext);


    @Override
    public void handleMessage(Message msg) {
        // Message codes: 8 reply arrived, 2 recheck results, 3 toast, 5 write a package, 1 error
        // text, 4 start the next queued request, 19 abandon the remaining queued requests.
        if (msg.what == 8) {
            TransDataResult result = msg.obj != null ? (TransDataResult)msg.obj : null;
            // requestPart is set to 1 only on replies from startDownload, so replies for follow-up
            // packages do not lower the count.
            if (result != null && result.requestPart > 0) {
                // 尚未回复的数据请求数量减1
                pendingCount--;
            }

            // arg1 and arg2 carry the part number and the retry flag that the worker thread put
            // into the message.
            recordResult(msg.arg1, msg.arg2, result);
            processResults();
        }
        else if (msg.what == 2) {
            // Used by failure paths that add no entry, so processing continues with whatever
            // results already holds.
            processResults();
        }
        else if (msg.what == 3) {
            showToast((String) msg.obj);
        }
        else if (msg.what == 5) {
            TransDataResult result = (TransDataResult)msg.obj;
            // Inline path: the write blocks this thread until updateWithRetry returns, and
            // processResults then moves on from the updated head.
            if (!async) {
                showProgress("更新数据，请稍候...\n" + result.sendMsg);
                updateWithRetry(result);
                processResults();
            }
            else {
                // Async path: the write runs inside SyncUpdateTask, and processResults is called
                // from its onPostExecute.
                SyncUpdateTask task = new SyncUpdateTask("更新数据，请稍候...\n" + result.sendMsg);
                task.execute(new TransDataResult[] { result });
            }
        }
        else if (msg.what == 1) {
            showError((String) msg.obj);
        }
        else if (msg.what == 4) {
            RequestQueue requestQ = (RequestQueue)msg.obj;
            startDownload(requestQ);
        }
        else if (msg.what == 19) {
            RequestQueue requestQ = (RequestQueue)msg.obj;
            // Both senders pass 0 as arg1; enqueueBatch uses each request's own part number
            // instead.
            enqueueBatch(msg.arg1, requestQ);
        }
    }

    public BaseSyncData(BaseGlobal context) {
        this.context = context;
        results = new ArrayList<>();

        requestCount = 0L;
        startTime = 0L;
        networkTime = 0L;
        parseTime = 0L;
        updateTime = 0L;
        pendingCount = 0;

        // Creating the handler here means the field is already set before any worker thread calls
        // getHandler.
        getHandler();
    }


    ///////////////////////////////////////////////////////////////////////
    //// 结果处理
    ///////////////////////////////////////////////////////////////////////

    /**
     * 记录请求结果
     * @param result
     */
    private void recordResult(int partNo, int retryTime, TransDataResult result) {
        // Timing totals and the request count grow only for non-null replies. The reply also gets
        // arg2 set to the part number and obj3 set to the retry flag, which processResults and
        // processPart read back.
        if (result != null) {
            networkTime += result.execTime == null ? 0 : result.execTime;
            parseTime += result.parseTime == null ? 0 : result.parseTime;
            requestCount += 1;

            result.arg2 = partNo;
            result.obj3 = retryTime;
        }

        // Null replies are still appended so that processResults reports them as failed instead of
        // dropping them.
        results.add(result);
    }

    private void enqueueBatch(int partNo, RequestQueue requestQ) {
        // Every request left in the queue is reported with stage 0 because the chain stopped.
        // clear then resets each request and drops the list, so the queue cannot be used again.
        for (SyncRequest request : requestQ.getItems()) {
            pendingCount--;

            RequestContext cur = new RequestContext(
                    request.getKey(), request.getLabel(), request.getContent()
            );
            onRequestDone(request.getPartNo(), 0, request.getKey(), cur);
        }

        requestQ.clear();
    }

    private void startDownload(RequestQueue requestQ) {

        // The queue must not be empty: peekFirst returns null for an empty queue, and getCommand
        // would then throw.
        SyncRequest syncReq = requestQ.peekFirst();
        // Only the command SyncLocalData switches the toast to the sync wording.
        boolean isSyncLocal = "SyncLocalData".equals(syncReq.getCommand());

        String showMsg = (isSyncLocal ? "同步数据..." : "下载数据...") + syncReq.getDescription();
        showMsg += "\n" + getPartLabel(syncReq.getPartNo()) + ":" + syncReq.getContent();
        showToast(showMsg);

        // The worker reads the queue from payload. It reuses the WorkThread fields name, priority
        // and timeout to carry the wrapped sign, the part number and the retry flag (1 or 0).
        WorkThread task = new WorkThread(requestQ) {
            @Override
            public void run() {
                try {
                    RequestQueue requestQ = (RequestQueue)payload;
                    SyncRequest  syncReq = requestQ.peekFirst();

                    name = syncReq.getSign();
                    // Example: abcdefghij becomes {abcdefghij}, and a value already starting with
                    // { is left as is; the empty sign that setSign keeps for short ids becomes {}.
                    if (!name.startsWith("{"))
                        name = "{" + name + "}";

                    priority = syncReq.getPartNo();
                    timeout = syncReq.isRetryable() ? 1 : 0;

                    Log.d(logTag, "start down " + priority + "," + pendingCount);
                    TransDataResult result;
                    if (syncReq.isRetryable()) {
                        result = context.getUserSession().requestDataWithRetry(syncReq.getCommand(), name);
                    }
                    else {
                        result = context.getUserSession().requestData(syncReq.getCommand(), name);
                    }
                    // requestPart 1 marks this as a first-request reply, which handleMessage uses
                    // to lower pendingCount.
                    result.requestPart = 1;
                    result.obj2 = new RequestContext(
                            syncReq.getKey(), syncReq.getLabel(), syncReq.getContent()
                    );
                    result.obj3 = timeout;
                    Log.d(logTag, "end down " + priority);

                    // On status 200, message 4 chains the next request only if removeFirst leaves
                    // items. Otherwise the head is still removed first, so message 19 abandons
                    // only the requests after it, and this one is reported through its own reply.
                    // In both cases message 8 is posted after 4 or 19.
                    if (result.StatusCode == 200) {
                        if(requestQ.removeFirst())
                            getHandler().sendMessage(getHandler().obtainMessage(4, requestQ));
                    }
                    else {
                        if (requestQ.removeFirst())
                            getHandler().sendMessage(getHandler().obtainMessage(19, 0, 0, requestQ));
                    }

                    getHandler().sendMessage(getHandler().obtainMessage(8, priority, timeout, result));

                    release();
                }
                catch (Exception e) {
                    // After an exception no reply is recorded. Message 2 reruns processResults,
                    // and the whole queue, including the current request, is abandoned through
                    // message 19.
                    Log.e(context.getAppCode(), "downloadData " + e.getMessage());
                    getHandler().sendEmptyMessage(2);
                    RequestQueue requestQ = (RequestQueue)payload;
                    getHandler().sendMessage(getHandler().obtainMessage(19, 0, 0, requestQ));
                    release();
                }
            }
        };
        task.start();
    }

    private void processPart(int partNo, final TransDataResult result) {
        // State 1 means the write is in progress. While the head is in this state, processResults
        // falls through every branch, so replies queued behind it wait until the write calls back
        // in.
        result.arg1 = 1;

        int partSign = result.getPartSign();
        // Example: part 2 with partSign 3, packNum 5 and one failed attempt (arg3 1) gives
        // "<label> 3/5 (1)"; partSign 0 shows 结束 in place of the number.
        final String showMsg = getPartLabel(partNo) + " " + (partSign == 0 ? "结束" : partSign) + "/" + result.getPackNum()
                + " " + (result.arg3 > 0 ? "(" + result.arg3 + ")" : "");
        Log.d(logTag, "更新数据。。。" + showMsg);
        if (verbose)
            Log.d(logTag, partNo + ", " + partSign + "," + result.getNextReqNo());

        // 预先请求下一个包的数据
        if (prefetchNext && partSign > 0 && result.arg3 == 0) {
            // Prefetch runs only on the first attempt (arg3 0) of a package that has a successor
            // (partSign above 0), so a retried write never requests the same next package a second
            // time.
            showToast("下载数据..." + "\n" + showMsg);

            RequestContext requestContext = result != null && result.obj2 != null ? (RequestContext) result.obj2 : null;
            RequestContext nextContext = requestContext.copy();
            // The continuation context gets an empty key, so replies for later packages report an
            // empty signId.
            nextContext.setKey("");

            // run() passes name to requestNextData, using the retrying variant when timeout is 1,
            // and reports priority as the part number in message 8. A failure posts a null reply,
            // which processResults then treats as failed.
            WorkThread task = new WorkThread(result.getNextReqNo(), partNo, (Integer) result.obj3, nextContext) {
                @Override
                public void run() {
                    try {
                        Log.d(logTag, "start down next " + priority);
                        TransDataResult data;
                        if (timeout == 1) {
                            data = context.getUserSession().requestNextDataWithRetry(name);
                        }
                        else {
                            data = context.getUserSession().requestNextData(name);
                        }
                        data.obj2 = payload;
                        data.obj3 = timeout;
                        Log.d(logTag, "end down next " + priority);
                        getHandler().sendMessage(getHandler().obtainMessage(8, priority, timeout, data));

                        release();
                    }
                    catch (Exception ex) {
                        Log.e(context.getAppCode(), "loadNextData " + ex.getMessage());
                        getHandler().sendMessage(getHandler().obtainMessage(8, priority, timeout, null));
                        release();
                    }
                }
            };
            task.start();
        }

        // A package with no rows skips the write and is marked written (arg1 2) at once. Otherwise
        // message 5 schedules the write, with sendMsg holding the progress text.
        if (result.getCount() == 0) {
            result.arg1 = 2;
            processResults();
        }
        else {
            result.sendMsg = showMsg;
            getHandler().sendMessage(getHandler().obtainMessage(5, result));
        }
    }


    ////////////////////////////////////////////////////////////////////////
    //// 更新数据
    ////////////////////////////////////////////////////////////////////////

    private class SyncUpdateTask extends AsyncTask<TransDataResult, Integer, Integer> {

        private String message;

        public SyncUpdateTask(String message) {
            this.message = message;
        }

        /**
         * Called from doInBackground, so the subclass write in onPartUpdated runs off the main
         * thread; onUpdateFinished ignores the returned value.
         */
        protected Integer updateInBackground(TransDataResult ... result) {
            TransDataResult data = result[0];
            updateWithRetry(data);

            return 0;
        }

        /**
         * Runs from onPostExecute on the main thread and resumes processing of results once the
         * write has finished.
         */
        protected void onUpdateFinished(Integer result) {
            processResults();
        }

        @Override
        protected Integer doInBackground(TransDataResult ... result) {
            return updateInBackground(result);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onUpdateFinished(result);
        }

        @Override
        protected void onPreExecute() {
            showProgress(message == null ? "更新数据,请稍候。。。" : message);
        }
    }

    private void updateWithRetry(TransDataResult result) {
        // A failed write sets arg1 back to 0 and increments arg3, so processResults sends the same
        // package through onPartRetry and processPart again. Once arg3 exceeds
        // DisplayUtils.iconStyle the state becomes 3, the error text goes out as message 1, and
        // processResults then reports the part with stage 0.
        try {
            updateData(result);
        }
        catch (Exception ex) {
            Log.d(logTag, "try:" + result.arg3 + "," + ex.getMessage());
            result.arg1 = 0;
            result.arg3++;
            if (result.arg3 > DisplayUtils.iconStyle) {
                result.arg1 = 3;
                // The exception text is appended only when DisplayUtils.flag3 is set.
                String errMsg = "更新数据["+ result.getPartSign() + "/" + result.getPackNum() + "]失败,\n请稍后重试或联系管理员！" + "\n"
                        + (DisplayUtils.flag3 ? ex.getMessage() : "");
                getHandler().obtainMessage(1, errMsg).sendToTarget();
                result.close();
            }
        }
    }

    /**
     * 更新本地数据库
     *
     * @param result
     *        result中包含以下字段，arg1:当前包的更新状态，arg2:当前包的包序号，obj2:RequestContext,
     *                       obj3：是否超时重试
     *        arg3:重试次数，sendMsg:发送包内容
     */
    private void updateData(TransDataResult result) {
        // now stays 0 unless verbose is set, and updateTime is only increased under the same flag.
        Long now = 0L;

        int partNo = result.arg2;

        // Empty packages are marked written (arg1 2) without calling onPartUpdated.
        if (result.getCount() == 0) {
            result.arg1 = 2;
        } else {
            if (verbose)
                now = DisplayUtils.currentTimeMillis();

            Log.d(logTag, "start Update data " + partNo + "," + result.getPartSign());
            onPartUpdated(partNo, result);
            Log.d(logTag, "end Update data " + partNo + "," + result.getPartSign());

            if (verbose)
                updateTime += (DisplayUtils.currentTimeMillis() - now);
            result.arg1 = 2;
        }
    }

    /**
     * 处理所有包的结果
     */
    private void processResults() {
        // The label lets the retry-dialog path leave with break. Nothing else in results is
        // touched until one of the dialog's buttons resumes processing.
        updateNextPart:
        if (results.size() == 0) {
            // When the list is empty, the timing totals are logged and reset only if verbose is
            // set and the subclass asks for it; the end is then reported to onRequestDone either
            // way.
            if (verbose && shouldLogSummary()) {
                startTime = DisplayUtils.currentTimeMillis() - startTime;
                Log.d(logTag, "本次:" + startTime + ",包:" + requestCount
                        + ",其中网络:" + networkTime + ",解析:" + parseTime
                        + ",更新:" + updateTime);

                startTime = 0L;
                networkTime = 0L;
                parseTime = 0L;
                updateTime = 0L;
                requestCount = 0L;
            }

            onRequestDone(-1, -1, "", null);
        }
        else {

            TransDataResult result = results.get(0);
            RequestContext requestContext = result != null && result.obj2 != null ? (RequestContext) result.obj2 : null;
            String signId = requestContext == null ? "" : requestContext.getKey();
            // A null reply or a reply with ret 0 is a failure. Unless a retry dialog takes over,
            // the part is reported with stage 0, the error is shown, the entry is removed and
            // closed, and the next entry is processed.
            if (result == null || result.getRet() == 0) {
                hideLoading();

                String strMsg = "获取数据失败！";
                if (result != null) {
                    strMsg = result.getMsg();
                    // The entry is removed before the break; the dialog's buttons then either
                    // re-request the part or report it.
                    if (showRetryDialog(result)) {
                        results.remove(0);
                        break updateNextPart;
                    }

                    onRequestDone(result.arg2, 0, signId, requestContext);
                }
                showError(strMsg);

                results.remove(0);
                if (result != null)
                    result.close();

                processResults();
            } else {
                int partNo = result.arg2;
                // recordResult set obj3 to the retry flag for every non-null reply, so the
                // unboxing here has a value.
                int retryTime = (Integer) result.obj3;

                // State 2 means written. The part finishes when partSign is 0; otherwise the next
                // package is requested here if prefetch is off. The entry is then dropped and
                // processing continues.
                if (result.arg1 == 2) {
                    hideLoading();

                    int partSign = result.getPartSign();
                    if (partSign == 0) {
                        onRequestDone(partNo, 1, signId, requestContext);
                    }
                    else if(!prefetchNext) {
                        showToast("下载数据..." + "\n" + getPartLabel(partNo) + " " + partSign + "/" + result.getPackNum());
                        RequestContext nextContext = requestContext.copy();
                        nextContext.setKey("");
                        // The same next-package fetch as in processPart, used only when
                        // prefetchNext is false.
                        WorkThread task = new WorkThread(result.getNextReqNo(), partNo, retryTime, nextContext) {
                            @Override
                            public void run() {
                                try {
                                    TransDataResult data;
                                    if (timeout == 1) {
                                        data = context.getUserSession().requestNextDataWithRetry(name);
                                    } else {
                                        data = context.getUserSession().requestNextData(name);
                                    }
                                    data.obj2 = payload;
                                    data.obj3 = timeout;
                                    getHandler().sendMessage(getHandler().obtainMessage(8, priority, timeout, data));

                                    release();
                                } catch (Exception ex) {
                                    Log.e(context.getAppCode(), "loadNextData " + ex.getMessage());
                                    getHandler().sendMessage(getHandler().obtainMessage(8, priority, timeout, null));
                                    release();
                                }
                            }
                        };
                        task.start();
                    }

                    results.remove(0);
                    result.close();

                    processResults();
                } else if (result.arg1 == 0) {
                    onPartRetry(partNo, signId, requestContext);
                    processPart(partNo, result);
                } else if (result.arg1 == 3) {
                    hideLoading();

                    onRequestDone(result.arg2, 0, signId, requestContext);

                    results.remove(0);
                    result.close();

                    processResults();
                }
            }
        }
    }

    public MessageHandler getHandler() {
        // Worker threads call this as well, and they rely on the field that the constructor's call
        // already set.
        if (handler == null) {
            handler = new MessageHandler(this);
        }

        return handler;
    }

    /**
     * Returns true only when a dialog was shown. An empty sendMsg, status 200, or no live activity
     * gives false. The default getActivity returns null, so without an override this method
     * returns false.
     */
    protected boolean showRetryDialog(final TransDataResult result) {
        Log.d("BaseSyncData", "tryAgainRequest");
        boolean success = false;
        if (result == null){
            success = false;
        }
        else {

            if (result == null || StringUtils.isNullOrEmpty(result.sendMsg)) {
                success = false;
            }
            else if (result.StatusCode == 200) {
                success = false;
            }
            else {
                Activity currentActivity = this.getActivity();

                if (currentActivity == null || currentActivity.isFinishing()){
                    success = false;
                }
                else {
                    String strMsg = result != null ? result.getMsg() : "获取数据失败！";

                    // The dialog cannot be dismissed with back or an outside touch, so processing
                    // resumes only through one of its two buttons.
                    AlertDialog dlg = new AlertDialog.Builder(currentActivity).setTitle("是否重试")
                            .setIcon(DisplayUtils.getDefaultIcon(currentActivity))
                            .setMessage(strMsg)
                            .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Retry sends the original request text (sendMsg) again with
                                    // the same command, part number, retry flag and context; the
                                    // new reply re-enters results as message 8.
                                    final int partNo = result.arg2;
                                    final int retryTime = (Integer) result.obj3;
                                    RequestContext reqContext = result != null && result.obj2 != null ? (RequestContext) result.obj2 : null;
                                    showToast("同步数据..." + "\n" + getPartLabel(partNo) + " " + result.getPartSign() + "/" + result.getPackNum());

                                    WorkThread task = new WorkThread(result.sendMsg, partNo, retryTime, reqContext, result.command) {
                                        @Override
                                        public void run() {
                                            try {
                                                String command = (String) extra;
                                                TransDataResult data;
                                                if (timeout == 1) {
                                                    data = context.getUserSession().requestDataWithRetry(command, name);
                                                } else {
                                                    data = context.getUserSession().requestData(command, name);
                                                }
                                                data.arg2 = priority;
                                                data.obj2 = payload;
                                                data.obj3 = timeout;
                                                getHandler().sendMessage(getHandler().obtainMessage(8, priority, timeout, data));
                                                release();

                                            } catch (Exception ex) {
                                                Log.e(context.getAppCode(), "try again request" + ex.getMessage());
                                                // A failed retry posts only message 2, so it adds no
                                                // entry and processResults continues with what
                                                // remains.
                                                getHandler().sendEmptyMessage(2);
                                                release();
                                            }
                                        }
                                    };
                                    task.start();

                                    result.close();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel reports the part with stage 0 and continues with the
                                    // remaining results.
                                    RequestContext requestContext = result != null && result.obj2 != null ? (RequestContext) result.obj2 : null;
                                    String signId = requestContext == null ? "" : requestContext.getKey();
                                    onRequestDone(result.arg2, 0, signId, requestContext);

                                    processResults();

                                    result.close();
                                }
                            })
                            .create();
                    dlg.setCancelable(false);
                    dlg.setCanceledOnTouchOutside(false);
                    dlg.show();

                    success = true;
                }
            }
        }

        return  success;
    }



    protected abstract void hideLoading();
    protected abstract void showToast(String message);

    /**
     * Subclasses return the activity that should host the retry dialog; null turns the dialog off.
     */
    protected Activity getActivity() {
        return null;
    }
}
