package com.quadania.tw.activity.square;

/**
 * 编辑活动正文（标题和正文文字），与 EditArticleActivity 相同
 */
public class EditActivity extends EditArticleActivity {
}
