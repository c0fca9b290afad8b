/*
 * Receives callbacks from the push SDK's intent service: pass-through payloads, the client id, the
 * service pid, online state changes and command results. Payload text and client ids are forwarded
 * into the app by wrapping them in an android.os.Message and handing it to
 * AppContext.dispatchMessage; what 0 marks payload text and what 1 marks a client id. Command
 * results are routed by action code to helpers that map the result code to a string resource and
 * only log it. receivedCount is static, so the suffix appended to matching test payloads keeps
 * counting across messages for as long as the process lives.
 */
package com.renveza.shherp.service;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.renveza.shherp.R;
import com.renveza.shherp.common.AppContext;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class GeTuiIntentService extends GTIntentService
{
    /**
     * 收到透传测试数据的次数
     */
    private static int receivedCount;

    public GeTuiIntentService()
    {

    }

    @Override
    /**
     * 处理透传消息
     */
    public void onReceiveMessageData(Context context, GTTransmitMessage msg)
    {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 向个推发送Feedback报告
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d("GetuiSdkDemo", "call sendFeedbackMessage = " + (result ? "success" : "failed"));

        Log.d("GetuiSdkDemo", "onReceiveMessageData -> " + "appid = " + appid +
                "\ntaskid = " + taskid +
                "\nmessageid = " + messageid +
                "\npkg = " + pkg +
                "\ncid = " + cid);

        // A null payload is only logged, and no message reaches the handler in that case.
        if (payload == null)
        {
            Log.e("GetuiSdkDemo", "receiver payload = null");
        }
        else
        {
            // Decoded with the platform default charset.
            String data = new String(payload);
            Log.d("GetuiSdkDemo", "receiver payload = " + data);
            String push_data = getResources().getString(R.string.push_transmission_data);
            // 收到透传测试数据时附加接收计数
            if (data.equals(push_data)) {
                // The count starts at 0 and is incremented after use. The first matching payload
                // becomes the resource text plus "-0", and the third becomes the text plus "-2".
                data += "-" +  receivedCount;
                receivedCount++;
            }
            // Only the non-null payload path reaches the handler, tagged with what 0.
            sendToHandler(data, 0);
        }

        Log.d("GetuiSdkDemo", "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveClientId(Context context, String s) {
        Log.e("GetuiSdkDemo", "onReceiveClientId -> " + "clientid = " + s);
        // Tagged with what 1 so the receiver can tell the client id apart from payload text.
        sendToHandler(s, 1);
    }

    @Override
    public void onReceiveServicePid(Context context, int pid)
    {
        // Pid and online state are logged and not forwarded to the handler.
        Log.d("GetuiSdkDemo", "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b)
    {
        Log.d("GetuiSdkDemo", "onReceiveOnlineState -> " + (b ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage)
    {
        Log.d("GetuiSdkDemo", "onReceiveCommandResult -> " + cmdMessage);

        // Only four action codes are routed; any other action is logged above and otherwise
        // ignored. Each branch casts to the message subclass its helper expects.
        int action = cmdMessage.getAction();

        if (action == 10009)
        {
            handleSetTagResult((SetTagCmdMessage) cmdMessage);
        }
        else if (action == 10010)
        {
            handleBindAliasResult((BindAliasCmdMessage) cmdMessage);
        }
        else if (action == 10011)
        {
            handleUnBindAliasResult((UnBindAliasCmdMessage) cmdMessage);
        }
        else if (action == 10006)
        {
            logFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    /**
     * Logs the feedback fields only and sends nothing to the handler.
     */
    private void logFeedbackResult(FeedbackCmdMessage feedbackCmdMsg)
    {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        Log.d("GetuiSdkDemo", "onReceiveCommandResult -> " + "appid = " + appid
                + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

    // 处理解绑别名的结果
    private void handleUnBindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMsg)
    {
        String sn = unBindAliasCmdMsg.getSn();
        String code = unBindAliasCmdMsg.getCode();

        // Starts from the unknown-exception text, so any code not listed in the switch logs that
        // text.
        int text = R.string.unbind_alias_unknown_exception;

        // The code string is parsed with Integer.valueOf, so a code that is not a decimal integer
        // throws NumberFormatException before anything is logged.
        switch (Integer.valueOf(code))
        {
            case 0:
                text = R.string.unbind_alias_success;
                break;
            case 30001:
                text = R.string.unbind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.unbind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.unbind_alias_error_request_filter;
                break;
            case 30007:
                text = R.string.unbind_alias_error_alias_invalid;
                break;
            case 30005:
                text = R.string.unbind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.unbind_alias_error_connect_lost;
                break;
            case 30008:
                text = R.string.unbind_alias_error_sn_invalid;
                break;
            default:
                break;
        }

        Log.d("GetuiSdkDemo", "unbindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    // 处理绑定别名的结果
    private void handleBindAliasResult(BindAliasCmdMessage bindAliasCmdMessage)
    {
        String sn = bindAliasCmdMessage.getSn();
        String code = bindAliasCmdMessage.getCode();

        // As with unbinding, unlisted codes keep the unknown-exception text and the code string
        // must parse as an int.
        int text = R.string.bind_alias_unknown_exception;
        switch (Integer.valueOf(code))
        {
            case 0:
                text = R.string.bind_alias_success;
                break;
            case 30001:
                text = R.string.bind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.bind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.bind_alias_error_request_filter;
                break;
            case 30007:
                text = R.string.bind_alias_error_alias_invalid;
                break;
            case 30005:
                text = R.string.bind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.bind_alias_error_connect_lost;
                break;
            case 30008:
                text = R.string.bind_alias_error_sn_invalid;
                break;
            default:
                break;
        }

        Log.d("GetuiSdkDemo", "bindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    /**
     * 处理设置标签的返回结果
     */
    private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg)
    {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        // Tag results use their own code set; unlisted codes keep the unknown-exception text, and
        // the code must parse as an int.
        int text = R.string.add_tag_unknown_exception;
        switch (Integer.valueOf(code))
        {
            case 0:
                text = R.string.add_tag_success;
                break;

            case 20001:
                text = R.string.add_tag_error_count;
                break;

            case 20002:
                text = R.string.add_tag_error_frequency;
                break;

            case 20003:
                text = R.string.add_tag_error_repeat;
                break;

            case 20004:
                text = R.string.add_tag_error_unbind;
                break;

            case 20010:
                text = R.string.add_tag_error_exceed;
                break;

            case 20006:
                text = R.string.add_tag_error_null;
                break;

            case 20008:
                text = R.string.add_tag_error_not_online;
                break;

            case 20009:
                text = R.string.add_tag_error_black_list;
                break;
            default:
                break;
        }

        Log.d("GetuiSdkDemo", "settag result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    /**
     * Message.obtain takes a Message from the shared pool. what tells the receiver what kind of
     * string obj holds, and delivery is left to AppContext.dispatchMessage.
     */
    private void sendToHandler(String msg, int what)
    {
        Message message = Message.obtain();
        message.what = what;
        message.obj = msg;

        AppContext.dispatchMessage(message);
    }
}
