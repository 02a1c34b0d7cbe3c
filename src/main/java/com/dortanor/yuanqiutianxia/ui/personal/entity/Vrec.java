/*
 * Discovery subtype that adds only getNickName, a second spelling that returns getNickname().
 */
package com.dortanor.yuanqiutianxia.ui.personal.entity;

import com.dortanor.yuanqiutianxia.ui.vrec.entity.Discovery;

public class Vrec extends Discovery {

    public String getNickName() {
        return getNickname();
    }
}
