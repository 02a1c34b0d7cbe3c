/*
 * Search result with exactly the fields and getters of News, adding nothing.
 */
package com.dortanor.yuanqiutianxia.ui.news.entity;

public class Search extends News {
}
