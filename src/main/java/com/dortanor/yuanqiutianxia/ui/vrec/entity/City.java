/*
 * Discovery subclass with no members of its own, distinguished only by type.
 */
package com.dortanor.yuanqiutianxia.ui.vrec.entity;

public class City extends Discovery {
}
