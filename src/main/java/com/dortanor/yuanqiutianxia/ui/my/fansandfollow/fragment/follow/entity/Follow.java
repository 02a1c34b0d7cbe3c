/*
 * Has the same fields and methods as Fans, under a separate type that FollowAdapter uses for its
 * rows.
 */
package com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow.entity;

import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.entity.Fans;

public class Follow extends Fans {
}
