/*
 * Wraps the Umeng MobclickAgent for the app. Events, error reports, online config lookups and the
 * process-kill flush all go through one static Context, and `init` must set it first because every
 * agent call passes it. `logRequestResult` is the main path: it always records a Request_Anti or
 * Request_List event through `logRequestStatus`. For a nonzero code it also sends a bug report
 * built with `describeErrorCode` and the IP fields from Constants. Bug reports go out only when
 * `ToastUtil.shouldReport()` allows it, and each event and each sent report is echoed to Logger
 * under the UMENG tag.
 */
package cc.bridetec.kuqi.cjsge.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import cc.bridetec.kuqi.cjsge.net.NetworkStatus;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AnalyticsLogger {
    /**
     * Set by init and passed to every MobclickAgent call; it stays null until init runs.
     */
    private static Context context;

    public static String getConnectionType() {
        return NetworkUtil.getNetworkType();
    }

    /**
     * Turns a request result code into the REASON text of a bug report. Codes -6 to -1 get a name,
     * and any other code is printed as its number; NetworkStatus.getDetail() is appended in every
     * case. Codes -7 and -8, which logRequestStatus names, fall to the default here and print as
     * numbers. Example: -3 gives " NOT_FOUND_404 " followed by the detail.
     */
    private static String describeErrorCode(int i, boolean z) {
        String str;
        switch (i) {
            case -6:
                str = " NO_AVALIABLE_NETWORK_BEFORE_CONN " + NetworkStatus.getDetail();
                break;
            case -5:
                str = " CANCEL " + NetworkStatus.getDetail();
                break;
            case -4:
                str = " CONNECT_TIMEOUT_FOR_IO_ERROR " + NetworkStatus.getDetail();
                break;
            case -3:
                str = " NOT_FOUND_404 " + NetworkStatus.getDetail();
                break;
            case -2:
                str = " CONNECT_TIMEOUT_FOR_CONN " + NetworkStatus.getDetail();
                break;
            case -1:
                str = " UNKNOWN " + NetworkStatus.getDetail();
                break;
            default:
                str = " " + i + " " + NetworkStatus.getDetail();
                break;
        }
        return str;
    }

    /**
     * Returns the online config value for key str, or the fallback str2 when that value is null or
     * empty. The context from init must already be set.
     */
    public static String getUmengConfig(String str, String str2) {
        String value = MobclickAgent.getConfigParams(context, str);
        return !StringUtils.isEmpty(value) ? value : str2;
    }

    /**
     * Must run before any other method here, because it stores the context they all pass to the
     * agent; the same context is also handed to MobclickAgent.onError.
     */
    public static void init(Context context) {
        AnalyticsLogger.context = context;
        MobclickAgent.onError(context);
    }

    /**
     * Sends str as an error report only when ToastUtil.shouldReport() returns true; otherwise the
     * text is dropped and not even logged.
     */
    public static void reportBug(String str) {
        if (ToastUtil.shouldReport()) {
            Logger.debug("UMENG", "UMeng BugReport: " + str);
            MobclickAgent.reportError(context, str);
        }
    }

    /**
     * str is the report prefix, i the result code (0 is logged as SUCCESS), str2 the request URL,
     * and z picks the Request_Anti event over Request_List. The event is logged for every code,
     * the report only for nonzero codes. Any exception, for example from the network lookups, is
     * printed and swallowed, so a logging fault does not reach the caller.
     */
    public static void logRequestResult(String str, int i, String str2, boolean z) {
        try {
            String connectionType = getConnectionType();
            String time = ToastUtil.formatTime(System.currentTimeMillis());
            logRequestStatus(i, z);
            if (i != 0) {
                // Example for i = -2: prefix,IP=client ip,LOCA=domain,TIME=formatted now,REASON=
                // CONNECT_TIMEOUT_FOR_CONN detail,TYPE=connection type,CONN=true or false,URL=the
                // url.
                reportBug(str + ",IP=" + Constants.IP_CLIENT_IP + ",LOCA=" + Constants.IP_DOMAIN + ",TIME=" + time + ",REASON=" + describeErrorCode(i, z) + ",TYPE=" + connectionType + ",CONN=" + NetworkUtil.isNetworkAvailable() + ",URL=" + str2);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Appends the full stack trace of exception to str and sends the result as one report, so it
     * passes through the same shouldReport gate as reportBug.
     */
    public static void logException(String str, Exception exception) {
        StringWriter stringWriter = new StringWriter();
        exception.printStackTrace(new PrintWriter(stringWriter));
        reportBug(str + stringWriter.toString());
    }

    public static void flush() {
        // Hands the stored context to MobclickAgent.onKillProcess, so init must have run before
        // this.
        MobclickAgent.onKillProcess(context);
    }

    /**
     * Maps a result code to an event value, logged under Request_Anti when z is true and under
     * Request_List when it is false. Codes -8 to -1 get a name plus NetworkStatus.getBrief(),
     * except -6, which has no brief. Code 0 is SUCCESS, and any other code is its number plus the
     * brief. Example: -7 with z false logs Request_List with HOST_NAME_RESOLVE_ERROR and the
     * brief.
     */
    private static void logRequestStatus(int i, boolean z) {
        switch (i) {
            case -8:
                if (z) {
                    logEventWithValue("Request_Anti", "UNCOMPRESS_ERROR " + NetworkStatus.getBrief());
                    return;
                } else {
                    logEventWithValue("Request_List", "UNCOMPRESS_ERROR " + NetworkStatus.getBrief());
                    return;
                }
            case -7:
                if (z) {
                    logEventWithValue("Request_Anti", "HOST_NAME_RESOLVE_ERROR " + NetworkStatus.getBrief());
                    return;
                } else {
                    logEventWithValue("Request_List", "HOST_NAME_RESOLVE_ERROR " + NetworkStatus.getBrief());
                    return;
                }
            case -6:
                if (z) {
                    logEventWithValue("Request_Anti", "NO_AVALIABLE_NETWORK_BEFORE_CONN");
                    return;
                } else {
                    logEventWithValue("Request_List", "NO_AVALIABLE_NETWORK_BEFORE_CONN");
                    return;
                }
            case -5:
                if (z) {
                    logEventWithValue("Request_Anti", "CANCEL " + NetworkStatus.getBrief());
                    return;
                } else {
                    logEventWithValue("Request_List", "CANCEL " + NetworkStatus.getBrief());
                    return;
                }
            case -4:
                if (z) {
                    logEventWithValue("Request_Anti", "CONNECT_TIMEOUT_FOR_IO_ERROR " + NetworkStatus.getBrief());
                    return;
                } else {
                    logEventWithValue("Request_List", "CONNECT_TIMEOUT_FOR_IO_ERROR " + NetworkStatus.getBrief());
                    return;
                }
            case -3:
                if (z) {
                    logEventWithValue("Request_Anti", "NOT_FOUND_404 " + NetworkStatus.getBrief());
                    return;
                } else {
                    logEventWithValue("Request_List", "NOT_FOUND_404 " + NetworkStatus.getBrief());
                    return;
                }
            case -2:
                if (z) {
                    logEventWithValue("Request_Anti", "CONNECT_TIMEOUT_FOR_CONN " + NetworkStatus.getBrief());
                    return;
                } else {
                    logEventWithValue("Request_List", "CONNECT_TIMEOUT_FOR_CONN " + NetworkStatus.getBrief());
                    return;
                }
            case -1:
                if (z) {
                    logEventWithValue("Request_Anti", "UNKNOWN " + NetworkStatus.getBrief());
                    return;
                } else {
                    logEventWithValue("Request_List", "UNKNOWN " + NetworkStatus.getBrief());
                    return;
                }
            case 0:
                if (z) {
                    logEventWithValue("Request_Anti", "SUCCESS");
                    return;
                } else {
                    logEventWithValue("Request_List", "SUCCESS");
                    return;
                }
            default:
                if (z) {
                    logEventWithValue("Request_Anti", " " + i + " " + NetworkStatus.getBrief());
                    return;
                } else {
                    logEventWithValue("Request_List", " " + i + " " + NetworkStatus.getBrief());
                    return;
                }
        }
    }

    /**
     * Logs a bare event id with no value attached.
     */
    public static void logEvent(String str) {
        Logger.debug("UMENG", "UMeng Event: " + str);
        MobclickAgent.onEvent(context, str);
    }

    /**
     * Logs event str with value str2; logRequestStatus sends every request outcome through here.
     */
    public static void logEventWithValue(String str, String str2) {
        Logger.debug("UMENG", "UMeng Event: " + str + " - " + str2);
        MobclickAgent.onEvent(context, str, str2);
    }
}
