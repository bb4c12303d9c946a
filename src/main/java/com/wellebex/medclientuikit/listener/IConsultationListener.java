/*
 * Callback a screen implements to receive consultation updates as a string.
 */
package com.wellebex.medclientuikit.listener;

/**
 * 接收咨询信息变化的界面。
 */
public interface IConsultationListener {

    void updateConsultationInfo(String jsonString);
}
