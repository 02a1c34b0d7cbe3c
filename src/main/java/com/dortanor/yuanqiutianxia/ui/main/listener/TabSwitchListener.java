package com.dortanor.yuanqiutianxia.ui.main.listener;

/**
 * 切换主页底部标签：0 资讯，4 我的
 */
public interface TabSwitchListener {
    void onTabSwitch(int index);
}
