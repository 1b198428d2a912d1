package com.quadania.tw.model;

/**
 * One result of SearchEngineHelper's search; the helper only hands the list on.
 */
public class SearchModel {
}
