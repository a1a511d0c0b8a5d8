package app.report;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import app.net.NetManager;
import app.util.DeviceUtils;
import app.util.Logger;

/**
 * Records exceptions and crashes in a local database and sends them to the report server.
 * 
 * <p>Report an exception as follows:<br />
 * <code>ErrorReporter.getInstance().reportException(Exception obj);</code>
 */
public class ErrorReporter
{
    public static interface Callback {
    }


    /**
     * Records the crash first and then hands it to the handler that was the default before init.
     */
    private class CrashHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler previous;

        public CrashHandler(Thread.UncaughtExceptionHandler previous)
        {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(final Thread thread, final Throwable exception)
        {
            // Saved before delegating, because the previous handler may end the process.
            reportCrash(exception);
            previous.uncaughtException(thread, exception);
        }
    }

    private ReportDatabase reportDb;
    private Context context;

    private int systemId;
    private String reportUrl;
    private String deviceId;
    private String appVersion;
    private boolean enabled;

    private ReportHandler uiHandler;

    private String extraInfo;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private String sourceName;
    private int sourceLine;


    private static class InstanceHolder
    {
        /**
         * Built on the first getInstance call. Class initialization makes this happen only once
         * across threads.
         */
        private static final ErrorReporter instance = new ErrorReporter();
    }


    private ErrorReporter()
    {
    }

    public static ErrorReporter getInstance()
    {
        return InstanceHolder.instance;
    }


    private String stackTraceToString(Throwable e)
    {
        StringWriter sw = new StringWriter();
        PrintWriter w = new PrintWriter(sw);
        // printStackTrace writes the causes too.
        if (e != null) {
            e.printStackTrace(w);
        }
        w.close();

        return sw.toString();
    }

    private long saveRecord(String type, String srcPos, String name, String message, String data)
    {
        // Before init, enabled is false, so nothing is stored and 0 is returned.
        if (!enabled) {
            return 0;
        }
        // For example, with a sourceName of "main" and a deviceId of "u1", this gives "main:u1". A
        // null sourceName gives ":u1".
        String owner = (sourceName==null?"":sourceName) + ":" + deviceId;
        return reportDb.saveReport(type, owner, srcPos, name, message, data);
    }

    private long reportThrowable(String type, Throwable thr)
    {
        String threadName = Thread.currentThread().getName();
        // Uses the second frame of the trace, the caller of the throwing method, else the only one.
        StackTraceElement[] trace = thr.getStackTrace();
        StackTraceElement frame = trace.length > 0 ? trace[Math.min(1, trace.length - 1)] : new StackTraceElement("", "", null, 0);

        // get class name
        String sourceName = frame.getClassName();
        String[] parts = sourceName.split("\\.");
        // For example, "com.x.MainActivity" becomes "Main", and srcPos then reads
        // "Main[onCreate.42](main Thread)".
        sourceName = parts[parts.length-1].replace("Activity", "");

        // get method name and source line number
        sourceName += "[" + frame.getMethodName()
                + "." + frame.getLineNumber() + "]";

        // add thread name
        String srcPos = sourceName + "(" + threadName + " Thread)";

        String message = thr.getMessage();
        if (message != null) {
            // Removes the URL schemes and that host suffix from the message before it is stored.
            message = message.replace("http://", "").replace("https://", "").replace(".apiserver.example", "");
        }
        String name = thr.getClass().getName();

        // full stack trace, including causes
        String line = stackTraceToString(thr);
        if (!DeviceUtils.isNullOrEmpty(extraInfo)) {
            line += "\n\n" + extraInfo;
        }

        return saveRecord(type, srcPos, name, message, line);
    }


    /**
     * Initializes the ErrorReport library.
     *
     * @param context  the application's context.
     * @param reportUrl  the URL the reports are sent to.
     */
    public void init(Context context, String reportUrl, String userId, int systemId)
    {
        this.context = context;
        this.reportUrl = reportUrl;
        this.systemId = systemId;
        appVersion = DeviceUtils.getVersionName(context, null);
        reportDb = new ReportDatabase(context);
        uiHandler = new ReportHandler();
        // The previous default handler is captured before replacing it, so crashes still reach it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler crashHandler = new CrashHandler(defaultHandler);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        enabled = true;
        this.deviceId = userId;

        if (DeviceUtils.isNullOrEmpty(deviceId)) {
            // Fallback when no user id is given. The "wifi-" prefix tells these ids apart from
            // user ids.
            deviceId = "wifi-" + DeviceUtils.getMacAddress(context);
        }
    }


