package com.wellebex.medclientuikit.listener;

/**
 * 接收消息数变化的界面。jsonString 含 "count"（未读数）和可选的 "pushdata"（推送数组）。
 */
public interface IMessageListener {

    void updateMessageInfo(String jsonString);
}