    public void sendReports(boolean resending)
    {
        if (!enabled || !DeviceUtils.isNetworkConnected(context)) {
            return;
        }
        // Sent rows are purged first, so only status 0 (and status 1 when resending) rows are
        // read.
        reportDb.deleteSent();
        ArrayList<ReportModel> records = reportDb.getPending(resending);
        if (records.size() == 0) {
            Logger.warn("-- no report --");
            return;
        }

        ArrayList<Long> ids = new ArrayList<Long>();
        StringBuilder sb = new StringBuilder();

        sb.append("[");
        for (Iterator<ReportModel> it = records.iterator(); it.hasNext(); ) {
            ReportModel record = it.next();
            sb.append(record.toJson(systemId, appVersion, sourceLine));

            // json 정보를 담은 후 ','를 붙인다.
            if (it.hasNext()) {
                // The separator is added only between elements, which keeps the array valid JSON.
                sb.append(",\n");
            }

            // id를 저장해 놓는다.
            ids.add(Long.valueOf(record.id));
        }
        sb.append("]");

        String json = sb.toString();
        Logger.warn("-- report -- " + json);

        // 서버로 전송한다.
        ReportRequest request = new ReportRequest(context, reportUrl, json);
        // The ids travel with the request, so the handler can mark exactly these rows as sent.
        request.reportIds = ids;
        NetManager.getInstance().submit(request, uiHandler);

        // db에 전송 상태(전송 중)를 업데이트한다.
        for (Iterator<ReportModel> it = records.iterator(); it.hasNext(); ) {
            ReportModel record = it.next();
            // Rows are marked as sending right after submit. Unless the response succeeds, they
            // are fetched again only when resending is true.
            reportDb.updateStatus(record.id, 1);
        }

    }


    class ReportHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // -89743589 must match the value ReportRequest passes to init.
            if (msg.what == -89743589) {
                ReportRequest request = (ReportRequest)msg.obj;

                // A failed response leaves the rows at status 1.
                if (request.isFinished() && request.success) {
                    // sendReports sets only reportIds, so its requests take the branch below.
                    if (request.reportId != 0) {
                        // 리포트id가 지정된 경우, 전송을 완료한 것으로 업데이트한다.
                        reportDb.updateStatus((int)request.reportId, 2);
                        Logger.warn("-- to sent : " + request.reportId);

                    } else if (request.reportIds != null) {

                        // 리포트ids를 가진 경우(서버로 전송한 경우), 전부 전송한 것으로 업데이트한다.
                        for (long id : request.reportIds) {
                            reportDb.updateStatus((int)id, 2);
                            Logger.warn("-- to sent : " + id);
                        }
                    } else {
                        Logger.error("no ids");
                    }
                }
            }
        }
    }


    /**
     * 예외에러를 기록한다. 기록된 모든 에러는 {@link #sendReports} 을 호출하여 한꺼번에 전송된다.
     *
     * @param ex 예외
     */
    public void reportException(Exception ex)
    {
        reportThrowable("exception", ex);
    }

    /**
     * 크래시 에러를 기록한다. 모든 에러는 {@link #sendReports}로 전송한다. {@link #init}을 호출한 경우에만 적용한다.
     *
     * @param ex 예외
     */
    public void reportCrash(Throwable ex)
    {
        reportThrowable("crash", ex);
    }


    /**
     * 오류발신자(owner) 및 dev_idx 필드로 보내질 정보를 지정한다.
     *
     * @param sourceName 소스 이름
     * @param sourceLine 소스 라인
     */
    public void setSource(String sourceName, int sourceLine)
    {
        // sourceName goes into each report's owner, and sourceLine is sent as dev_idx.
        this.sourceName = sourceName;
        this.sourceLine = sourceLine;
    }
}
